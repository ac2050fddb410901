/*
 * Stores pairs of points, x1,y1 and x2,y2, in a coordinate table, each pair carrying a page id and
 * an audio id. Writes copy all six fields into ContentValues and pass them to the adapter from the
 * DatabaseDAO instance, and the database assigns the id. getCoordinates filters rows by page id,
 * while getCoordinate fetches one row by its own id.
 */
package bibe.vn.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import bibe.vn.entities.Coordinate;

import zalletro.dao.DatabaseAdapter;
import zalletro.dao.DatabaseDAO;

public class CoordinateDAO {
	public static final String COL_ID = "id";
	public static final String COL_X1 = "xOne";
	public static final String COL_Y1 = "yOne";
	public static final String COL_X2 = "xTwo";
	public static final String COL_Y2 = "yTwo";
	public static final String COL_PAGEID = "pageID";
	public static final String COL_AUDIOID = "audioID";

	private static final String TABLE_COORDINATE = "coordinate";

	/**
	 * The four point columns are real and not null, so an insert must supply all of them; pageID
	 * and audioID may be null in this schema.
	 */
	public static final String CREATE_TABLE_COORDINATE =
			"create table " + TABLE_COORDINATE + " (" + 
					COL_ID + " integer primary key AUTOINCREMENT, " + 
					COL_X1 + " real not null, " +
					COL_Y1 + " real not null, " + 
					COL_X2 + " real not null, " +
					COL_Y2 + " real not null, " +
					COL_PAGEID + " integer, " + 
					COL_AUDIOID + " integer);"; 

	private DatabaseAdapter dbAdapter;

	public CoordinateDAO() {
		dbAdapter = DatabaseDAO.getInstance().dbAdapter;
	}

	public long addCoordinate(Coordinate coor) {
		ContentValues iValues = new ContentValues();
		// Point values go into real columns and are read back with getFloat, so they round-trip at
		// float precision.
		iValues.put(COL_X1, coor.getX1());
		iValues.put(COL_Y1, coor.getY1());
		iValues.put(COL_X2, coor.getX2());
		iValues.put(COL_Y2, coor.getY2());
		iValues.put(COL_PAGEID, coor.getPageId());
		iValues.put(COL_AUDIOID, coor.getAudioId());

		return dbAdapter.createNote(TABLE_COORDINATE, iValues);
	}

	public boolean updateCoordinate(Coordinate coor) {
		ContentValues iValues = new ContentValues();
		iValues.put(COL_X1, coor.getX1());
		iValues.put(COL_Y1, coor.getY1());
		iValues.put(COL_X2, coor.getX2());
		iValues.put(COL_Y2, coor.getY2());
		iValues.put(COL_PAGEID, coor.getPageId());
		iValues.put(COL_AUDIOID, coor.getAudioId());

		return dbAdapter.updateNote(TABLE_COORDINATE, COL_ID, coor.getId(), iValues);
	}

	public boolean deleteCoordinate(int id) {
		return dbAdapter.delete(TABLE_COORDINATE, COL_ID + "=" + id);
	}

	public void deleteAllCoordinate() {
		dbAdapter.deleteAll(TABLE_COORDINATE);
	}

	//get coordinates by page id
	public SparseArray<Coordinate> getCoordinates(int pageId) {
		SparseArray<Coordinate> coorArr = new SparseArray<Coordinate>();
		String tableColumns[] = { COL_ID , COL_X1 , COL_Y1, COL_X2, COL_Y2, COL_PAGEID, COL_AUDIOID };

		// COL_PAGEID is the match column here, so the cursor can hold many rows, one for each
		// coordinate stored with that page id.
		Cursor cusr = dbAdapter.fetchNote(TABLE_COORDINATE, tableColumns, COL_PAGEID, pageId);

		// Array keys follow read order from 0; a page with three coordinates yields keys 0, 1 and
		// 2, whatever their row ids are.
		int i = 0;
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					Coordinate coor = new Coordinate();
					coor.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					coor.setX1(cusr.getFloat(cusr.getColumnIndex(COL_X1)));
					coor.setY1(cusr.getFloat(cusr.getColumnIndex(COL_Y1)));
					coor.setX2(cusr.getFloat(cusr.getColumnIndex(COL_X2)));
					coor.setY2(cusr.getFloat(cusr.getColumnIndex(COL_Y2)));
					coor.setPageId(cusr.getInt(cusr.getColumnIndex(COL_PAGEID)));
					coor.setAudioId(cusr.getInt(cusr.getColumnIndex(COL_AUDIOID)));

					coorArr.append(i, coor);
					i++;
				} while (cusr.moveToNext());
			}
			// The cursor is closed only when it is non-null; an empty result still returns an
			// empty array, never null.
			cusr.close();
		}
		return coorArr;
	}

	// Get a single coordinate record
	public Coordinate getCoordinate(int cooId) {
		String tableColumns[] = { COL_ID , COL_X1 , COL_Y1, COL_X2, COL_Y2, COL_PAGEID, COL_AUDIOID};

		Cursor cusr = dbAdapter.fetchNote(TABLE_COORDINATE, tableColumns, COL_ID, cooId);

		// An id with no row returns a Coordinate with default field values rather than null.
		Coordinate coor = new Coordinate();
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					coor.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					coor.setX1(cusr.getFloat(cusr.getColumnIndex(COL_X1)));
					coor.setY1(cusr.getFloat(cusr.getColumnIndex(COL_Y1)));
					coor.setX2(cusr.getFloat(cusr.getColumnIndex(COL_X2)));
					coor.setY2(cusr.getFloat(cusr.getColumnIndex(COL_Y2)));
					coor.setPageId(cusr.getInt(cusr.getColumnIndex(COL_PAGEID)));
					coor.setAudioId(cusr.getInt(cusr.getColumnIndex(COL_AUDIOID)));
				} while (cusr.moveToNext());
			}
			cusr.close();
		}
		return coor;
	}
}
