/*
 * Persists the radio app's state in the local SQLite database through RadioSQLiteHelper: a string
 * per VersionType, favorite songs, and a cached copy of the channel and stream list. Callers
 * construct the source, call open() to obtain the writable database, run reads and writes, then
 * call close(). Writes turn model objects into ContentValues keyed by the helper's column names,
 * and reads walk a cursor and rebuild the models from those same names. Channels and streams are
 * linked only by value: each stream row's channelId holds its channel's order, which is also that
 * channel's _id.
 */
package org.symetor.radioapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Date;
import java.util.ArrayList;

import org.symetor.radioapp.enums.VersionType;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.Stream;
import org.symetor.radioapp.model.StreamChannel;
import org.symetor.radioapp.model.StreamsResponse;

public class RadioDataSource
{
	/**
	 * Null until open() runs, and every query method dereferences it, so calling any of them first
	 * throws NullPointerException.
	 */
	private SQLiteDatabase database;
	private RadioSQLiteHelper dbHelper;

	public RadioDataSource(Context context)
	{
		this.dbHelper = new RadioSQLiteHelper(context);
	}

	/**
	 * The helper creates or upgrades the schema on this first access, so a failure there surfaces
	 * here as an SQLException.
	 */
	public void open() throws SQLException
	{
		this.database = this.dbHelper.getWritableDatabase();
	}

	public void close()
	{
		// Closes the helper's database, but the field keeps its old reference, so open() must be
		// called again before any further use.
		this.dbHelper.close();
	}

	/**
	 * Version methods start from here
	 */

	public Version getVersion(VersionType type)
	{
		// Rows are keyed by the enum ordinal, so reordering the VersionType constants would make
		// stored rows answer for a different type.
		Cursor cursor = this.database.query(RadioSQLiteHelper.TABLE_VERSIONS, RadioSQLiteHelper.VERSIONS_COLUMNS,
				RadioSQLiteHelper.COLUMN_ID + " = " + Integer.toString(type.ordinal()), null, null, null, null);

		cursor.moveToFirst();
		Version version = null;
		// _id is the primary key, so at most one row matches; when none does, the loop never runs
		// and null is returned.
		while (!cursor.isAfterLast())
		{
			version = this.cursorToVersion(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return version;
	}

	/**
	 * A type that already has a row violates the primary key, so SQLiteDatabase.insert logs the
	 * error and returns -1, and the old value stays; existing rows need updateVersion.
	 */
	public void insertVersion(VersionType type, String value)
	{
		ContentValues cv = this.versionContentValues(type, value);
		this.database.insert(RadioSQLiteHelper.TABLE_VERSIONS, null, cv);
	}

	/**
	 * Matches on _id only, so when the type has no row yet, nothing is written.
	 */
	public void updateVersion(VersionType type, String value)
	{
		ContentValues cv = this.versionContentValues(type, value);
		this.database.update(RadioSQLiteHelper.TABLE_VERSIONS, cv, RadioSQLiteHelper.COLUMN_ID + " = "
				+ Integer.toString(type.ordinal()), null);
	}

	public void deleteVersion(VersionType type)
	{
		this.database.delete(RadioSQLiteHelper.TABLE_VERSIONS, RadioSQLiteHelper.COLUMN_ID + " = ?", new String[] { Integer.toString(type.ordinal()) });
	}

	private ContentValues versionContentValues(VersionType type, String value)
	{
		ContentValues cv = new ContentValues();
		cv.put(RadioSQLiteHelper.COLUMN_ID, type.ordinal());
		cv.put(RadioSQLiteHelper.VERSIONS_COLUMN_VALUE, value);
		return cv;
	}

	private Version cursorToVersion(Cursor cursor)
	{
		Version version = new Version();
		version.setId(cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.COLUMN_ID)));
		version.setValue(cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.VERSIONS_COLUMN_VALUE)));
		return version;
	}

	/**
	 * Favorite methods start from here
	 */

	public ArrayList<Song> getAllFavorites()
	{
		// No ordering is requested, so the list follows whatever order SQLite returns, and an
		// empty table gives an empty list.
		Cursor cursor = this.database.query(RadioSQLiteHelper.TABLE_FAVORITES, RadioSQLiteHelper.FAVORITES_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		ArrayList<Song> favorites = new ArrayList<Song>();
		while (!cursor.isAfterLast())
		{
			Song favorite = this.cursorToFavorite(cursor);
			favorites.add(favorite);
			cursor.moveToNext();
		}
		cursor.close();
		return favorites;
	}

	/**
	 * Stream response methods start from here
	 */

	public StreamsResponse getStreamsResponse(Context context)
	{
		Cursor cursor = this.database.query(RadioSQLiteHelper.TABLE_CHANNEL, RadioSQLiteHelper.CHANNEL_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		ArrayList<StreamChannel> allChannels = new ArrayList<StreamChannel>();
		// Ends as the order of the last channel flagged main, or stays 0 when no channel is.
		int mainChannelOrder = 0;
		while (!cursor.isAfterLast())
		{
			StreamChannel channel = this.cursorToChannel(cursor);
			allChannels.add(channel);
			if (channel.isMain())
				mainChannelOrder = channel.getOrder();
			cursor.moveToNext();
			// Runs its own query on a separate cursor, so advancing the channel cursor first does
			// not affect it.
			getAllStreams(channel);
		}
		cursor.close();
		StreamsResponse streamResponse = new StreamsResponse(allChannels, mainChannelOrder);
		// The name is a fixed literal, not a value read from any table.
		streamResponse.setName("databaseValue");
		streamResponse.setMainStream(context);
		return streamResponse;
	}

	/**
	 * Fills the channel's stream list with rows whose channelId equals the channel's order. The
	 * list is empty when the channel has none, and the main-stream title stays null when no stream
	 * is flagged main; if several are, the last one wins.
	 */
	private void getAllStreams(StreamChannel channel)
	{
		String query = RadioSQLiteHelper.STREAM_COLUMN_CHANNEL_ID + " = ?";
		String[] param = new String[] { Integer.toString(channel.getOrder()) };
		ArrayList<Stream> allStreams = new ArrayList<Stream>();

		Cursor cursor = this.database.query(RadioSQLiteHelper.TABLE_STREAM, RadioSQLiteHelper.STREAM_COLUMNS, query, param, null, null, null);

		cursor.moveToFirst();
		String mainStream = null;
		while (!cursor.isAfterLast())
		{
			Stream stream = this.cursorToStream(cursor);
			allStreams.add(stream);
			cursor.moveToNext();
			// Checking isMain after moveToNext is fine because the Stream was already built from
			// the earlier row.
			if (stream.isMain())
				mainStream = stream.getTitle();
		}
		channel.setAllStreams(allStreams);
		channel.setMainStream(mainStream);
		cursor.close();
	}

	public void insertStreamResponse(StreamsResponse streamResponse)
	{
		// Both tables are emptied first so the cache holds only the new response, with no leftover
		// channels or streams.
		this.deleteAllChannels();
		this.deleteAllStreams();

		// Stream ids come from one counter shared by all channels, so they stay unique across the
		// table. For example, a first channel with two streams gets 1 and 2, and a second with
		// three gets 3, 4 and 5.
		int i = 1;
		for (StreamChannel channel : streamResponse.getAllChannels())
		{
			// The channel's order becomes its _id, so a second channel with the same order fails
			// to insert.
			this.insertChannel(channel);
			for (Stream stream : channel.getAllStreams())
			{
				this.insertStream(stream, i++, channel.getOrder());
			}
		}
	}

	private void insertStream(Stream stream, int order, int channelOrder)
	{
		ContentValues cv = this.streamContentValues(stream, order, channelOrder);
		this.database.insert(RadioSQLiteHelper.TABLE_STREAM, null, cv);
	}

	private void insertChannel(StreamChannel channel)
	{
		ContentValues cv = this.channelContentValues(channel);
		this.database.insert(RadioSQLiteHelper.TABLE_CHANNEL, null, cv);
	}

	/**
	 * The favorites table replaces on a duplicate artist and title, so re-adding the same song
	 * overwrites the earlier row instead of adding a second one.
	 */
	public void insertFavorite(Song song)
	{
		ContentValues cv = this.favoriteContentValues(song);
		this.database.insert(RadioSQLiteHelper.TABLE_FAVORITES, null, cv);
	}

	private void deleteAllChannels()
	{
		this.database.delete(RadioSQLiteHelper.TABLE_CHANNEL, null, null);
	}

	private void deleteAllStreams()
	{
		this.database.delete(RadioSQLiteHelper.TABLE_STREAM, null, null);
	}

	public void deleteFavorite(Song song)
	{
		this.database.delete(RadioSQLiteHelper.TABLE_FAVORITES, RadioSQLiteHelper.COLUMN_ID + " = ?", new String[] { song.getFavoriteId() });
	}

	public void deleteAllFavorites()
	{
		this.database.delete(RadioSQLiteHelper.TABLE_FAVORITES, null, null);
	}

	private ContentValues favoriteContentValues(Song song)
	{
		ContentValues cv = new ContentValues();
		// parseInt throws NumberFormatException when either id is null or not a decimal integer,
		// and then nothing is inserted.
		cv.put(RadioSQLiteHelper.COLUMN_ID, Integer.parseInt(song.getFavoriteId()));
		cv.put(RadioSQLiteHelper.FAVORITES_COLUMN_SONG_ID, Integer.parseInt(song.getSongId()));
		cv.put(RadioSQLiteHelper.FAVORITES_COLUMN_IMAGE, song.getImageUrl());
		cv.put(RadioSQLiteHelper.FAVORITES_COLUMN_ARTIST, song.getArtist());
		cv.put(RadioSQLiteHelper.FAVORITES_COLUMN_TITLE, song.getTitle());
		// cursorToFavorite reads this back as a long of milliseconds for java.sql.Date.
		cv.put(RadioSQLiteHelper.FAVORITES_COLUMN_LAST_UPDATED, song.getLastUpdatedTime());
		return cv;
	}

	private ContentValues channelContentValues(StreamChannel channel)
	{
		ContentValues cv = new ContentValues();
		cv.put(RadioSQLiteHelper.COLUMN_ID, channel.getOrder());
		cv.put(RadioSQLiteHelper.CHANNEL_COLUMN_LOGO_URL, channel.getLogo());
		// The boolean is stored as 1 or 0, and cursorToChannel turns it back into a boolean by
		// comparing it with 1.
		cv.put(RadioSQLiteHelper.CHANNEL_COLUMN_MAIN, channel.isMain());
		// The model holds this count as text while the column is an integer, so a non-numeric
		// value throws NumberFormatException before the insert.
		cv.put(RadioSQLiteHelper.CHANNEL_COLUMN_META_SONGS_NUMBER, Integer.parseInt(channel.getMetaSongsNumber()));
		cv.put(RadioSQLiteHelper.CHANNEL_COLUMN_META_URL, channel.getMetaUrl());
		cv.put(RadioSQLiteHelper.CHANNEL_COLUMN_TITLE, channel.getTitle());
		cv.put(RadioSQLiteHelper.CHANNEL_COLUMN_COLOR, channel.getColorString());
		return cv;
	}

	private ContentValues streamContentValues(Stream stream, int order, int channelOrder)
	{
		ContentValues cv = new ContentValues();
		// order is the shared counter from insertStreamResponse, and channelOrder links the row
		// back to its channel's _id.
		cv.put(RadioSQLiteHelper.COLUMN_ID, order);
		cv.put(RadioSQLiteHelper.STREAM_COLUMN_CHANNEL_ID, channelOrder);
		cv.put(RadioSQLiteHelper.STREAM_COLUMN_MAIN, stream.isMain());
		cv.put(RadioSQLiteHelper.STREAM_COLUMN_GET_META_AUTO, stream.getMetaAuto());
		cv.put(RadioSQLiteHelper.STREAM_COLUMN_TITLE, stream.getTitle());
		cv.put(RadioSQLiteHelper.STREAM_COLUMN_FORMAT, stream.getFormat());
		cv.put(RadioSQLiteHelper.STREAM_COLUMN_URL, stream.getUrl());
		return cv;
	}

	private Song cursorToFavorite(Cursor cursor)
	{
		int favoriteId = cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.COLUMN_ID));
		int songId = cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.FAVORITES_COLUMN_SONG_ID));
		String imageUrl = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.FAVORITES_COLUMN_IMAGE));
		String artist = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.FAVORITES_COLUMN_ARTIST));
		String title = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.FAVORITES_COLUMN_TITLE));
		Date lastUpdated = new Date(cursor.getLong(cursor.getColumnIndex(RadioSQLiteHelper.FAVORITES_COLUMN_LAST_UPDATED)));

		return new Song(artist, title, favoriteId, lastUpdated, songId, imageUrl);
	}

	private Stream cursorToStream(Cursor cursor)
	{
		String title = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.STREAM_COLUMN_TITLE));
		String format = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.STREAM_COLUMN_FORMAT));
		// Flags are stored as 1 or 0, so any other stored value reads as false.
		boolean getMetaAuto = cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.STREAM_COLUMN_GET_META_AUTO)) == 1;
		boolean main = cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.STREAM_COLUMN_MAIN)) == 1;
		String url = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.STREAM_COLUMN_URL));

		return new Stream(title, url, format, getMetaAuto, main);
	}

	private StreamChannel cursorToChannel(Cursor cursor)
	{
		int order = cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.COLUMN_ID));
		String logoUrl = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.CHANNEL_COLUMN_LOGO_URL));
		boolean main = cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.CHANNEL_COLUMN_MAIN)) == 1;
		int metaSongsNumber = cursor.getInt(cursor.getColumnIndex(RadioSQLiteHelper.CHANNEL_COLUMN_META_SONGS_NUMBER));
		String metaUrl = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.CHANNEL_COLUMN_META_URL));
		String title = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.CHANNEL_COLUMN_TITLE));
		String color = cursor.getString(cursor.getColumnIndex(RadioSQLiteHelper.CHANNEL_COLUMN_COLOR));

		return new StreamChannel(order, logoUrl, main, metaSongsNumber, metaUrl, title, color);
	}

	/**
	 * With no row for the type, the call state is stored as its decimal string. With a row and
	 * notifications allowed, the row is deleted; otherwise the existing row is kept unchanged even
	 * if callState differs. For example, a first call with state 2 stores "2", and a later call
	 * with notifications allowed removes it.
	 */
	public void saveNotReceivedNotificationCallState(VersionType versionType, int callState, boolean notficationAllowed)
	{
		Version version = this.getVersion(versionType);
		if (version == null)
		{
			this.insertVersion(versionType, Integer.toString(callState));
		}
		else if (notficationAllowed)
		{
			this.deleteVersion(versionType);
		}
	}
}
