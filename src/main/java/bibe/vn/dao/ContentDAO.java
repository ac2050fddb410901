/*
 * Persists Content entries, each a name plus a page id, in a content table using the adapter from
 * the DatabaseDAO instance. Add and update copy both fields into ContentValues, and update and
 * delete select the row by its id. Reads return either every row in a SparseArray or a single
 * Content looked up by id.
 */
package bibe.vn.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import bibe.vn.entities.Content;

import zalletro.dao.DatabaseAdapter;
import zalletro.dao.DatabaseDAO;

public class ContentDAO {
	
	public static final String COL_ID = "id";
	public static final String COL_NAME = "Name";
	public static final String COL_PAGEID = "pageID";
	
	
	private static final String TABLE_CONTENT = "content";

	public static final String CREATE_TABLE_CONTENT =
			"create table " + TABLE_CONTENT + " (" + 
					COL_ID + " integer primary key AUTOINCREMENT, " +
					COL_NAME + " text, " + 
					COL_PAGEID + " integer);"; 
					
	
	
	private DatabaseAdapter dbAdapter;
	
	public ContentDAO() {
		dbAdapter = DatabaseDAO.getInstance().dbAdapter;
	}

	
	public long addContent(Content ctn) {

		ContentValues iValues = new ContentValues();
		iValues.put(COL_NAME, ctn.getName());
		// The page value is stored as a plain integer column; nothing here checks that such a page
		// exists.
		iValues.put(COL_PAGEID, ctn.getPage());
		
		return dbAdapter.createNote(TABLE_CONTENT, iValues);
	}

	public boolean updateContent(Content ctn) {

		ContentValues iValues = new ContentValues();
		iValues.put(COL_NAME, ctn.getName());
		iValues.put(COL_PAGEID, ctn.getPage());

		return dbAdapter.updateNote(TABLE_CONTENT, COL_ID, ctn.getId(), iValues);
	}

	public boolean deleteContent(int id) {
		// The id is an int, so the where clause is always a numeric comparison such as id=7.
		return dbAdapter.delete(TABLE_CONTENT, COL_ID + "=" + id);
	}

	public void deleteAllContent() {
		dbAdapter.deleteAll(TABLE_CONTENT);
	}

	public SparseArray<Content> getContents() {
		SparseArray<Content> ctnArr = new SparseArray<Content>();
		String tableColumns[] = { COL_ID, COL_NAME, COL_PAGEID };

		Cursor cusr = dbAdapter.fetchAllNotes(TABLE_CONTENT, tableColumns);
		// Keys in the returned array are positions 0, 1, 2 in cursor order, not row ids: a row
		// with id 5 that is read first sits at key 0.
		int i = 0;
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					Content ctn = new Content();
					ctn.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					ctn.setName(cusr.getString(cusr.getColumnIndex(COL_NAME)));
					ctn.setPage(cusr.getInt(cusr.getColumnIndex(COL_PAGEID)));
					
					ctnArr.append(i, ctn);
					i++;
				} while (cusr.moveToNext());
			}
			cusr.close();
		}
		return ctnArr;
	}

	// Get a single content record
	public Content getContent(int id) {
		String tableColumns[] = { COL_ID, COL_NAME, COL_PAGEID};

		Cursor cusr = dbAdapter.fetchNote(TABLE_CONTENT, tableColumns, COL_ID, id);

		// Falls back to an empty Content when no row has that id, so callers never get null from
		// this method.
		Content ctn = new Content();
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					ctn.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					ctn.setName(cusr.getString(cusr.getColumnIndex(COL_NAME)));
					ctn.setPage(cusr.getInt(cusr.getColumnIndex(COL_PAGEID)));
				} while (cusr.moveToNext());
			}
			cusr.close();
		}

		return ctn;
	}	
}
