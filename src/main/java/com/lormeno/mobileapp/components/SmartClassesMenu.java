package com.lormeno.mobileapp.components;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes menu bar of a list: one "classesMenu" button per classification under the list's
 * root node, each with its classification id in the "classificationId" metadata.
 */
public class SmartClassesMenu {
	private final SmartModuleActivity mSmartActivity;
	private final ConfigJsonDCMData mConfigData;
	private final String mMboId;
	private final String mRootNodeId;
	private final View.OnClickListener mButtonListener;
	private final List<ViewInterface> mButtons = new ArrayList<ViewInterface>();

	public SmartClassesMenu(SmartModuleActivity smartActivity, ConfigJsonDCMData configData, String mboId,
							String rootNodeId, View.OnClickListener buttonListener) {
		mSmartActivity = smartActivity;
		mConfigData = configData;
		mMboId = mboId;
		mRootNodeId = rootNodeId;
		mButtonListener = buttonListener;
	}

	/**
	 * Clears the classes menu bar and hides it.
	 */
	public static void clearLayout(Activity activity) {
		ViewGroup menuLayout = (ViewGroup) activity.findViewById(R.id.view_classes_menu);
		if (menuLayout != null) {
			menuLayout.removeAllViews();
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the buttons into the classes menu bar, sized and themed by the classesMenu view of
	 * the config (the theme of its first child, if any, styles the buttons).
	 */
	public void buildClassesMenuView() {
		// Clearing and hiding first means every early return below leaves the bar hidden and no
		// buttons listed, so setInitialSelectedButton then returns null.
		clearLayout(mSmartActivity);
		mButtons.clear();

		ViewGroup menuLayout = (ViewGroup) mSmartActivity.findViewById(R.id.view_classes_menu);
		ConfigJsonClassesMenuData menuData = mConfigData.views.mClassesMenuConfigData;
		ClassificationsTable classificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		ArrayList<ContentValues> classifications = classificationsTable.rawQueryClassification(mRootNodeId, true);
		if (menuLayout == null || menuData == null || classifications == null || classifications.isEmpty()) {
			return;
		}

		// Only the buttons take the first child's theme. The bar's size and colour always come
		// from the menu's own theme.
		ConfigJsonThemeData buttonTheme = ((menuData.mChildDataArr != null) && (menuData.mChildDataArr.length > 0))
				? menuData.mChildDataArr[0].theme : menuData.theme;
		// Sizes scale the usable screen size, e.g. a theme width of 1.0 on a usable width of 720
		// with 4 classifications gives 180 per button.
		int height = (int) (menuData.theme.height * AppConstants.USABLE_HEIGHT);
		// classifications is not empty here, so there is no division by zero. The cast applies
		// before the integer division, which drops any remainder.
		int width = (int) (menuData.theme.width * AppConstants.USABLE_WIDTH) / classifications.size();

		LinearLayout bar = new LinearLayout(mSmartActivity);
		bar.setBackgroundColor(ColorUtils.parseMCDColor(menuData.theme.colorBg));
		for (ContentValues classification : classifications) {
			String classificationId = classification.getAsString(ListModuleConst.COL_CLASSIFICATION_ID);
			ViewInterface button = ViewFactory.getView(mSmartActivity, "classesMenu", mMboId, width, height);
			button.setTheme(buttonTheme);
			button.setText(classificationsTable.rawQueryCategoryName(classificationId));
			button.setMetaData("classificationId", classificationId);
			button.setOnClickListener(mButtonListener);
			// A width of 0 with weight 1 splits the bar equally. The width computed above only
			// goes to ViewFactory.
			bar.addView(button.getView(), new LinearLayout.LayoutParams(0, height, 1f));
			mButtons.add(button);
		}
		menuLayout.addView(bar);
		menuLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Selects the first button.
	 * @return the selected button, null when the menu has none
	 */
	public ViewInterface setInitialSelectedButton() {
		return setInitialSelectedButton(null);
	}

	/**
	 * Selects the button of the classification, or the first button when classificationId is null.
	 * @return the selected button, null when there is none
	 */
	public ViewInterface setInitialSelectedButton(String classificationId) {
		for (ViewInterface button : mButtons) {
			// A null id picks the first button. An id with no button selects none and returns
			// null. Other buttons are not deselected here.
			if ((classificationId == null) || classificationId.equals(button.getMetaData("classificationId"))) {
				button.setButtonSelected(true);
				return button;
			}
		}
		return null;
	}
}
