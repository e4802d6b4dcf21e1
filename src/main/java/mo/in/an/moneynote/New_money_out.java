/*
 * Screen for recording one expense. It loads expense categories into a spinner, seeding a default
 * list if loading throws, and shows the date as "yyyy-MM-dd" text on a button that opens a date
 * picker. Saving starts from the menu item: check_input runs first, then addData inserts the
 * expense, adds the amount to that month's expense in balance_tb, and carries the balance forward
 * through each following month that has a row. The spinner listener reads the shared cursor `cur`
 * to store the chosen category's id in category_put, so the cursor stays open until onDestroy.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class New_money_out extends Activity {

	/**
	 * Id of the single options-menu item; onMenuItemSelected matches on it to start a save.
	 */
	private static final int register_id = Menu.FIRST;
	
	private RadioGroup rgroup;
	private ArrayAdapter<String> adapter;
	/**
	 * Category cursor opened in spinner_category and closed in onDestroy; onItemSelected rewinds
	 * and rescans it on every selection.
	 */
	private Cursor cur;

	private EditText edit_money;
	private EditText memo_out;
	private Button dateButton;	
	/**
	 * Helper for the expense table; addData opens it for writing and closes it after the save.
	 */
	private DBHelper_Payment db;
	private DBHelper_Balance db_balance;
	/**
	 * Zero-padded parts of today's date set by dateIni; only onCreateDialog reads them, to seed
	 * the picker, and onDateSet does not change them.
	 */
	private String selectedYear;
	private String selectedMonth;
	private String selectedDay;
	private Intent intent = new Intent();
	/**
	 * Table that addData inserts expense rows into.
	 */
	private String TABLE_NAME = "expense_tb";
	private DBHelper_Category_out db_category;

	/**
	 * 选择的记录
	 */
	private String money = "";
	private String category = "";
	/**
	 * Id (column 0) of the selected category, set by the spinner listener; the empty string means
	 * nothing is chosen, and check_input rejects that.
	 */
	private String category_put ="";
	private String memo = "";
	private String date = "";
	private String getCategory;
	private int radio_button_id;
	private Common common = new Common();
	
	private int the_click_times = 1;

	private List<String> list_category = new ArrayList<String>();

	final static int DATE_DIALOG_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.new_money_out);

		edit_money = (EditText) findViewById(R.id.money_out_edit);
		memo_out = (EditText) findViewById(R.id.memo_out);
		// dateIni assigns dateButton, so it must run before the click listener is attached below.
		dateIni();
		spinner_category();
		db = new DBHelper_Payment(this);

		dateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
	}

	public void spinner_category() {
		Spinner spinner_category = (Spinner) findViewById(R.id.category_spinner);

		db_category = new DBHelper_Category_out(this);
		SQLiteDatabase getDB = db_category.getWritableDatabase();

		// When loadAll throws, onCreate is called on the helper and the sixteen default names are
		// inserted, each with display_order 1. The table is then loaded again.
		try{
			cur = db_category.loadAll(getDB);
		}catch (Exception e) {
			db_category.onCreate(getDB);
			String[] category = new String[] {
					this.getString(R.string.meals), 
					this.getString(R.string.commodity),
					this.getString(R.string.clothingCosts),
					this.getString(R.string.entertainmentExpenses), 
					this.getString(R.string.communicationCosts),
					this.getString(R.string.transportationCosts),
					this.getString(R.string.rent),
					this.getString(R.string.medicalExpenses), 
					this.getString(R.string.eductaionExpenses),
					this.getString(R.string.insurance), 
					this.getString(R.string.waterFee), 
					this.getString(R.string.electrical),
					this.getString(R.string.coalGasExpense), 
					this.getString(R.string.taxRevenue),
					this.getString(R.string.spencialExpenditure), 
					this.getString(R.string.others) };
			for(int i =0;i<category.length;i++){
				ContentValues values = new ContentValues();
				values.put("category", category[i]);
				values.put("display_order", 1);		
				getDB.insert("category_expense_tb", "category", values);
			}
			cur = db_category.loadAll(getDB);
		}

		// Column 1 is the category name and column 0 its id, both here and in onItemSelected.
		cur.moveToFirst();
		int count_result =0;
		if (cur.getCount() == 0) {
			// An empty table opens a dialog whose button goes to View_category_out and closes this
			// screen.
			showNoCategories();
		} else {
			int count=0;
			while (!cur.isAfterLast()) {
				list_category.add(cur.getString(1));
				// category is still "" when onCreate runs, so count_result stays 0 and the first
				// entry is selected unless a row's name is "".
				if (category.equals(cur.getString(1))){
					count_result = count;
				}
				count++;
				cur.moveToNext();
			}
		}

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_category);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_category.setAdapter(adapter);
		spinner_category.setSelection(count_result);
		spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Maps the chosen name back to its id by scanning the whole cursor; if two rows
				// share a name, the last one's id wins.
				getCategory = adapter.getItem(arg2);
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					if (getCategory.equals(cur.getString(1))) {
						category_put = cur.getString(0);
					}
					cur.moveToNext();
				}
				arg0.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
		});

		spinner_category.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);
				return false;
			}
		});

		spinner_category.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the cursor that the spinner listener used, then the category helper.
		cur.close();
		db_category.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, register_id, Menu.NONE, R.string.menu_register);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case register_id:
			// A save happens only when validation passes; the event counts as handled either way.
			if (check_input()) {
				addData();
			}
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void addData() {
		money = edit_money.getText().toString();
		category = category_put;
		memo = memo_out.getText().toString().trim();
		date = dateButton.getText().toString();

		SQLiteDatabase getDB = db.getWritableDatabase();
		// The button text "yyyy-MM-dd" splits into year and month, and these are joined into the
		// six-digit yyyymm key of balance_tb.
		String[] dateStr = date.split("-");
		String yyyy = dateStr[0];
		String mm = dateStr[1];
		String yyyymm = yyyy+mm;		

		// The key goes into the clause unquoted, so year_month is compared with a number.
		final String where = "year_month =" + yyyymm;

		int expense;

		db_balance = new DBHelper_Balance(this);
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();

		expense =0;
		Cursor cur = get_balance_db.query("balance_tb", new String[] {
				"income", "expense", "balance" }, where, null, null, null,
				null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			// After the loop expense holds the last matching row's value, or 0 if the month has no
			// row. check_input already confirmed that a row exists.
			expense = cur.getInt(1);
			cur.moveToNext();
		}
		cur.close();

		// check_input has made sure the amount is integer text.
		int expense_update = expense + Integer.parseInt(money);

		// If the insert throws, the balance update is skipped, and the rollover loop and the toast
		// still run.
		try{
			String sql = "insert into " + TABLE_NAME
					+ " (category_expense_id,expense,memo,date) values(?,?,?,?);";

			getDB.execSQL(sql, new Object[] { category, money, memo, date });

			String sql_balance = "update balance_tb set expense =" + expense_update
					+ " where " + where+";";
			get_balance_db.execSQL(sql_balance);
		}catch (Exception e) {
		}

		int i;
		// For i = 1, 2, … this computes the month i months after the entry's month. If balance_tb
		// has a row for it, its balance is set to income − expense + balance of month i−1. The
		// loop stops at the first month with no row. Example: the entry month has income 1000,
		// expense 620 and balance 200, so the next month's balance becomes 580. The month after
		// that is then computed from this stored 580.
		for(i=1;;i++){		
			String theMonth_1 =null;
			// Pinning the day to 01 keeps SQLite's '+N month' arithmetic from spilling past short
			// months.
			String setDate = dateStr[0]+"-"+dateStr[1]+"-01";
			String sql1 = "SELECT date('"+setDate+"', '+"+i+" month') ;";
			Cursor cur_balace_5 = get_balance_db.rawQuery(sql1, null);
			cur_balace_5.moveToFirst();
			while (!cur_balace_5.isAfterLast()) {
				theMonth_1 = cur_balace_5.getString(0);
				cur_balace_5.moveToNext();
			}
			cur_balace_5.close();		
			String[] date_get1 = theMonth_1.split("-");
			String yyyymm_get1 = date_get1[0]+date_get1[1];		
			String where_workDate_1 = "year_month =" + yyyymm_get1;	


			// Counts rows for month i; zero ends the loop.
			int count_pre = 0;		
			Cursor cur_balace_4 = get_balance_db.query("balance_tb", new String[] {"income" }, 
					where_workDate_1,null,null,null,null);
			cur_balace_4.moveToFirst();
			while (!cur_balace_4.isAfterLast()) {
				count_pre+=1;
				cur_balace_4.moveToNext();
			}
			cur_balace_4.close();

			if (count_pre>0){
				String theMonth_2 = null;
				// i−1 is 0 on the first pass, so the first carry-over reads the entry month, whose
				// expense was just raised.
				String sql2 = "SELECT date('"+setDate+"', '+"+(i-1)+" month') ;";
				int income_get = 0;
				int expense_get = 0;
				int balance_get = 0;
				Cursor cur_balace_6 = get_balance_db.rawQuery(sql2, null);
				cur_balace_6.moveToFirst();
				while (!cur_balace_6.isAfterLast()) {
					theMonth_2 = cur_balace_6.getString(0);
					cur_balace_6.moveToNext();
				}
				cur_balace_6.close();			

				String[] date_get2 = theMonth_2.split("-");
				String yyyymm_get2 = date_get2[0]+date_get2[1];		
				String where_workDate_2 = "year_month =" + yyyymm_get2;
				Cursor cur_balace_7 = get_balance_db.query("balance_tb", new String[] {
						"income,expense,balance" }, where_workDate_2,null,null,null,null);
				cur_balace_7.moveToFirst();
				while (!cur_balace_7.isAfterLast()) {
					income_get  = cur_balace_7.getInt(0);
					expense_get = cur_balace_7.getInt(1);
					balance_get = cur_balace_7.getInt(2);
					cur_balace_7.moveToNext();
				}
				cur_balace_7.close();			
				// The previous month's closing amount becomes this month's opening balance.
				int balance_update = income_get - expense_get+ balance_get;
				try{
					String sql_balance_3 = "update balance_tb set balance =" + balance_update
							+ " where " + where_workDate_1+";";
					get_balance_db.execSQL(sql_balance_3);
				}catch (Exception e){

				}
			}else{
				break;
			}
		}
		Toast.makeText(this, this.getString(R.string.hadadd),
				Toast.LENGTH_SHORT).show();

		// Both databases are closed before finish() returns to the previous screen.
		getDB.close();
		get_balance_db.close();
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves the screen without saving anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private boolean check_input() {
		boolean flag = true;
		money = edit_money.getText().toString();
		date = dateButton.getText().toString();

		db_balance = new DBHelper_Balance(this);
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();

		// Any nonzero code from check_date blocks the save with its own message. Codes 1 and 2
		// each show a different dialog.
		if (common.check_date(date, get_balance_db)==1){
			// check_date is called once for code 1 and, when that fails, again for code 2.
			showInvalidDate();
			flag = false;
		}else if (common.check_date(date, get_balance_db)==2){
			showDateOutOfRange();
			flag = false;
		}else if (!money.matches(Common.AMOUNT)) {
			showAmountError();
			flag = false;
		} else if (category_put.equals("")) {
			showNoCategoryChosen();
			flag = false;
		} else {
			// The entry's month must already have a balance_tb row, because addData only updates
			// rows and never inserts them. Without a row the save is blocked with a dialog.
			String[] dateStr = date.split("-");
			String yyyymm = dateStr[0]+dateStr[1];
			String where = "year_month =" + yyyymm;

			Cursor cur = get_balance_db.query("balance_tb", new String[] {
					"balance_id" }, where, null, null, null, null);	
			int count =cur.getCount();
			cur.close();
			if (count==0){
				showNoBalanceMonth();
				flag = false;
			}
		}
		// Closed here and opened again in addData.
		get_balance_db.close();

		return flag;
	}

	public void showNoCategoryChosen() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
		.setMessage(R.string.error_01)
		.setPositiveButton(R.string.ok, null).show();
	}

	public void showAmountError() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
		.setMessage(R.string.error_02)
		.setPositiveButton(R.string.ok, null).show();
	}

	public void showNoCategories() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
		.setMessage(R.string.error_03)
		.setPositiveButton(R.string.sure,// 确定    
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Switches to the category screen so categories can be added, then ends this
					// one.
					intent.setClass(New_money_out.this, View_category_out.class);
					startActivity(intent);
					finish();
				}
			})
			.show();	
	}

	public void showInvalidDate() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
		.setMessage(R.string.error_04)
		.setPositiveButton(R.string.ok, null).show();
	}

	public void showDateOutOfRange() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
		.setMessage(R.string.error_05)
		.setPositiveButton(R.string.ok, null).show();
	}

	public void showNoBalanceMonth() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
		.setMessage(R.string.error_06)
		.setPositiveButton(R.string.ok, null).show();
	}

	private void dateIni(){

		//get the current date and set the date on the button
		dateButton = (Button) findViewById(R.id.money_out_date);

		// Builds today's date for the button, using the same zero-padded format that onDateSet
		// writes.
		Calendar cal1 = java.util.Calendar.getInstance();
		selectedYear = String.valueOf(cal1.get(java.util.Calendar.YEAR));
		int month = cal1.get(java.util.Calendar.MONTH)+1;
		int date = cal1.get(java.util.Calendar.DAY_OF_MONTH);
		// Pads single digits, so month 3 becomes "03" and the year plus month always gives six
		// digits.
		if (String.valueOf(month).length()==1){
			selectedMonth =  '0'+String.valueOf(month);
		}else{
			selectedMonth =  String.valueOf(month);
		}
		if (String.valueOf(date).length()==1){
			selectedDay= '0'+ String.valueOf(date);
		}else{
			selectedDay=String.valueOf(date);
		}

		dateButton.setText(new StringBuilder().append(selectedYear).append("-")
				.append(selectedMonth).append("-").append(selectedDay));
	}

	//create the listener for when the date is set
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			//display the selected date
			String strYear=String.valueOf(year);
			// DatePicker months are zero-based, so 1 is added back, and a single digit is padded
			// as in dateIni.
			String strMonthOfYear=String.valueOf(monthOfYear+1);
			String strDayOfMonth=String.valueOf(dayOfMonth);
			if (strMonthOfYear.length()==1){
				strMonthOfYear = '0'+ strMonthOfYear;
			}

			if (strDayOfMonth.length()==1){
				strDayOfMonth = '0'+ strDayOfMonth;
			}

			dateButton.setText(new StringBuilder().append(strYear).append("-")
					.append(strMonthOfYear).append("-").append(strDayOfMonth));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:

			// The month is turned back to zero-based for the picker. The picker always opens on
			// the date set by dateIni, not the last one chosen.
			return new DatePickerDialog(this, mDateSetListener, 
					Integer.valueOf(selectedYear).intValue(), 
					Integer.valueOf(selectedMonth).intValue()-1, 
					Integer.valueOf(selectedDay).intValue());
		}
		// Any id other than DATE_DIALOG_ID has no dialog.
		return null;
	}
}
