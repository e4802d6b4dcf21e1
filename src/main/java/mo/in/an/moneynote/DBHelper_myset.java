/*
 * Keeps a single settings row in myset_tb of money_note.db, which holds mysetmax. onCreate builds
 * the table and inserts row 1 with 100000, and update always targets myset_id = 1. An update
 * therefore only has an effect once that row exists.
 */
package mo.in.an.moneynote;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_myset extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "money_note.db";
	private SQLiteDatabase db;
	private static int version = 3;
	
	
	private String TABLE_NAME = "myset_tb";
	

	public static final String ID = "myset_id";
	public static final String MYSETMAX = "mysetmax";
	
	DBHelper_myset(Context c) {
		super(c, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			
			StringBuffer sb = new StringBuffer();
	        sb.append("create table ");
	        sb.append(TABLE_NAME);
	        sb.append("(");
	        sb.append(ID);
	        sb.append(" integer primary key autoincrement,");
	        sb.append(MYSETMAX);    
	        sb.append(" integer);");
	        
	        System.out.print(sb.toString());
	        
	        String sql1 = sb.toString();
	        // If execSQL throws, for example because the table already exists, the catch also
	        // skips the insert, so an existing row keeps its value.
	        db.execSQL(sql1);
			ContentValues cv = new ContentValues();
            cv.put(ID, 1);
            cv.put(MYSETMAX, 100000);
            db.insert(TABLE_NAME, null, cv);

            
            
		}catch(Exception e){ }
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	
	/**
	 * cv holds the columns to change, such as MYSETMAX; an exception is printed and dropped, and
	 * an update that matches no row changes nothing without any signal.
	 */
	public void update(ContentValues cv, SQLiteDatabase db_myset){
	
        final String where = "myset_id = 1";
        try {
			db_myset.update(TABLE_NAME, cv, where, null);
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
	
}
