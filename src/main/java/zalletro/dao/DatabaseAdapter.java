/*
 * Wraps a single SQLite database named after the app's package and opens it for writing in the
 * constructor. The schema is the two DatabaseDAO tables plus any create statements passed to the
 * constructor. The helper methods take the table name on each call and return Android cursors or
 * row counts as booleans.
 */
package zalletro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter {

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, context.getPackageName(), null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each statement goes through ifMissing, so running onCreate again on a database that
			// already has the table does not fail.
			db.execSQL(ifMissing(DatabaseDAO.CREATE_TABLE_UPDATE));
			db.execSQL(ifMissing(DatabaseDAO.CREATE_TABLE_ACTIVE));
			for (int i = 0; i < CREATE_TABLE_SCRIPT.length; i++) {
				db.execSQL(ifMissing(CREATE_TABLE_SCRIPT[i]));
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The tables that an older version made stay, with their rows: only the missing ones are created.
			onCreate(db);
		}

		private static String ifMissing(String createTable) {
			// The match ignores case and leading spaces, so "CREATE TABLE isupdate (...)" becomes
			// "create table if not exists isupdate (...)"; text that does not start this way is
			// returned unchanged.
			return createTable.replaceFirst("(?i)^\\s*create\\s+table\\s+", "create table if not exists ");
		}
	}

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices whose database is older, which
	 * creates any newly added tables.
	 */
	private static final int DATABASE_VERSION = 5;

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * The field is static, so each constructed adapter overwrites the scripts; onCreate reads
	 * whatever the latest adapter set, and a call with no extra scripts leaves an empty array.
	 */
	private static String[] CREATE_TABLE_SCRIPT;

	public DatabaseAdapter(Context ctx, String... CREATE_TABLE_SCRIPT) {
		this.mCtx = ctx;
		DatabaseAdapter.CREATE_TABLE_SCRIPT = CREATE_TABLE_SCRIPT;
		// Opening in the constructor runs onCreate or onUpgrade at once, while the scripts just
		// passed in are still the ones in the static field.
		open();
	}

	private void open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	public long createNote(String table_name, ContentValues values) {
		return mDb.insert(table_name, null, values);
	}

	public boolean updateNote(String table_name, String key_rowId, long rowId,
			ContentValues args) {
		// The where clause is built as key=rowId, for example "id=3"; the result is true when at
		// least one row changed.
		return mDb.update(table_name, args, key_rowId + "=" + rowId, null) > 0;
	}

	public boolean delete(String table_name, String queryString) {
		return mDb.delete(table_name, queryString, null) > 0;
	}

	/**
	 * With a null where clause, SQLiteDatabase.delete removes every row of the table.
	 */
	public void deleteAll(String table_name) {
		mDb.delete(table_name, null, null);
	}

	public Cursor fetchAllNotes(String table_name, String[] columnsName) {
		return mDb.query(table_name, columnsName, null, null, null, null, null);
	}

	public Cursor fetchAllNotes(String table_name, String[] columnsName,
			String orderBy) {
		return mDb.query(table_name, columnsName, null, null, null, null,
				orderBy);
	}

	public Cursor fetchNote(String table_name, String[] columnsName,
			String key_rowId, long rowId) throws SQLException {
		// The leading true makes this a distinct query, matching rows whose key column equals the
		// numeric id.
		return mDb.query(true, table_name, columnsName, key_rowId
				+ "=" + rowId, null, null, null, null, null);
	}

	public Cursor fetchNote(String table_name, String[] columnsName,
			String columnName, String value) throws SQLException {
		// The value is bound as a ? argument rather than inserted into the SQL; String.valueOf
		// turns a null value into the text "null".
		return mDb.query(true, table_name, columnsName, columnName
				+ "=?", new String[] { String.valueOf(value) }, null, null,
				null, null);
	}

	public Cursor fetchNote(String table_name, String[] columnsName,
			String selection, String[] selectionArgs, String orderBy)
			throws SQLException {
		return mDb.query(table_name, columnsName, selection,
				selectionArgs, null, null, orderBy);
	}

	public Cursor rawQuery(String query, String[] selectionArgs) {
		return mDb.rawQuery(query, selectionArgs);
	}
}
