package com.lormeno.mobileapp.components.gimbal;

import android.content.res.AssetManager;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gimbal debug settings read from the "gimbal.properties" asset; empty when the asset is missing.
 */
public class GimbalAssetProperties extends Properties {
	private static final String ASSET_FILE = "gimbal.properties";

	public GimbalAssetProperties(AssetManager assets) {
		try {
			// A missing asset throws IOException, which is logged here, and the properties stay
			// empty.
			InputStream is = assets.open(ASSET_FILE);
			try {
				load(is);
			} finally {
				// Closed in finally, so the stream is released even when load throws.
				is.close();
			}
		} catch (IOException e) {
			DebugLog.e(e, ASSET_FILE);
		}
	}
}
