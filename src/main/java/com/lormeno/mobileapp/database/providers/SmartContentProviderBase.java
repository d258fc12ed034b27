package com.lormeno.mobileapp.database.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.database.DatabaseManager;

/**
 * Base of the read-only providers over the app database: subclasses set mTableName and answer
 * queries; changes reach listeners as local broadcasts.
 */
public abstract class SmartContentProviderBase extends ContentProvider {

	protected DatabaseManager mDatabaseManger;
	protected String mTableName;

	/**
	 * Providers start before the Application, so the database manager is set up here as well.
	 */
	@Override
	public boolean onCreate() {
		// initializeInstance keeps an existing instance, so every provider and the Application can
		// call it.
		DatabaseManager.initializeInstance(getContext());
		mDatabaseManger = DatabaseManager.getInstance();
		// Runs after mDatabaseManger is set, so subclasses can use it here.
		createTableIfNotExists();
		return true;
	}

	protected abstract void createTableIfNotExists();

	/**
	 * Sends a local broadcast whose action is the event name.
	 */
	protected void sendContentChangeEvent(String event) {
		// Only receivers registered with LocalBroadcastManager in this process get the event.
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(event));
	}

	@Override
	public String getType(Uri uri) {
		// One directory type per authority: "vnd.android.cursor.dir/vnd." followed by the
		// authority.
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The providers only answer queries; every write throws.
		throw new UnsupportedOperationException("read-only provider: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only provider: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only provider: " + uri);
	}
}
