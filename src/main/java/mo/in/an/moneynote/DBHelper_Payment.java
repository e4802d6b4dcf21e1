/*
 * Manages expense_tb, where each expense entry is linked to a category in category_expense_tb, in
 * the same shape as the income helper. The constructor opens money_note.db and runs create table,
 * printing the error once the table already exists. The month queries join a Common WHERE fragment
 * with A.category_expense_id = B.category_expense_id, so only entries with an existing category
 * come back. The caller closes each returned cursor.
 */
package mo.in.an.moneynote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Payment extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "money_note.db";
	private SQLiteDatabase db;
	private static int version = 3;
	
	
	private String TABLE_NAME = "expense_tb";
	private Common common = new Common();
	
	
	DBHelper_Payment(Context c) {
		super(c, DATABASE_NAME, null, version);
		db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		CreateTable();
	}

	public void CreateTable() {
		try {
			String sql1 = "create table "+ TABLE_NAME + 
							"(expense_id integer primary key autoincrement," +
							"category_expense_id integer," +
							"expense integer(7)," +
							"date integer(10)," +
							"memo varchar(20)" +
							");";
			db.execSQL(sql1);
			
			
			
		}catch(Exception e){ System.out.println(e);}
		
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * month is a whole WHERE fragment, and an empty string means the current month; rows are
	 * sorted by date.
	 */
	public Cursor loadAll(SQLiteDatabase getDB, String month){
		
		Cursor cur = null;
		if(month.equals("")){
			month = common.getThisMonth();
		} 
		
		String where = month + " and A.category_expense_id = B.category_expense_id";
		
		cur = getDB.query(
				TABLE_NAME + " as A, category_expense_tb as B",
				new String[]{"A.expense_id", "B.category", "A.expense", "A.date", "A.memo", "A.category_expense_id"}, 
				where, null, null, null, "date");
		
		

		
		return cur;
	}
	
	/**
	 * month is a yyyyMM key, or empty for today's month, and previousMonth turns it into the range
	 * one month earlier, so "201103" covers 2011-02. There is no ORDER BY, so row order is up to
	 * SQLite.
	 */
	public Cursor pre_loadAll(SQLiteDatabase getDB, String month){
		
		Cursor cur = null;
		
		String pre_month;
		if(month.equals("")){
			pre_month = common.previousMonth();
		} else {
			pre_month = common.previousMonth(month);
		}
		
		
		String where_expense = pre_month + " and A.category_expense_id = B.category_expense_id";
		cur = getDB.query(
				TABLE_NAME + " as A, category_expense_tb as B",
				new String[]{"A.expense_id", "B.category", "A.expense", "A.date"}, 
				where_expense, null, null, null, null);
		
		return cur;
		
	}
	
	/**
	 * Builds the same range Common.selectedMonth builds, but inline and joined to categories;
	 * yyyymm needs at least six characters.
	 */
	public Cursor selected_loadAll(SQLiteDatabase getDB, String yyyymm){
		
		Cursor cur = null;		

		// 201107 -->  date between '2011-07-01' and '2011-07-31'
		String yyyy = yyyymm.substring(0, 4);
		String mm = yyyymm.substring(4, 6);
		String yyyy_mm = yyyy + "-" + mm;
		
		String where = "date between '" + yyyy_mm + "-01" + "' and '" + yyyy_mm + "-31" + "'";

		
		
		where += " and A.category_expense_id = B.category_expense_id";
		cur = getDB.query(
				TABLE_NAME + " as A, category_expense_tb as B",
				new String[]{"A.expense_id", "B.category", "A.expense", "A.date", "A.memo"}, 
				where, null, null, null, null	);
		
		return cur;
		
	}
	
	
	public Cursor getMonth(SQLiteDatabase getDB){
		
		Cursor cur = null;
		
		// Returns one row holding the earliest date text, or null when there are no expenses.
		cur = getDB.query(TABLE_NAME, new String[]{"MIN(date)"}, null, null, null, null, null);
		
		
		return cur;
		
	}
	
	@Override
	public void close() {
		// Closes only the handle opened in the constructor.
		db.close();
	}

	public void deleteNote(SQLiteDatabase db, final String _id ) {
		db.delete(TABLE_NAME,"rowid=" + _id,null);
	}


	
	// =========
	// for back up
	public Cursor forBackUp(SQLiteDatabase db) {
		// Applies the join with no month filter, sorted by date; memo comes before date here,
		// unlike in loadAll.
		String where = " A.category_expense_id = B.category_expense_id";
		
		Cursor cur = db.query(
				TABLE_NAME + " as A, category_expense_tb as B",
				new String[]{"A.expense_id", "B.category", "A.expense", "A.memo", "A.date", "A.category_expense_id"}, 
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
