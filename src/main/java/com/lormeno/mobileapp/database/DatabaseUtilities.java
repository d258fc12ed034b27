package com.lormeno.mobileapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for database files bundled in the assets and for selections over several values.
 */
public final class DatabaseUtilities {

	private DatabaseUtilities() {
	}

	public static boolean doesDatabaseExist(Context context, String dbName) {
		return context.getDatabasePath(dbName).exists();
	}

	/**
	 * Copies assets/dbName over the app's database file of that name.
	 */
	public static void copyDatabaseToAppData(Context context, String dbName) throws IOException {
		File dbFile = context.getDatabasePath(dbName);
		// The databases folder need not exist before the app's first database is created.
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(dbName);
		// Truncates any database already at that path.
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int read;
			// Copies until read returns -1 at end of stream.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Opens a copied database read-only; throws SQLiteException when it cannot be opened.
	 */
	public static SQLiteDatabase openDatabase(Context context, String dbName) {
		// OPEN_READONLY without CREATE, so the file must already have been copied.
		return SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * "column IN (?,?,?)" with one placeholder per argument, e.g. for args {"a", "b"}
	 * "guid IN (?,?)"; no arguments give "column IN ()", which matches no row.
	 */
	public static String formQuerySelection(String column, String[] args) {
		StringBuilder selection = new StringBuilder(column).append(" IN (");
		// A null args array is treated like an empty one.
		for (int i = 0; args != null && i < args.length; i++) {
			selection.append(i == 0 ? "?" : ",?");
		}
		return selection.append(")").toString();
	}
}
