/*
 * Edits one stored expense and keeps the monthly totals in balance_tb in step with it. onCreate
 * fills the form from the Intent extras and keeps the entry's original month in yyyymm_memory.
 * spinner_category loads the expense categories and maps the chosen name to its id in
 * category_put. When the register menu item is chosen, register_new validates through check_input
 * and rewrites the expense_tb row. It then moves the old amount out of the original month's
 * expense total, adds the new amount to the new month's total, and recomputes the balance of each
 * later month. Saving and the back key both reopen View_money_out on a month and finish this
 * activity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Edit_note_out extends Activity {

	private SQLiteDatabase getDB;
	private ArrayAdapter<String> adapter;
	private EditText money_edit, memo_edit;
	/**
	 * category is the name passed in and only decides the initial spinner row. category_put is the
	 * id of the row currently selected, and it is what gets saved. money keeps the amount as it
	 * was before editing, so that value can be taken back out of its month's total.
	 */
	private String category = "", category_put = "", money = "", memo = "",
			date = "", id, category_id = "", getCategory, getMoney, getMemo,
			getTextDate;
	private DBHelper_Payment db;
	private DBHelper_Category_out db_category;
	private Cursor cur;

	private DBHelper_Balance db_balance;
	private EditText date_edit;
	private String selectedDay;
	private String selectedMonth;
	private String selectedYear;
	private Button dateButton;
	/**
	 * yyyymm_memory is the month of the entry before editing and yyyymm_textDate the month chosen
	 * at save time, both six digits with the year first and the month second.
	 */
	private String yyyymm_memory, yyyymm_textDate;
	static final int DATE_DIALOG_ID = 0;

	private final static int register_id = Menu.FIRST;
	private String TABLE_NAME = "expense_tb";
	private List<String> list_category = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_out);

		money_edit = (EditText) findViewById(R.id.money_edit);
		memo_edit = (EditText) findViewById(R.id.memo_edit);
		dateButton = (Button) findViewById(R.id.theDate);

		// All six extras are read without checks; date has to be in yyyy-mm-dd form, since it is
		// split on '-' and its three parts are read by index.
		Bundle bundle = this.getIntent().getExtras();
		category = bundle.getString("category");
		money = bundle.getString("cost");
		id = bundle.getString("id");
		memo = bundle.getString("memo");
		date = bundle.getString("date");
		category_id = bundle.getString("category_expense_id");

		money_edit.setText(money);
		memo_edit.setText(memo);
		dateButton.setText(date);

		String[] date_the = date.split("-");
		// Joining year and month gives the six-digit year_month key used in balance_tb, so a date
		// in July becomes its year followed by 07.
		yyyymm_memory = date_the[0] + date_the[1];
		selectedYear = date_the[0];
		selectedMonth = date_the[1];
		selectedDay = date_the[2];

		spinner_category();

		// operate about button date
		dateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

	}

	/**
	 * Fills the spinner with column 1 of each category row and preselects the row whose name
	 * equals the passed-in category; with no match count_result stays 0 and the first row is
	 * shown.
	 */
	public void spinner_category() {

		Spinner spinner_category = (Spinner) findViewById(R.id.category_spinner);

		db_category = new DBHelper_Category_out(this);
		SQLiteDatabase getDB = db_category.getWritableDatabase();
		cur = db_category.loadAll(getDB);
		cur.moveToFirst();
		int count = 0, count_result = 0;

		// With no category rows, showNoCategories offers a jump to the category list, and the
		// adapter below is still set, with an empty list.
		if (cur.getCount() == 0) {
			showNoCategories();

		} else {
			while (!cur.isAfterLast()) {

				list_category.add(cur.getString(1));
				// find the row of the current category
				if (category.equals(cur.getString(1))) {
					count_result = count;
				}
				count++;
				cur.moveToNext();
			}
		}

		// add the list which consists of categories to spinner
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_category);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_category.setAdapter(adapter);
		spinner_category.setSelection(count_result);

		// The cursor stays open until onDestroy because this listener scans it again on every
		// selection. The spinner also reports its initial selection, which fills category_put
		// before any save.
		spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Scans the whole cursor for the chosen name and takes column 0 as its id; if two
				// rows share a name, the last one scanned wins.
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

	// register the data
	public void register_new() {

		// Both database handles are opened before validation and are closed at the end whether or
		// not check_input passes.
		db = new DBHelper_Payment(this);
		getDB = db.getWritableDatabase();
		getMoney = money_edit.getText().toString();
		getMemo = memo_edit.getText().toString().trim();
		getTextDate = dateButton.getText().toString();

		db_balance = new DBHelper_Balance(this);
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();
		// check_input has already found a balance_tb row for the new month, so the updates for
		// that month below have a row to match.
		if (check_input(getMoney, getTextDate)) {

			// operate on balance_tb

			String[] date_textDate = getTextDate.split("-");
			yyyymm_textDate = date_textDate[0] + date_textDate[1];
			String where_textDate = "year_month =" + yyyymm_textDate;

			try {

				ContentValues values = new ContentValues();
				values.put("category_expense_id", category_put);
				values.put("expense", getMoney);
				values.put("memo", getMemo);
				values.put("date", getTextDate);
				// The row is chosen by the id from the extras, and every stored column takes its
				// value from the form as it is now.
				String where = "expense_id =" + id;
				getDB.update(TABLE_NAME, values, where, null);
			} catch (Exception e) {
			}

			// minus record on balance_tb
			int expense_total_1 = 0;
			// workDate starts at the original month and may be moved earlier below; the forward
			// recomputation of balances begins after it.
			String workDate = yyyymm_memory;
			String where_memoryDate = "year_month =" + yyyymm_memory;

			Cursor cur_balace_2 = get_balance_db.query("balance_tb",
					new String[] { "expense" }, where_memoryDate, null, null,
					null, null);

			cur_balace_2.moveToFirst();
			// Keeps the expense of the last matching row; if the original month has no row, the
			// total stays 0 and the update matches nothing.
			while (!cur_balace_2.isAfterLast()) {

				expense_total_1 = cur_balace_2.getInt(0);
				cur_balace_2.moveToNext();
			}
			cur_balace_2.close();

			// Subtracts the amount from the extras, not the edited one, so the original month
			// loses exactly what this entry used to add. With month and amount unchanged, this
			// subtraction and the addition below cancel out.
			expense_total_1 = expense_total_1 - Integer.parseInt(money);
			String sql_balance_1 = "update balance_tb set expense ="
					+ expense_total_1 + " where " + where_memoryDate + ";";

			try {

				get_balance_db.execSQL(sql_balance_1);

			} catch (Exception e) {

			}

			int expense_total_2 = 0;

			// add record on balance_tb
			// get record from balance_tb
			Cursor cur_balace_3 = get_balance_db.query("balance_tb",
					new String[] { "expense" }, where_textDate, null, null,
					null, null);

			cur_balace_3.moveToFirst();
			while (!cur_balace_3.isAfterLast()) {

				expense_total_2 = cur_balace_3.getInt(0);
				cur_balace_3.moveToNext();
			}
			cur_balace_3.close();

			// Adds the edited amount to the new month; moving an entry of 500 to the next month
			// takes 500 off the first month's expense and puts 500 on the second.
			expense_total_2 = expense_total_2 + Integer.parseInt(getMoney);

			String sql_balance_2 = "update balance_tb set expense ="
					+ expense_total_2 + " where " + where_textDate + ";";

			try {

				get_balance_db.execSQL(sql_balance_2);

			} catch (Exception e) {

			}

			// Recomputation starts from the earlier of the two months, because each month after a
			// changed expense total needs its balance redone.
			if (Integer.parseInt(yyyymm_textDate) <= Integer
					.parseInt(yyyymm_memory)) {
				workDate = yyyymm_textDate;
			}

			// sql for change date to next month day
			int i = 1;
			// Walks forward one month per step. Step i targets the month i months after workDate
			// and derives its balance from the month before it. The walk stops at the first month
			// with no balance_tb row.
			while (true) {

				String setDate = workDate.substring(0, 4) + "-"
						+ workDate.substring(4, 6) + "-01";
				// SQLite's date function does the month arithmetic, so adding one month to
				// December rolls over to January of the next year. For workDate yyyy03 and i = 1,
				// it returns yyyy-04-01, so yyyy04 is the month updated.
				String sql1 = "SELECT date('" + setDate + "', '+" + i
						+ " month') ;";
				String theMonth_1 = null;
				Cursor cur_balace_5 = get_balance_db.rawQuery(sql1, null);

				cur_balace_5.moveToFirst();
				while (!cur_balace_5.isAfterLast()) {

					theMonth_1 = cur_balace_5.getString(0);
					cur_balace_5.moveToNext();
				}
				cur_balace_5.close();

				String[] date_get1 = theMonth_1.split("-");
				String yyyymm_get1 = date_get1[0] + date_get1[1];

				// check if have record on balance_tb
				String where_workDate_1 = "year_month =" + yyyymm_get1;

				Cursor cur_balace_4 = get_balance_db.query("balance_tb",
						new String[] { "expense" }, where_workDate_1, null,
						null, null, null);

				int count_pre = 0;
				cur_balace_4.moveToFirst();
				while (!cur_balace_4.isAfterLast()) {

					count_pre = count_pre + 1;
					cur_balace_4.moveToNext();
				}
				cur_balace_4.close();

				// A missing month ends the walk, so months after a gap keep their balances.
				if (count_pre <= 0) {
					break;
				}

				// get pre month (income - expense) from record
				String theMonth_2 = null;

				int income_get = 0;
				int expense_get = 0;
				int balance_get = 0;
				int balance_update = 0;

				// get previous month date
				String sql2 = "SELECT date('" + setDate + "', '+" + (i - 1)
						+ " month') ;";

				// This asks for the date i - 1 months after workDate, the month just before the
				// target; for i = 1 that is workDate itself.
				Cursor cur_balace_6 = get_balance_db.rawQuery(sql2, null);

				cur_balace_6.moveToFirst();
				while (!cur_balace_6.isAfterLast()) {
					theMonth_2 = cur_balace_6.getString(0);
					cur_balace_6.moveToNext();
				}

				cur_balace_6.close();

				String[] date_get2 = theMonth_2.split("-");
				String yyyymm_get2 = date_get2[0] + date_get2[1];

				// check on the record of previous month
				String where_workDate_2 = "year_month =" + yyyymm_get2;
				Cursor cur_balace_7 = get_balance_db.query("balance_tb",
						new String[] { "income,expense,balance" },
						where_workDate_2, null, null, null, null);

				cur_balace_7.moveToFirst();
				while (!cur_balace_7.isAfterLast()) {
					income_get = cur_balace_7.getInt(0);
					expense_get = cur_balace_7.getInt(1);
					balance_get = cur_balace_7.getInt(2);

					cur_balace_7.moveToNext();
				}

				cur_balace_7.close();

				// Target balance = income - expense + balance of the previous month, so 3000
				// income, 1200 expense and 500 balance give 2300. The previous month was rewritten
				// on the step before, so one change carries through the whole chain.
				balance_update = income_get - expense_get + balance_get;

				// update present record
				try {

					String sql_balance_3 = "update balance_tb set balance ="
							+ balance_update + " where " + where_workDate_1
							+ ";";
					get_balance_db.execSQL(sql_balance_3);

				} catch (Exception e) {

				}

				i++;
			}

			Toast.makeText(this, getString(R.string.hadchange),
					Toast.LENGTH_SHORT).show();

			// The list reopens on the month the entry now belongs to.
			Bundle bundle = new Bundle();
			bundle.putString("month_edit", yyyymm_textDate);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, View_money_out.class);
			startActivity(intent);
			finish();
		}
		getDB.close();
		get_balance_db.close();
	}

	@Override
	protected void onDestroy() {
		// Closes the category cursor and helper that spinner_category leaves open for its
		// selection listener.
		cur.close();
		db_category.close();
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, register_id, 0, R.string.menu_register);

		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		// The register item saves through register_new; any other item goes to the default
		// handling.
		switch (item.getItemId()) {
		case register_id:
			register_new();
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}

		return result;
	}

	// operate on return key
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Back does not simply return: it starts View_money_out on the entry's original month and
		// finishes, dropping any unsaved edits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Bundle bundle = new Bundle();
			bundle.putString("month_edit", yyyymm_memory);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, View_money_out.class);
			startActivity(intent);
			finish();

		} else {

			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public void showNoCategories() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.message)
				.setMessage(R.string.error_03)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							// Confirming the dialog leaves this screen for View_category_in.
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(Edit_note_out.this,
										View_category_in.class);
								startActivity(intent);
								finish();
							}
						}).show();
	}

	public void showInvalidDate() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_04)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showEntryTooOld() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_08)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showNoBalanceMonth() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_06)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showAmountError() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_02)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Returns false after showing a dialog when Common.check_date returns 1 or 2, the amount is
	 * empty, or balance_tb has no row for the date's month.
	 */
	private boolean check_input(String money, String date) {

		boolean result = true;
		Common common = new Common();
		db_balance = new DBHelper_Balance(this);
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();

		// check_date runs a second time in the else-if, so a date whose first result is not 1 is
		// checked twice.
		if (common.check_date(date, get_balance_db) == 1) {
			showInvalidDate();
			result = false;
		} else if (common.check_date(date, get_balance_db) == 2) {
			showEntryTooOld();
			result = false;
		} else {

			// Only a whole number passes here, because register_new parses the amount with
			// Integer.parseInt after it has started writing.
			if (!money.matches(Common.AMOUNT)) {
				showAmountError();
				result = false;

			} else {
				// check if have record on balance_tb
				String[] dateStr = date.split("-");
				// Only existence matters here: any balance_tb row for the month lets the save go
				// ahead.
				String yyyymm = dateStr[0] + dateStr[1];
				String where = "year_month =" + yyyymm;

				Cursor cur = get_balance_db.query("balance_tb",
						new String[] { "balance_id" }, where, null, null, null,
						null);
				int count = cur.getCount();
				cur.close();

				if (count == 0) {
					showNoBalanceMonth();
					result = false;
				}
			}
		}
		// Closes the handle opened here; register_new opens its own from a new helper.
		get_balance_db.close();

		return result;
	}

	// the listener for the date picker dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// the function which change value of date after user click on the button
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			String strYear = String.valueOf(year);
			// monthOfYear counts from 0, so adding 1 gives the calendar month.
			String strMonthOfYear = String.valueOf(monthOfYear + 1);
			String strDayOfMonth = String.valueOf(dayOfMonth);

			// change format date data for insert into SQLite database
			if (strMonthOfYear.length() == 1) {
				strMonthOfYear = "0" + strMonthOfYear;
			}

			if (strDayOfMonth.length() == 1) {
				strDayOfMonth = "0" + strDayOfMonth;
			}

			dateButton.setText(new StringBuilder().append(strYear).append("-")
					.append(strMonthOfYear).append("-").append(strDayOfMonth));

		}
	};

	// set dialog when click on the date button
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case DATE_DIALOG_ID:
			// The picker opens on the entry's original date, with the month turned back into the
			// 0-based form DatePickerDialog takes; any other dialog id gets null.
			return new DatePickerDialog(this, mDateSetListener,
					Integer.valueOf(selectedYear).intValue(),
					Integer.valueOf(selectedMonth).intValue() - 1,
					Integer.valueOf(selectedDay).intValue());

		}

		return null;

	}

}
