/*
 * Shows a summary for a month picked from a spinner: the amount carried in, income, expense, the
 * month's net, and the closing balance. spinner_month lists the balance_tb months before the
 * current one, then two labelled entries, one for up to today and one for this month. Each
 * selection stores its label in selected and calls setBalance. For a stored month or this month,
 * setBalance reads that month's balance_tb row. For up to today, it sums income_tb and expense_tb
 * rows dated from the first of the month through today and takes only the carried-in balance from
 * balance_tb. The three total fields pass values between these steps.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class View_balance extends Activity {

	private DBHelper_Payment db_payment;
	private DBHelper_Deposit db_deposit;
	private DBHelper_Balance db_balance;
	/**
	 * Spinner entries: past yyyyMM values in ascending order, then the two labels; the adapter is
	 * backed by this list.
	 */
	private List<String> list_month = new ArrayList<String>();// 月份清單
	/**
	 * Holds the yyyyMM used in the most recent balance_tb lookup.
	 */
	private String yyyymm = "";
	/**
	 * Text of the current spinner item, written by the listener just before setBalance reads it.
	 */
	private String selected = "";
	private int income = 0;
	private int expense = 0;
	private int balance = 0;
	private ArrayAdapter<String> adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		spinner_month();
	}

	// 設置
	public void setBalance() {

		TextView previous_month_transfer = (TextView) findViewById(R.id.previous_month_transfer);
		TextView this_month_income = (TextView) findViewById(R.id.this_month_deposit);
		TextView this_month_expense = (TextView) findViewById(R.id.this_month_payment);
		TextView money_safe = (TextView) findViewById(R.id.money_safe_text);// 節餘
		TextView this_month_balance = (TextView) findViewById(R.id.balance);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date();// 系統日期
		String todayString = format.format(today);
		String[] dateStr = todayString.split("-");

		Resources res = getResources();
		String untilToday = res.getString(R.string.untilToday);
		String untilThisMonth = res.getString(R.string.untilThisMonth);
		// Cleared on each call, so a month with no row or no entries shows zeros rather than the
		// previous selection's figures.
		income = 0;
		expense = 0;
		balance = 0;

		// 月份是[查詢到今天的餘額]
		if (selected.equals(untilToday)) {

			int income_now = 0;
			int expense_now = 0;

			// The range runs from the first of the current month through today, inclusive under
			// BETWEEN; yyyy-MM-dd text sorts correctly as strings.
			String date1 = dateStr[0] + "-" + dateStr[1] + "-" + "01";
			String date2 = format.format(today);

			String where_now = "date between " + "'" + date1 + "'" + " and "
					+ "'" + date2 + "'";

			// 計算此段時間的總收入 花費
			db_deposit = new DBHelper_Deposit(this);
			SQLiteDatabase getDB1 = db_deposit.getWritableDatabase();

			Cursor cur1 = getDB1.query("income_tb", new String[] { "income" },
					where_now, null, null, null, null);

			cur1.moveToFirst();

			// 若有資料 0成立
			if (cur1.getCount() != 0) {

				while (cur1.isAfterLast() == false) {
					// Adds up every matching income row; with no rows the total stays 0.
					income_now = income_now + cur1.getInt(0);
					cur1.moveToNext();
				}
			} else {
				income_now = 0;
			}

			// 計算此段時間的總花費
			db_payment = new DBHelper_Payment(this);
			SQLiteDatabase getDB2 = db_payment.getWritableDatabase();

			Cursor cur2 = getDB2.query("expense_tb",
					new String[] { "expense" }, where_now, null, null, null,
					null);

			cur2.moveToFirst();

			// 若有資料 0成立
			if (cur2.getCount() != 0) {

				while (cur2.isAfterLast() == false) {
					expense_now = expense_now + cur2.getInt(0);
					cur2.moveToNext();
				}
			} else {
				expense_now = 0;
			}

			// The current month's balance_tb row supplies only the carried-in amount; its stored
			// income and expense are replaced by the live sums above.
			yyyymm = dateStr[0] + dateStr[1];
			String where = "year_month =" + yyyymm;

			// 上月結餘
			db_balance = new DBHelper_Balance(this);
			SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();
			Cursor cur = get_balance_db.query("balance_tb",
					new String[] { "balance" }, where, null, null, null, null);

			cur.moveToFirst();

			while (cur.isAfterLast() == false) {
				balance = cur.getInt(0);
				cur.moveToNext();
			}

			expense = expense_now;
			income = income_now;
			cur.close();

			cur1.close();
			cur2.close();

			getDB1.close();
			getDB2.close();

			get_balance_db.close();

		} else {

			// 月份是[查詢到本月的餘額]
			if (selected.equals(untilThisMonth)) {
				// This-month uses the stored totals of the current month's row; any other item is
				// already a yyyyMM value and is used as is.
				yyyymm = dateStr[0] + dateStr[1];
			} else {
				// 月份是一般時期
				yyyymm = selected;
			}

			// The value is unquoted, so year_month is compared as a number.
			String where = "year_month =" + yyyymm;

			db_balance = new DBHelper_Balance(this);
			SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();
			Cursor cur = get_balance_db.query("balance_tb", new String[] {
					"income", "expense", "balance" }, where, null, null, null,
					null);

			cur.moveToFirst();

			// If more than one row matches, the last one read sets the figures.
			while (cur.isAfterLast() == false) {
				income = cur.getInt(0);
				expense = cur.getInt(1);
				balance = cur.getInt(2);
				cur.moveToNext();
			}
			cur.close();
			get_balance_db.close();

		}

		// 本月結餘 = 收入 - 支出 + 上月結餘
		int theBalance = income - expense + balance;

		int this_month_safe = income - expense;

		previous_month_transfer.setText(String.valueOf(balance));
		this_month_income.setText(String.valueOf(income));
		this_month_expense.setText(String.valueOf(expense));
		money_safe.setText(String.valueOf(this_month_safe));
		this_month_balance.setText(String.valueOf(theBalance));

	}

	// spinner 查詢資料
	public void spinner_month() {

		Resources res = getResources();
		String untilToday = res.getString(R.string.untilToday);
		String untilThisMonth = res.getString(R.string.untilThisMonth);

		Spinner month = (Spinner) findViewById(R.id.month_spinner_balance);

		// 系統時間
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");

		// 系統日期
		Date today = new Date();
		String dateStr = format.format(today);

		db_balance = new DBHelper_Balance(this);
		SQLiteDatabase getDB = db_balance.getWritableDatabase();

		// Only months strictly before the current one are listed; the current month is reached
		// through the two labels appended afterwards.
		String sql_getYearMonth = "SELECT year_month from " + "balance_tb"
				+ " where year_month <" + dateStr + " order by year_month ;";

		Cursor cur_getYearMonth = getDB.rawQuery(sql_getYearMonth, null);
		// countRow equals the number of past months, which is also the index of the up-to-today
		// label added next.
		int countRow = cur_getYearMonth.getCount();
		cur_getYearMonth.moveToFirst();

		while (cur_getYearMonth.isAfterLast() == false) {
			list_month.add(cur_getYearMonth.getString(0));
			cur_getYearMonth.moveToNext();
		}
		cur_getYearMonth.close();
		getDB.close();

		list_month.add(untilToday);
		list_month.add(untilThisMonth);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_month);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		month.setAdapter(adapter);

		// Index countRow selects the up-to-today entry, e.g. with 3 past months it is item 3.
		month.setSelection(countRow);// 預設選取[查詢到今天的餘額]

		// Spinner事件監聽器
		AdapterView.OnItemSelectedListener spinnerMonth = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// 取得使用者選擇
				selected = adapter.getItem(arg2);

				// Recomputes and rewrites all five text views for the newly chosen item.
				setBalance();

				arg0.setVisibility(View.VISIBLE);// 有選到
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);// 沒選到

			}
		};
		// 加入Spinner中
		month.setOnItemSelectedListener(spinnerMonth);
		month.setOnTouchListener(new Spinner.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);// 觸碰
				// Returning false leaves the touch to the spinner, so it still opens its list.
				return false;
			}
		});
		month.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);// 焦點變更
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 監聽回退事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen; true stops the default handling.
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
