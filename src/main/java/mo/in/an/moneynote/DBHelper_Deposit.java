/*
 * Manages income_tb, where each income entry is linked to a category in category_income_tb. The
 * constructor opens money_note.db and runs create table, as the balance helper does. loadAll and
 * forBackUp join A (income_tb) to B (category_income_tb), so an entry whose category row is gone
 * is left out. Month filters come from Common as WHERE fragments, and the caller closes each
 * returned cursor.
 */
package mo.in.an.moneynote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Deposit extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "money_note.db";
	private SQLiteDatabase db;
	private static int version = 3;
	
	private String TABLE_NAME = "income_tb";
	private Common common = new Common();
	
	DBHelper_Deposit(Context c) {
		super(c, DATABASE_NAME, null, version);
		db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		CreateTable();
	}

	public void CreateTable() {
		try {
			String sql = "create table " + TABLE_NAME
					+ "(income_id integer primary key autoincrement,"
					+ "category_income_id integer,"
					+ "income integer(7),"
					+ "date integer(10),"
					+ "memo varchar(20)"
					+ ");";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	@Override
	public void close() {
		db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * date is a whole WHERE fragment, not a date, and an empty string means this month; the result
	 * reads, for example, date between '2011-07-01' and '2011-07-31' and A.category_income_id =
	 * B.category_income_id, sorted by date.
	 */
	public Cursor loadAll(SQLiteDatabase getDB, String date){
		
		Cursor cur = null;
		if(date.equals("")){
			Common common = new Common();
			date = common.getThisMonth();
		} 
		
		String where = date + " and A.category_income_id = B.category_income_id";
		
		cur = getDB.query(
				TABLE_NAME + " as A, category_income_tb as B",
				new String[]{"A.income_id", "B.category", "A.income", "A.date", "A.memo", "A.category_income_id"}, 
				where, null, null, null, "date");
		
		
		return cur;
	}
	
	
	public Cursor getMonth(SQLiteDatabase getDB){
		
		Cursor cur = null;
		
		// An aggregate with no GROUP BY returns exactly one row: the earliest date text, or null
		// when the table is empty.
		cur = getDB.query(TABLE_NAME, new String[]{"MIN(date)"}, null, null, null, null, null);
		
		
		return cur;
		
	}
	
	
	/**
	 * month_date is a yyyyMM key, and empty means today's month; either way the range covers the
	 * month before it. This query reads income_tb alone, so entries are counted even without a
	 * matching category.
	 */
	public Cursor pre_loadAll(SQLiteDatabase getDB, String month_date){
		
		Cursor cur = null;
		
		String month;
		if(month_date.equals("")){
			month = common.previousMonth();
		} else {
			month = common.previousMonth(month_date);
		}
		
		
		cur = getDB.query(TABLE_NAME, new String[]{"income_id","income", "date"}, month, null, null, null, null);
		
	
		return cur;
		
	}
	
	
	public void deleteNote(SQLiteDatabase db, final String _id ) {
		db.delete(TABLE_NAME,"rowid=" + _id,null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	
	// =========
	// for back up
	public Cursor forBackUp(SQLiteDatabase db) {
		// Applies the same join with no month filter, so the backup gets every income entry that
		// has a category, sorted by date.
		String where = "  A.category_income_id = B.category_income_id";
		
		Cursor cur = db.query(
				TABLE_NAME + " as A, category_income_tb as B",
				new String[]{"A.income_id", "B.category", "A.income", "A.memo", "A.date", "A.category_income_id"}, 
				where, null, null, null, "date");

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
