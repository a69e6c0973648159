/*
 * Keeps a small SQLite database whose single city table is created and seeded from CITIES the
 * first time the helper opens it. It then reads the names back in insertion order. Construct the
 * manager, call open(), then getCities(): db stays null until open() runs, so open() has to come
 * first.
 */
package com.quabenor.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's resident database. It holds the cities offered on the city screen.
 */
public class DbManager {
	/**
	 * Only onCreate reads this list, and the version stays 1 with an empty onUpgrade. Edits here
	 * therefore reach only databases created after the change.
	 */
	private static final String[] CITIES = { "北京", "上海", "广州", "深圳", "杭州", "南京", "苏州", "天津",
			"重庆", "成都", "武汉", "西安", "长沙", "郑州", "青岛", "大连", "厦门", "宁波", "沈阳", "济南",
			"合肥", "福州", "哈尔滨", "长春", "昆明", "无锡", "石家庄", "南昌", "南宁", "太原" };
	private final DbHelper helper;
	private SQLiteDatabase db;

	public DbManager(Context context) {
		helper = new DbHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	/** City names in the order they were stored. */
	public List<String> getCities() {
		List<String> cities = new ArrayList<String>();
		// Sorting by the autoincrement _id returns names in the order onCreate inserted them. An
		// empty table yields an empty list.
		Cursor cursor = db.query("city", new String[] { "name" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			cities.add(cursor.getString(0));
		}
		cursor.close();
		return cities;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "quabenor.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
			for (String city : CITIES) {
				// Each name goes in as a bound argument rather than being spliced into the SQL
				// text.
				db.execSQL("INSERT INTO city (name) VALUES (?)", new Object[] { city });
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
