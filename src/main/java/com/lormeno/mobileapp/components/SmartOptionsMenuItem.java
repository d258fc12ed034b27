package com.lormeno.mobileapp.components;

/**
 * One options menu item: its menu item id, title and icon, and the state it is shown in.
 */
public class SmartOptionsMenuItem {
	private final int mItemId;
	private final int mTitleRes;
	/**
	 * Unlike the id and title resource, the icon can change after construction; 0 means no icon.
	 */
	private int mIconRes;
	private String mTitle;
	/**
	 * Both flags start false, so a new item is unselected and not forced into the action bar.
	 */
	private boolean mIsSelected;
	private boolean mShowAsAction;

	/**
	 * @param itemId Menu item id
	 * @param titleRes Title string resource
	 * @param iconRes Icon drawable resource, 0 for none
	 */
	public SmartOptionsMenuItem(int itemId, int titleRes, int iconRes) {
		mItemId = itemId;
		mTitleRes = titleRes;
		mIconRes = iconRes;
	}

	public int getItemId() { return mItemId; }

	public int getTitleRes() { return mTitleRes; }

	/** @return the title set with setTitle, which replaces the title resource; null if none */
	public String getTitle() { return mTitle; }
	public void setTitle(String title) { mTitle = title; }

	public int getIconRes() { return mIconRes; }
	public void setIconRes(int iconRes) { mIconRes = iconRes; }

	public boolean getIsSelected() { return mIsSelected; }
	public void setIsSelected(boolean isSelected) { mIsSelected = isSelected; }

	/** @return true when the item is always shown in the action bar */
	public boolean getShowAsAction() { return mShowAsAction; }
	public void setShowAsAction(boolean showAsAction) { mShowAsAction = showAsAction; }
}
