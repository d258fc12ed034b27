package com.lormeno.mobileapp;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.modules.ModuleConstants.MCDModuleTypes;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

/**
 * The application: loads the bundled app config and holds the app-wide name, icon, background,
 * splash image and credentials.
 */
public class SmartApplication extends Application {

	/** Set by initSmartApplication, null before it. */
	public static SmartAppCredentials sAppCredentials;
	public static String sAppName;
	/** The module background image, built once by the first module that shows it. */
	public static Drawable sBackgroundDrawable;

	private static int sAppIconResId;
	private static int sBackgroundColor = Color.TRANSPARENT;
	private static int sBackgroundResId;
	private static int sSplashScreenResId;

	@Override
	public void onCreate() {
		super.onCreate();
		// The launcher icon found here stays unless initSmartApplication is given a positive icon
		// id.
		sAppIconResId = AppUtility.getAppIconResId(this);
	}

	/**
	 * Stores the app's name and icon, saves the app config from the raw resource to the prefs and
	 * sets up the credentials that read it. Optional resources give the splash image
	 * (drawable "splash_screen"), the module background image (drawable "app_background") and
	 * colour (color "app_background"). Registers for push unless registered.
	 */
	public void initSmartApplication(String appName, int appIconResId, double deviceAspectRatio,
			int androidConfigRawResourceId) {
		DebugLog.method(5, appName, appIconResId, deviceAspectRatio, androidConfigRawResourceId);

		sAppName = appName;
		// Zero or a negative id keeps the icon found in onCreate.
		if (appIconResId > 0) {
			sAppIconResId = appIconResId;
		}

		// A read or save failure is only logged and setup goes on. The prefs then keep whatever
		// config they held before, and the module checks below read that.
		try {
			String configJson = FileIOUtils.readRawTextFile(this, androidConfigRawResourceId);
			AppConfigDataPrefs.getInstance(this).saveAppConfigJsonString(configJson);
		} catch (IOException e) {
			DebugLog.e(e);
		}

		sSplashScreenResId = AppUtility.getDrawableFromProject(this, "splash_screen");
		sBackgroundResId = AppUtility.getDrawableFromProject(this, "app_background");
		int colorResId = getResources().getIdentifier("app_background", "color", getPackageName());
		// Without an "app_background" colour resource the colour stays as it was,
		// Color.TRANSPARENT on first use.
		if (colorResId != 0) {
			sBackgroundColor = getResources().getColor(colorResId);
		}

		// Created after the config is saved, since the credentials read it.
		sAppCredentials = SmartAppCredentials.getInstance(this);
		GCMManager.getInstance(this).registerGcmServerIfNotRegistered();

		DebugLog.method(6);
	}

	public static String getAppName() {
		return sAppName;
	}

	public static int getAppIconResId() {
		return sAppIconResId;
	}

	public static int getBackgroundColor() {
		return sBackgroundColor;
	}

	public static int getBackgroundResId() {
		return sBackgroundResId;
	}

	public static int getSplashScreenResId() {
		return sSplashScreenResId;
	}

	public boolean isEnableRSSModulePref() {
		return hasModuleOfType(MCDModuleTypes.RSS_MODULE);
	}

	public boolean isEnableRegistrationModulePref() {
		return hasModuleOfType(MCDModuleTypes.REGISTRATION_MODULE);
	}

	/**
	 * Any one of the three calculator types enables the calculator.
	 */
	public boolean isEnableCalculatorModulePref() {
		return hasModuleOfType(MCDModuleTypes.CALC_BORROWING_MODULE)
				|| hasModuleOfType(MCDModuleTypes.CALC_REPAYMENT_MODULE)
				|| hasModuleOfType(MCDModuleTypes.CALC_STAMP_DUTY_MODULE);
	}

	public boolean isEnableInstructionModulePref() {
		return hasModuleOfType(MCDModuleTypes.INSTRUCTIONAL_MODULE);
	}

	/**
	 * True when the saved config has a module of this dataType.
	 */
	private boolean hasModuleOfType(String dataType) {
		return AppConfigDataPrefs.getInstance(this).getModuleConfigDataFromPrefsByDataType(dataType) != null;
	}
}
