/*
 * Creates the user and project tables on first open and, on any version change, drops both and
 * recreates them, so stored rows are lost.
 */
package com.dalvofen.controller.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database with the user and project tables that DBManager reads and writes.
 */
public class DBHelper extends SQLiteOpenHelper {

	/** Same name as MyApplication.DATABASE_NAME. */
	private static final String DATABASE_NAME = "ledmidea";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which here deletes all existing user and
	 * project data.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _id values from being reused after rows are deleted.
		db.execSQL("CREATE TABLE IF NOT EXISTS user"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS project"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, proname TEXT, proimg TEXT, prosrc TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS project");
		onCreate(db);
	}
}
