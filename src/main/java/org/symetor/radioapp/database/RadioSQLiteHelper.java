/*
 * Defines the names of the four tables and their columns, the SQL that creates those tables, and
 * the database file name and schema version, for use by RadioDataSource in the same package.
 * SQLiteOpenHelper calls onCreate when the file does not yet exist and onUpgrade when its stored
 * version is below DATABASE_VERSION. The upgrade drops every table and recreates it, so all stored
 * data, favorites included, is lost.
 */
package org.symetor.radioapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class RadioSQLiteHelper extends SQLiteOpenHelper
{
	/**
	 * Every table uses this one name for its integer primary key.
	 */
	static final String COLUMN_ID = "_id";
	static final String TABLE_VERSIONS = "versions";
	static final String VERSIONS_COLUMN_VALUE = "value";
	/**
	 * These arrays list the columns a query returns; readers fetch each column by name through
	 * getColumnIndex, so the order within an array does not matter.
	 */
	static final String[] VERSIONS_COLUMNS = { COLUMN_ID, VERSIONS_COLUMN_VALUE };

	/**
	 * SQLite does not enforce the lengths in text(n), so longer values are still stored.
	 */
	private static final String DATABASE_CREATE_VERSIONS = "create table " + TABLE_VERSIONS + "(" + COLUMN_ID + " integer primary key, "
			+ VERSIONS_COLUMN_VALUE + " text(255) not null);";

	static final String TABLE_FAVORITES = "favorites";
	static final String FAVORITES_COLUMN_SONG_ID = "songId";
	static final String FAVORITES_COLUMN_IMAGE = "image";
	static final String FAVORITES_COLUMN_ARTIST = "artist";
	static final String FAVORITES_COLUMN_TITLE = "title";
	static final String FAVORITES_COLUMN_LAST_UPDATED = "lastUpdated";
	static final String[] FAVORITES_COLUMNS = { COLUMN_ID, FAVORITES_COLUMN_SONG_ID, FAVORITES_COLUMN_IMAGE, FAVORITES_COLUMN_ARTIST,
			FAVORITES_COLUMN_TITLE, FAVORITES_COLUMN_LAST_UPDATED };

	/**
	 * The UNIQUE constraint with ON CONFLICT REPLACE deletes an existing row that has the same
	 * artist and title before inserting the new one. The _id primary key has no such clause, so a
	 * clash there makes the insert fail.
	 */
	private static final String DATABASE_CREATE_FAVORITES = "create table " + TABLE_FAVORITES + "(" + COLUMN_ID + " integer primary key, "
			+ FAVORITES_COLUMN_SONG_ID + " integer not null, " + FAVORITES_COLUMN_IMAGE + " text(255) null, " + FAVORITES_COLUMN_ARTIST
			+ " text(127) not null, " + FAVORITES_COLUMN_TITLE + " text(127) not null, " + FAVORITES_COLUMN_LAST_UPDATED
			+ " integer, UNIQUE (" + FAVORITES_COLUMN_ARTIST + ", " + FAVORITES_COLUMN_TITLE + ") ON CONFLICT REPLACE);";

	static final String TABLE_CHANNEL = "channel";
	static final String CHANNEL_COLUMN_LOGO_URL = "logoUrl";
	static final String CHANNEL_COLUMN_MAIN = "main";
	static final String CHANNEL_COLUMN_META_SONGS_NUMBER = "metaSongsNumber";
	static final String CHANNEL_COLUMN_META_URL = "metaUrl";
	static final String CHANNEL_COLUMN_TITLE = "title";
	static final String CHANNEL_COLUMN_COLOR = "color";
	static final String[] CHANNEL_COLUMNS = { COLUMN_ID, CHANNEL_COLUMN_TITLE, CHANNEL_COLUMN_MAIN, CHANNEL_COLUMN_META_URL,
			CHANNEL_COLUMN_META_SONGS_NUMBER, CHANNEL_COLUMN_LOGO_URL, CHANNEL_COLUMN_COLOR };

	private static final String DATABASE_CREATE_CHANNEL = "create table " + TABLE_CHANNEL + "(" + COLUMN_ID + " integer primary key, "
			+ CHANNEL_COLUMN_LOGO_URL + " text(255) null, " + CHANNEL_COLUMN_MAIN + " integer not null, "
			+ CHANNEL_COLUMN_META_SONGS_NUMBER + " integer not null, " + CHANNEL_COLUMN_META_URL + " text(255) not null, "
			+ CHANNEL_COLUMN_TITLE + " text(127) not null," + CHANNEL_COLUMN_COLOR + " text(10) null);";

	static final String TABLE_STREAM = "stream";
	/**
	 * Holds a channel's _id by value, with no foreign key between the tables, so deleting channels
	 * leaves their streams in place.
	 */
	static final String STREAM_COLUMN_CHANNEL_ID = "channelId";
	static final String STREAM_COLUMN_FORMAT = "format";
	static final String STREAM_COLUMN_MAIN = "main";
	static final String STREAM_COLUMN_TITLE = "title";
	static final String STREAM_COLUMN_URL = "url";
	static final String STREAM_COLUMN_GET_META_AUTO = "getMetaAuto";
	static final String[] STREAM_COLUMNS = { COLUMN_ID, STREAM_COLUMN_URL, STREAM_COLUMN_FORMAT, STREAM_COLUMN_CHANNEL_ID, STREAM_COLUMN_MAIN,
			STREAM_COLUMN_TITLE, STREAM_COLUMN_GET_META_AUTO };

	private static final String DATABASE_CREATE_STREAM = "create table " + TABLE_STREAM + "(" + COLUMN_ID + " integer primary key, "
			+ STREAM_COLUMN_CHANNEL_ID + " integer not null, " + STREAM_COLUMN_FORMAT + " text(63) not null, " + STREAM_COLUMN_GET_META_AUTO
			+ " integer not null, " + STREAM_COLUMN_MAIN + " integer not null, " + STREAM_COLUMN_TITLE + " text(63) not null, "
			+ STREAM_COLUMN_URL + " text(255) not null);";

	private static final String DATABASE_NAME = "radio.db";
	/**
	 * Raising this value makes the next open run onUpgrade, which wipes every table.
	 */
	private static final int DATABASE_VERSION = 8;

	public RadioSQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// SQLiteOpenHelper runs this once, when the database file is first created, and again from
		// onUpgrade after the drops.
		database.execSQL(DATABASE_CREATE_VERSIONS);
		database.execSQL(DATABASE_CREATE_FAVORITES);
		database.execSQL(DATABASE_CREATE_CHANNEL);
		database.execSQL(DATABASE_CREATE_STREAM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w(RadioSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// IF EXISTS keeps a drop from failing when an older schema never had that table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STREAM);
		onCreate(db);
	}

}
