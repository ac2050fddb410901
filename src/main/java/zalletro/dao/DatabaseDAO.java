/*
 * Lazy singleton that keeps activation and update state in two tables through a DatabaseAdapter
 * created by init. Call init before any getter or setter, because dbAdapter is null until then;
 * each later call builds a new adapter and opens the database again. Readers walk every row and
 * keep the values of the last one, so the most recently inserted row wins. The update table is
 * cleared before each write and holds at most one row.
 */
package zalletro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import zalletro.entity.ActiveStatus;
import zalletro.entity.UpdateStatus;

public class DatabaseDAO {

	private static volatile DatabaseDAO defaultInstance;

	public static DatabaseDAO getInstance() {
		if (defaultInstance == null) {
			synchronized (DatabaseDAO.class) {
				if (defaultInstance == null) {
					defaultInstance = new DatabaseDAO();
				}
			}
		}
		return defaultInstance;
	}

	private Context ctx;

	public DatabaseAdapter dbAdapter;

	/**
	 * Authority calls this with no scripts, which also resets DatabaseAdapter's static script list
	 * to an empty array.
	 */
	public DatabaseDAO init(Context ctx, String... CREATE_TABLE_SCRIPT) {
		this.ctx = ctx;
		this.dbAdapter = new DatabaseAdapter(this.ctx, CREATE_TABLE_SCRIPT);
		return defaultInstance;
	}

	private static final String TABLE_UPDATE = "isupdate";

	public static final String COL_ROWID = "id";
	public static final String COL_UPDATECODE = "updatecode";
	public static final String COL_UPDATEDATE = "updatedate";
	public static final String COL_CHECKEDATE = "checkdate";

	/**
	 * The three data columns are not null, so an UpdateStatus with any null field cannot be
	 * inserted.
	 */
	public static final String CREATE_TABLE_UPDATE = "create table "
			+ TABLE_UPDATE + " (" + COL_ROWID
			+ " integer primary key autoincrement, " + COL_UPDATECODE
			+ " text not null, " + COL_UPDATEDATE + " text not null, "
			+ COL_CHECKEDATE + " text not null);";

	private static final String TABLE_ACTIVE = "isactive";

	public static final String COL_ACTIVESTATUS = "activestatus";
	public static final String COL_ACTIVECODE = "activecode";

	/**
	 * Both columns accept null; setIsActive leaves the code column empty.
	 */
	public static final String CREATE_TABLE_ACTIVE = "create table "
			+ TABLE_ACTIVE + " (" + COL_ROWID
			+ " integer primary key autoincrement, " + COL_ACTIVESTATUS
			+ " text, " + COL_ACTIVECODE + " text );";

	public void setIsActive() {
		ContentValues iValues = new ContentValues();

		dbAdapter.deleteAll(TABLE_ACTIVE);

		iValues.put(COL_ACTIVESTATUS, "true");
		dbAdapter.createNote(TABLE_ACTIVE, iValues);
	}

	/**
	 * Only the last row decides the result: an empty table or a null value gives false, and rows
	 * "true" then "abc" give false. parseBoolean ignores case.
	 */
	public Boolean getIsActive() {
		String activeStatus = "false";
		Cursor cusr = dbAdapter.fetchAllNotes(TABLE_ACTIVE, new String[] {
				COL_ROWID, COL_ACTIVESTATUS });
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					activeStatus = cusr.getString(cusr
							.getColumnIndex(COL_ACTIVESTATUS));

				} while (cusr.moveToNext());
			}
			cusr.close();
		}
		return Boolean.parseBoolean(activeStatus);
	}

	/**
	 * Appending means getIsActive afterwards reads this row's status text as the current answer.
	 */
	public void setActiveCode(String activecode, String activestatus) {
		ContentValues iValues = new ContentValues();

		iValues.put(COL_ACTIVESTATUS, activestatus);
		iValues.put(COL_ACTIVECODE, activecode);
		dbAdapter.createNote(TABLE_ACTIVE, iValues);
	}

	/**
	 * The argument is matched against the activestatus column; the code of the last matching row
	 * is returned, or "0" when none match.
	 */
	public String getActiveCode(String activecode) {
		String activeCode = "0";
		Cursor cusr = dbAdapter.fetchNote(TABLE_ACTIVE, new String[] {
				COL_ROWID, COL_ACTIVESTATUS, COL_ACTIVECODE }, COL_ACTIVESTATUS,
				activecode);
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					activeCode = cusr.getString(cusr
							.getColumnIndex(COL_ACTIVECODE));

				} while (cusr.moveToNext());
			}
			cusr.close();
		}
		return activeCode;
	}

	/**
	 * Rows are keyed 0, 1, 2 and so on in cursor order, so the SparseArray behaves like a list.
	 */
	public SparseArray<ActiveStatus> getActiveCode() {
		SparseArray<ActiveStatus> astArr = new SparseArray<ActiveStatus>();
		Cursor cusr = dbAdapter.fetchAllNotes(TABLE_ACTIVE, new String[] {
				COL_ROWID, COL_ACTIVESTATUS, COL_ACTIVECODE });
		if (cusr != null) {
			int i = 0;
			if (cusr.moveToFirst()) {
				do {
					ActiveStatus ast = new ActiveStatus();
					ast.setActiveStatus(cusr.getString(cusr
							.getColumnIndex(COL_ACTIVESTATUS)));
					ast.setActiveCode(cusr.getString(cusr
							.getColumnIndex(COL_ACTIVECODE)));
					astArr.append(i, ast);
					i++;
				} while (cusr.moveToNext());
			}
			cusr.close();
		}
		return astArr;
	}

	public void setUpdateCode(UpdateStatus updateS) {
		ContentValues iValues = new ContentValues();
		iValues.put(COL_UPDATECODE, updateS.getUpdateCode());
		iValues.put(COL_UPDATEDATE, updateS.getUpdateDate());
		iValues.put(COL_CHECKEDATE, updateS.getCheckDate());
		// The values are built before the table is cleared, and the new row becomes the only one.
		dbAdapter.deleteAll(TABLE_UPDATE);
		dbAdapter.createNote(TABLE_UPDATE, iValues);
	}

	public UpdateStatus getUpdateStatus() {
		UpdateStatus updateS = new UpdateStatus();
		// These defaults, a fixed date and code 1, are returned when the table is empty; checkDate
		// is then left unset.
		updateS.setUpdateDate("16Dec1979");
		updateS.setUpdateCode(1);
		Cursor cusr = dbAdapter.fetchAllNotes(TABLE_UPDATE, new String[] {
				COL_ROWID, COL_UPDATECODE, COL_UPDATEDATE, COL_CHECKEDATE });
		if (cusr != null) {
			if (cusr.moveToFirst()) {
				do {
					// getInt reads the text column as a number, since the column is declared text.
					updateS.setUpdateCode(cusr.getInt(cusr
							.getColumnIndex(COL_UPDATECODE)));
					updateS.setUpdateDate(cusr.getString(cusr
							.getColumnIndex(COL_UPDATEDATE)));
					updateS.setCheckDate(cusr.getString(cusr
							.getColumnIndex(COL_CHECKEDATE)));
				} while (cusr.moveToNext());
			}
			cusr.close();
		}
		return updateS;
	}
}
