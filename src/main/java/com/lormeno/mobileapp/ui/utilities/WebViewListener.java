package com.lormeno.mobileapp.ui.utilities;

/**
 * Receives the links clicked in a web view component instead of the default web view launch.
 */
public interface WebViewListener {
	/**
	 * Receives the clicked URL; the listener decides whether and how to open it.
	 */
	void onOverrideUrlLoading(String url);
}
