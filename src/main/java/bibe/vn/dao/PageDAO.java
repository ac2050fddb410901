/*
 * Keeps page records, each just an image file name, in a page table through the adapter from the
 * DatabaseDAO instance. Writes and deletes follow the same pattern as the other DAOs, with
 * ContentValues for the name and the row id for selection. Reads return all pages in a
 * SparseArray, one page by id, or the page with the highest id.
 */
package bibe.vn.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import bibe.vn.entities.Page;

import zalletro.dao.DatabaseAdapter;
import zalletro.dao.DatabaseDAO;

public class PageDAO {
	public static final String COL_ID = "id";
	public static final String COL_IMAGEFILENAME = "ImageFileName";

	private static final String TABLE_PAGE = "page";

	/**
	 * The image file name column is not null, so inserting a Page with a null file name violates
	 * this constraint.
	 */
	public static final String CREATE_TABLE_PAGE =
			"create table " + TABLE_PAGE + " (" + 
					COL_ID + " integer primary key AUTOINCREMENT, " + 
					COL_IMAGEFILENAME + " text not null" + ");"; 
						
	
	private DatabaseAdapter dbAdapter;
	
	public PageDAO() {
		dbAdapter = DatabaseDAO.getInstance().dbAdapter;
	}

	public long addPage(Page pge)
	{
		ContentValues iValues = new ContentValues();
		iValues.put(COL_IMAGEFILENAME, pge.getImageFileName());
		
		return dbAdapter.createNote(TABLE_PAGE, iValues);
	}

	public boolean updatePage(Page pge) {

		ContentValues iValues = new ContentValues();
		iValues.put(COL_IMAGEFILENAME, pge.getImageFileName());
		
		return dbAdapter.updateNote(TABLE_PAGE, COL_ID, pge.getId(), iValues);
	}

	public boolean deletePage(int id) {
		return dbAdapter.delete(TABLE_PAGE, COL_ID + "=" + id);
	}

	public void deleteAllPage() {
		dbAdapter.deleteAll(TABLE_PAGE);
	}

	
	public SparseArray<Page> getPages() {
		SparseArray<Page> pgeArr = new SparseArray<Page>();
		String tableColumns[] = { COL_ID, COL_IMAGEFILENAME };

		Cursor cusr = dbAdapter.fetchAllNotes(TABLE_PAGE, tableColumns);
		// Keys are positions in cursor order starting at 0, not the page ids.
		int i = 0;
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					Page pge = new Page();
					pge.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					pge.setImageFileName(cusr.getString(cusr.getColumnIndex(COL_IMAGEFILENAME)));
					pgeArr.append(i, pge);
					i++;
				} while (cusr.moveToNext());
			}
			cusr.close();
		}
		return pgeArr;
	}

	// Get a single page record
	public Page getPage(int id) {
		String tableColumns[] = { COL_ID, 
									COL_IMAGEFILENAME};

		Cursor cusr = dbAdapter.fetchNote(TABLE_PAGE, tableColumns, COL_ID, id);

		// A missing id gives back an empty Page instead of null.
		Page pge = new Page();
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					pge.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					pge.setImageFileName(cusr.getString(cusr.getColumnIndex(COL_IMAGEFILENAME)));
				} while (cusr.moveToNext());
			}
			cusr.close();
		}

		return pge;
	}	

	//Get the last page
	public Page getLastPage() {
		// Sorting by id descending and taking one row yields the highest id; because AUTOINCREMENT
		// ids only grow, this is the most recently inserted page still present. The table name is
		// written literally here rather than taken from TABLE_PAGE.
		Cursor cusr = dbAdapter.rawQuery("SELECT * FROM page ORDER BY id DESC LIMIT 1", null);

		Page pge = new Page();
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					pge.setId(cusr.getInt(cusr.getColumnIndex(COL_ID)));
					pge.setImageFileName(cusr.getString(cusr.getColumnIndex(COL_IMAGEFILENAME)));
				} while (cusr.moveToNext());
			}
			cusr.close();
		}

		return pge;
	}
}
