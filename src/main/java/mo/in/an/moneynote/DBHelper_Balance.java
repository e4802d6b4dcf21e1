/*
 * Manages balance_tb in money_note.db, which holds one row per month of income, expense and
 * balance totals keyed by a yyyyMM year_month. The constructor opens the database file itself and
 * runs create table, because onCreate and onUpgrade do nothing. Query methods take the caller's
 * database and return open cursors that the caller closes.
 */
package mo.in.an.moneynote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Balance extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "money_note.db";
	private SQLiteDatabase db;
	private static int version = 3;
	
	private String TABLE_NAME = "balance_tb";
	
	
	DBHelper_Balance(Context c) {
		super(c, DATABASE_NAME, null, version);
		db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		CreateTable();
	}

	public void CreateTable() {
		try {
			
			String s = "create table "+ TABLE_NAME + 
							"(balance_id integer primary key autoincrement," +
							"income integer(8)," +
							"expense integer(8)," +
							"balance integer(7)," +
							"year_month integer(6)" +
							");";
			// execSQL throws once the table exists, and the empty catch lets each later
			// construction continue.
			db.execSQL(s);
			
		}catch(Exception e){ }
		
	}

	@Override
	public void close() {
		// Closes only the handle opened in the constructor; super.close() is not called.
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * Finds the balance row for one yyyyMM key, for example "201106", which is passed as a bound
	 * argument.
	 */
	public Cursor preMonthBalance(SQLiteDatabase db, String date){
		Cursor cur = null;
		
		
		String where = "year_month = ?";
		
		cur = db.query(TABLE_NAME, new String[]{"balance_id","balance"}, where, new String[]{date}, null, null, null);
		
		return cur;
		
	}

	
	/**
	 * Returns balance rows from 201001 through last month, using the fragment from
	 * beforeThisMonth, with no ORDER BY.
	 */
	public Cursor loadAll(SQLiteDatabase db){
		
		Common common = new Common();
		String beforeThisMonth = common.beforeThisMonth();
		
		
		Cursor cur = db.query(
				TABLE_NAME, 
				new String[]{"balance_id","balance"}, 
				beforeThisMonth, 
				null, null, null, null);
		
		return cur;
	}

	public void deleteNote(SQLiteDatabase db, final String _id ) {
		// _id is joined into the WHERE text as rowid, which in this table is the same value as
		// balance_id.
		db.delete(TABLE_NAME,"rowid=" + _id,null);
	}

	/**
	 * Returns null when the query throws, because the exception is caught and dropped.
	 */
	public Cursor ForBackUp(SQLiteDatabase db){
		Cursor cur = null;
		
		try {
			
			
			cur = db.query(
					TABLE_NAME, 
					new String[]{"income","expense","balance","year_month"}, 
					null, 
					null, null, null, null);
			
			
		}catch(Exception e){
		
		}
			
		return cur;
	}

	public void clearData(SQLiteDatabase db) throws Exception {
		try {
			db.delete(TABLE_NAME, null, null);
		}
		catch (Exception e) {
			throw e;
		}
	}

}
