/*
 * Builds the SQL WHERE fragments and date strings that the database helpers use to pick out one
 * month of entries. Day dates are "yyyy-MM-dd" text, matched with "date between" ranges, and month
 * keys are "yyyyMM", matched with "year_month between" ranges. Each method without a month
 * argument reads the clock through new Date(), so its result depends on the day it is called.
 * check_date also needs an open SQLite database, because it asks SQLite for the previous month.
 */
package mo.in.an.moneynote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has no fields, so callers can create an instance wherever needed and call its methods in any
 * order.
 */
public class Common {

	
	
	// category
	static final String CATEGORY = "category";
	static final String ID = "id";
	static final String MEMO = "memo";
	static final String DATE = "date";
	static final String EXPENSE = "expense";
	static final String INCOME = "income";
	static final String DISPLAY_ORDER = "display_order";
	static final String YEAR_MONTH = "year_month";
	/**
	 * Foreign-key column names; each entry table and its category table share the same name.
	 */
	static final String EXPENSE_ID = "category_expense_id";
	static final String INCOME_ID = "category_income_id";
	
	static final String BALANCE = "balance";
	
	static final String ERROR = "error";
	static final String RIGHT = "right";
	static final String NO_EXIST = "no_exist";
	// an amount the entry screens accept: a whole number that Integer.parseInt can read
	static final String AMOUNT = "-?\\d{1,9}";
	
	
	// for backup
	static final String BALANCE_TXT = "/3Q/MoneyNote/balance.txt";
	/**
	 * Backup file paths for expenses and income; like the balance path, each begins with a slash
	 * and this class joins none of them to a storage root.
	 */
	static final String PAYMENT_TXT = "/3Q/MoneyNote/payment.txt";
	static final String	INCOME_TXT = "/3Q/MoneyNote/income.txt";
	
	static final String EXPENSE_CATEGORY_TXT = "/3Q/MoneyNote/categoryOfExpense.txt";
	static final String INCOME_CATEGORY_TXT = "/3Q/MoneyNote/categoryOfIncome.txt";
	
	
	
	
	
	
	/**
	 * Keeps "yyyy-MM-" with substring(0, 8) and adds days 01 and 31, so 2011-07-06 gives date
	 * between '2011-07-01' and '2011-07-31'.
	 */
	public String getThisMonth(){
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		final Date data = new Date();
		String day_s = df.format(data);
		String date_month = day_s.substring(0, 8);
		String where=""; 
		

		String date1 = date_month + "01";
		// Day 31 works as an upper bound even for shorter months because the comparison is on
		// text, so every stored day of February falls below '2011-02-31'.
		String date2 = date_month + "31";
		where = "date between '" + date1 + "' and '" + date2 + "'";
			
		
		return where;
	}
	
	/**
	 * Gives the range for the month before today; January wraps to December of the previous year,
	 * so 2011-01-15 gives date between '2010-12-01' and '2010-12-31'.
	 */
	public String previousMonth() {
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		final Date data = new Date();
		
		
		
		String day_s = df.format(data);
		
		String[] day_sArray = day_s.split("-");	// 2011-07-06 >> {2011,07,06}
		String yyyy = day_sArray[0];
		String mm = day_sArray[1];				
		int int_yyyy = Integer.parseInt(yyyy);	// 2011
		int int_mm = Integer.parseInt(mm);			// 7		
	

		String where="";
		

		if(int_mm == 1) {
			int_yyyy = int_yyyy - 1;
			yyyy = String.valueOf(int_yyyy);
			
			String yyyymm = yyyy + "-12-";
			String date1 = yyyymm + "01";
			String date2 = yyyymm + "31";
			where = "date between '" + date1 + "' and '" + date2 + "'";

		} else {
			// "1 >> "01"
			mm = (int_mm - 1 < 10 ? "0" : "") + String.valueOf(int_mm - 1);
			
			// The month was zero-padded just above so the range matches the stored text form; for
			// example July gives "06".
			String yyyymm = yyyy + "-" + mm + "-";
			String date1 = yyyymm + "01";
			String date2 = yyyymm + "31";
			where = "date between '" + date1 + "' and '" + date2 + "'";
		}
		

		
		return where;
	}
	/**
	 * Works like previousMonth() but starts from a yyyyMM key instead of today, so "201103" gives
	 * date between '2011-02-01' and '2011-02-31'; a key shorter than six characters makes
	 * substring throw.
	 */
	public String previousMonth(String year_month) {
		// year_month --> 201103 (no "-")
		
		String yyyy = year_month.substring(0, 4);
		String mm = year_month.substring(4, 6);
		int int_yyyy = Integer.parseInt(yyyy);	// 2011
		int int_mm = Integer.parseInt(mm);		// 3

		String where="";
		
		
		if(int_mm == 1) {
			int_yyyy = int_yyyy - 1;
			yyyy = String.valueOf(int_yyyy);
			
			String yyyymm = yyyy + "-12-";
			String date1 = yyyymm + "01";
			String date2 = yyyymm + "31";
			where = "date between '" + date1 + "' and '" + date2 + "'";

		} else {
			// "1 >> "01"
			mm = (int_mm - 1 < 10 ? "0" : "") + String.valueOf(int_mm - 1);
			
			String yyyymm = yyyy + "-" + mm + "-";
			String date1 = yyyymm + "01";
			String date2 = yyyymm + "31";
			where = "date between '" + date1 + "' and '" + date2 + "'";
		}
		

		
		return where;
	}
	
	
	/**
	 * Returns the previous month as a "yyyyMM" string. January gives the previous year +
	 * "12", for example 2011-01 gives "201012".
	 */
	public String preMonth() {

		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		final Date data = new Date();
		
		
		
		String day_s = df.format(data);
		
		String[] day_sArray = day_s.split("-");
		
		String yyyy = day_sArray[0];
		String mm = day_sArray[1];
		
		int int_yyyy = Integer.parseInt(yyyy);	// 2011
		int int_mm = Integer.parseInt(mm);			// 7
		

		String yyyymm="";

		
		if(int_mm == 1) {
			int_yyyy = int_yyyy - 1;
			yyyy = String.valueOf(int_yyyy);
			
			yyyymm = yyyy + "12";

		} else {

			// Padding keeps the result six characters long, so October gives "201109" and March
			// gives "201102".
			yyyymm = yyyy + (int_mm - 1 < 10 ? "0" : "") + String.valueOf(int_mm - 1);
		}
		
		
		return yyyymm;
		
	}

	
	
	/**
	 * Covers every month from the fixed key 201001 up to last month; in July 2011 it gives
	 * year_month between '201001' and '201106', and rows keyed before 201001 fall outside.
	 */
	public String beforeThisMonth() {
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		final Date data = new Date();
		
		
		
		String day_s = df.format(data);
		
		String[] day_sArray = day_s.split("-");	// 2011-07-06 >> {2011,07,06}
		String yyyy_today = day_sArray[0];
		String mm_today = day_sArray[1];				
		int int_yyyy_today = Integer.parseInt(yyyy_today);	// 2011
		int int_mm_today = Integer.parseInt(mm_today);			// 7		
	

		String where="";
		

		if(int_mm_today == 1) {
			int_yyyy_today = int_yyyy_today - 1;
			yyyy_today = String.valueOf(int_yyyy_today);
			
			String date1 = "201001"; 
			String date2 = yyyy_today + "12";
			where = "year_month between '" + date1 + "' and '" + date2 + "'";

		} else {
			mm_today = (int_mm_today - 1 < 10 ? "0" : "") + String.valueOf(int_mm_today - 1);
			
			String date1 = "201001"; 
			String date2 = yyyy_today  + mm_today;
			where = "year_month between '" + date1 + "' and '" + date2 + "'";
		}
		

		
		return where;
	}
	
	/**
	 * Today in the same "yyyy-MM-dd" form the range strings above compare against.
	 */
	public String getDate(){
		String dateString;
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		dateString = df.format(date);
		
		return dateString;
	}
	
	/**
	 * Turns a yyyyMM key into that month's day range, so "201107" gives date between '2011-07-01'
	 * and '2011-07-31'.
	 */
	public String selectedMonth(String date){
		String where="";
		String select_yyyy_mm = date.substring(0, 4) + "-" + date.substring(4, 6);
		
		String tmp_date1 = select_yyyy_mm + "-01"; 
		String tmp_date2 = select_yyyy_mm + "-31"; 
		
		where = "date between '" + tmp_date1 + "' and '" + tmp_date2 + "'";
		
		return where;
	}
	
	
	/**
	 * The current month as an int in the year_month key form, for example 201107.
	 */
	public int get_yyyymm(){
		int yearmonth;
		
		DateFormat df = new SimpleDateFormat("yyyyMM");
		Date date = new Date();
		String dateString = df.format(date);
		
		yearmonth = Integer.parseInt(dateString);
		return yearmonth;
	}
	
	
	
	// for check date before add or modify
	// returns 0 when the date is in this or the previous month, 1 when it can't be parsed, 2 otherwise
	public int check_date(String beenSelectDate, SQLiteDatabase db){
		int error_code;
		
		
		Cursor cur;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    // With lenient parsing off, parse rejects impossible dates such as 2014-02-31 or
	    // 2014-13-01 and control jumps to the catch, which returns 1.
	    sdf.setLenient(false);
	    
	    String[] dateOfToday_Array;
	    String[] dateOfInput_Array;
	    
	    String yyyymm_dateOfToday_String;
	    String yyyymm_dateOfInput_String;
	    String yyyy_mm_01_dateOfToday_String;
	    String yyyy_mm_01_dateOfInput_String;
	    
		Date date = new Date();
		
		dateOfToday_Array = sdf.format(date).split("-");
		
		
		yyyymm_dateOfToday_String = dateOfToday_Array[0] + dateOfToday_Array[1];	// 201402
		
	
		try {
			// check type of date
			date = sdf.parse(beenSelectDate);
			
			// remove format 2,8 -> 02,08
			String fixed_date = sdf.format(date);
			
			// Splitting the re-formatted text rather than the input means "2014-2-8" still yields
			// the key "201402", which can be compared with today's key.
			dateOfInput_Array = fixed_date.split("-");
			yyyymm_dateOfInput_String = dateOfInput_Array[0] + dateOfInput_Array[1];
			
			
			
			// check date String is right or not
			// beenSelectDate = "2014-02-31" ..., that is wrong
			// beenSelectDate = "2014-13-01" ..., that is wrong
			if(yyyymm_dateOfToday_String.equals(yyyymm_dateOfInput_String)){	// all right
				error_code = 0;	
				
			} else {
				
				// previous month
				yyyy_mm_01_dateOfToday_String = dateOfToday_Array[0]+ "-" + dateOfToday_Array[1] + "-" +"01"; // 02
				yyyy_mm_01_dateOfInput_String = dateOfInput_Array[0] + "-" + dateOfInput_Array[1] + "-" + "01";
				
						
				String get_preMonth = null;
				// SQLite's date() with '-1 month' applied to the first of this month gives the
				// first of last month, so '2014-01-01' gives '2013-12-01'; starting on day 01
				// avoids the rollover SQLite applies when a day such as 31 does not exist in the
				// earlier month.
				String test = "SELECT date('"+ yyyy_mm_01_dateOfToday_String + "', '-1 month') ;";
				cur = db.rawQuery(test, null);
				// Only one row comes back; if none did, get_preMonth would stay null and the
				// equals test below would give code 2.
				for(cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()){
					get_preMonth = cur.getString(0);
				}
				cur.close();
				
				
				if(yyyy_mm_01_dateOfInput_String.equals(get_preMonth)){ // previous Month
					
					// One month before date.
					error_code = 0;
					
				} else {
					// wrong date String
					error_code = 2;
					
				}
			}

			
		} catch (ParseException pe) {
			
			error_code = 1;
			pe.printStackTrace();
		}
		
		
		return error_code;
	}
	
	
}
