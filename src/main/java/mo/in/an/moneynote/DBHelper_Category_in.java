/*
 * Manages category_income_tb, the income categories that income_tb rows point to through
 * category_income_id. Unlike the balance, income and expense helpers, it creates its table only in
 * onCreate, which SQLiteOpenHelper runs when it opens a database whose version is still 0. loadAll
 * lists categories by display_order, and clearData empties the table and rethrows any error.
 */
package mo.in.an.moneynote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Category_in extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "money_note.db";
	private SQLiteDatabase db;
	private static int version = 3;
	
	private String TABLE_NAME = "category_income_tb";
	private String Column = "category";
	
	DBHelper_Category_in(Context c) {
		super(c, DATABASE_NAME, null, version);
	}
	
	
	@Override
	public void close() {
		super.close();
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			
			String sql_create = "create table "+ TABLE_NAME +
							"(category_income_id integer primary key autoincrement," +
							"category varchar," +
							"display_order integer" +
							");";
		
			// An error here, such as the table already existing, is caught and dropped.
			db.execSQL(sql_create);
			
			
		} catch (Exception e) {
			
		}
		
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	public Cursor loadAll(SQLiteDatabase db){
		// Sorting by display_order sets the order in which categories are listed; ties keep
		// SQLite's own order.
		Cursor cur = db.query(TABLE_NAME, new String[]{"category_income_id", "category", "display_order"}, null, null, null, null, Common.DISPLAY_ORDER);
		
		return cur;
	}
	
	
	public void deleteNote(SQLiteDatabase db, final String _id ) {
		// rowid is the same value as category_income_id, its integer primary key.
		db.delete(TABLE_NAME,"rowid=" + _id,null);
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
