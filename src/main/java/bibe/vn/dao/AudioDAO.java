/*
 * Maps Audio objects to rows of an audio table through the DatabaseAdapter held by the DatabaseDAO
 * instance. Add and update copy the entity's file name into ContentValues, and the id column is
 * left for the database to assign. getAudio reads one row back by id into a fresh Audio.
 */
package bibe.vn.dao;

import android.content.ContentValues;
import android.database.Cursor;

import bibe.vn.entities.Audio;

import zalletro.dao.DatabaseAdapter;
import zalletro.dao.DatabaseDAO;

public class AudioDAO {
	public static final String COL_ID = "id";
	public static final String COL_FILENAME = "fileName";

	private static final String TABLE_AUDIO = "audio";

	/**
	 * Schema for the table; its column names must match COL_ID and COL_FILENAME, which the queries
	 * below use.
	 */
	public static final String CREATE_TABLE_AUDIO =
			"create table " + TABLE_AUDIO + " (" + 
					COL_ID + " integer primary key AUTOINCREMENT, " + 
					COL_FILENAME + " text);";	
	
	
	private DatabaseAdapter dbAdapter;
	
	public AudioDAO() {
		dbAdapter = DatabaseDAO.getInstance().dbAdapter;
	}

	public long addAudio(Audio aud) {

		ContentValues iValues = new ContentValues();
		iValues.put(COL_FILENAME, aud.getFileName());
		
		return dbAdapter.createNote(TABLE_AUDIO, iValues);
	}

	public boolean updateAudio(Audio aud) {

		ContentValues iValues = new ContentValues();
		iValues.put(COL_FILENAME, aud.getFileName());

		return dbAdapter.updateNote(TABLE_AUDIO, COL_ID, aud.getId(), iValues);
	}

	public boolean deleteAudio(int id) {
		return dbAdapter.delete(TABLE_AUDIO, COL_ID + "=" + id);
	}

	public void deleteAllAudio() {
		dbAdapter.deleteAll(TABLE_AUDIO);
	}

	// Get a single audio record
	public Audio getAudio(int id) {
		String tableColumns[] = { COL_ID, COL_FILENAME};

		Cursor cusr = dbAdapter.fetchNote(TABLE_AUDIO, tableColumns, COL_ID, id);

		// Returns an empty Audio, not null, when the id has no row; if several rows matched, the
		// last one read would win.
		Audio aud = new Audio();
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					aud.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					aud.setFileName(cusr.getString(cusr.getColumnIndex(COL_FILENAME)));
				} while (cusr.moveToNext());
			}
			cusr.close();
		}

		return aud;
	}
}
