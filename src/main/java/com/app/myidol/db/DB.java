/*
 * Keeps debuts in SQLite version 1, where onUpgrade does nothing. Each insert adds one row to
 * shuka_monster, and the select returns every row ascending by _id, which is insertion order.
 */
package com.app.myidol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history of debuts: one row per idol that debuted, in the order they debuted.
 */
public class DB extends SQLiteOpenHelper {

	public DB(Context ctx) {
		// onCreate runs only when myidol.db does not exist yet.
		super(ctx, "myidol.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, each insert gets a larger _id than any before it.
		db.execSQL("CREATE TABLE shuka_monster (_id INTEGER PRIMARY KEY AUTOINCREMENT, monster_id INTEGER, name TEXT, rank TEXT, "
				+ "life INTEGER, power INTEGER, shitsuke INTEGER, price INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert_shuka_monster(int monsterId, String name, String rank, int life, int power, int shitsuke, int price) {
		ContentValues values = new ContentValues();
		values.put("monster_id", monsterId);
		values.put("name", name);
		values.put("rank", rank);
		values.put("life", life);
		values.put("power", power);
		values.put("shitsuke", shitsuke);
		values.put("price", price);
		// The database file is created on first write if it is missing.
		getWritableDatabase().insert("shuka_monster", null, values);
	}

	/** Every debut, the first first. */
	public Cursor select_shuka_monster00() {
		// The caller owns the returned cursor and closes it.
		return getReadableDatabase().rawQuery("SELECT * FROM shuka_monster ORDER BY _id", null);
	}
}
