/*
 * Maps device MACs to names using a SQLite database that SQLiteAssetHelper supplies as data.db,
 * version 1. Its mac table holds one row per MAC with its name.
 */
package com.jaltatia.cloudrouter.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MacNameDatabase extends SQLiteAssetHelper {

	public MacNameDatabase(Context context) {
		super(context, "data.db", null, 1);
	}

	public String getNameByMac(String mac) {
		String name = null;
		SQLiteDatabase db = getReadableDatabase();
		final String column = "name";
		final String selection = "mac in (?)";
		final String[] selectionArgs = { mac };
		Cursor cursor = db.query("mac", new String[] { column }, selection, selectionArgs, null, null, null);
		// A name is returned only when exactly one row matches; no match or several matches give
		// null.
		if (cursor.getCount() == 1) {
			cursor.moveToNext();
			name = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}

	/**
	 * Replaces every MAC mapped to the name with the comma-separated list in one transaction, so a
	 * failing statement rolls back and the old rows remain. For aa,bb two rows follow the delete;
	 * entries are not trimmed.
	 */
	public void replaceMacNames(String name, String macs) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			final String condition = "name = ?";
			final String[] conditionArgs = { name };
			database.delete("mac", condition, conditionArgs);
			String[] mac = macs.split(",");
			for (int i = 0; i < mac.length; i++) {
				database.execSQL("insert into mac values(?, ?)", new Object[] { mac[i], name });
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			database.endTransaction();
		}

	}

}
