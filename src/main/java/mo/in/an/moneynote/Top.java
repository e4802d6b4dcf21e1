/*
 * Start screen that opens the notes menu only after making sure balance_tb holds a row for every
 * month up to the current one. check_balance_tb reads the first and the latest row. With no rows
 * it seeds the current month at zero. If today falls before the first month it returns false, and
 * the button then shows an error dialog instead. If today is past the latest month it appends one
 * row per missing month, each carrying forward that latest month's closing balance. The options
 * menu offers a reset that, after confirmation, drops the tables through one connection that both
 * dialog buttons close.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Top extends Activity {

	/**
	 * Table name shared by every query and insert in check_balance_tb.
	 */
	private String table = "balance_tb";
	/**
	 * Stored as the income and expense of each seeded or filled-in month row, since those months
	 * have no entries yet.
	 */
	private String zero = "0";
	/**
	 * Id of the only options-menu item, matched again in onMenuItemSelected.
	 */
	private static final int reset_id = Menu.FIRST;// 初始化

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		ImageButton b1 = (ImageButton) findViewById(R.id.moneyNotes_button);
		TextView goUrl = (TextView) findViewById(R.id.goUrl);

		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// check_balance_tb may insert rows as a side effect; navigation happens only when
				// it reports the current month is not before the first recorded month.
				if (check_balance_tb()) {
					Intent myIntent = new Intent();
					myIntent.setClass(Top.this, Menu_view.class);
					startActivity(myIntent);
				} else {
					showDateOutOfRange();
				}
			}
		});

		goUrl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("http://author-blog.example/blog");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 監聽回退事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen directly; returning true marks the key as consumed so the
			// default handling does not run too.
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns false only when the current yyyyMM is earlier than the first row's month; in every
	 * other case it returns true after the table covers the current month.
	 */
	public Boolean check_balance_tb() {

		Boolean info = true;
		DBHelper_Balance db_balance = new DBHelper_Balance(this);
		SQLiteDatabase getDB = db_balance.getWritableDatabase();

		// 查詢 今天年份-月份 （系統日期）
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// 系統日期
		Date today = new Date();
		// 系統格式轉換
		String todayString = format.format(today);
		String[] dateStr = todayString.split("-");
		// Year and month digits are concatenated into one int, e.g. year Y and month 03 give
		// Y*100+3, so months order correctly as plain numbers.
		int Year_Month = Integer.parseInt(dateStr[0] + dateStr[1]);

		// 查詢 max(balance_id) 資料 , 並找出 (is after last)
		String where_max = "balance_id = (select MAX(balance_id) from " + table
				+ ")";

		// The projection is a single comma-separated string, which SQLite reads as four columns:
		// index 0 balance, 1 year_month, 2 income, 3 expense.
		Cursor cur_max = getDB.query(table, new String[] { "balance,year_month,income,expense" }, where_max, null,
				null, null, null, null);

		// Positioned here so getCount below and the later read loop both work from the first row.
		cur_max.moveToFirst();

		// 已經有資料
		if (cur_max.getCount() != 0) {

			int pureBalance = 0;

			// 查詢 min(balance_id) year_month 中最小值min_month
			String where_min = "balance_id = (select MIN(balance_id) from " + table
					+ ")";

			// The row with the lowest balance_id supplies the earliest month the notebook covers.
			Cursor cur_min = getDB.query(table, new String[] { "year_month" }, where_min, null, null, null,
					null, null);

			cur_min.moveToFirst();

			// Stays 0 if no row is read, so no current month can compare below it.
			int minMonth = 0;
			while (cur_min.isAfterLast() == false) {
				minMonth = cur_min.getInt(0);
				cur_min.moveToNext();
			}

			cur_min.close();

			// 若 year_month(查詢 今天年份-月份 （系統日期）) < minMonth(最小值)
			if (Year_Month < minMonth) {
				// The clock is before the first recorded month: nothing is inserted, and the
				// caller shows the out-of-range dialog.
				info = false;
				cur_max.close();
			} else {

				int maxMonth = 0;
				int income = 0;
				int expense = 0;
				int Balance = 0;

				while (cur_max.isAfterLast() == false) {

					maxMonth = cur_max.getInt(1);
					income = cur_max.getInt(2);
					expense = cur_max.getInt(3);
					Balance = cur_max.getInt(0);
					cur_max.moveToNext();
				}

				cur_max.close();

				pureBalance = income - expense;

				// Closing balance of the latest month is its carried-in balance plus its net, e.g.
				// balance 100, income 50, expense 30 gives 120; every gap row gets this same value
				// because gap months have no entries.
				int the_balance = pureBalance + Balance;

				// 取得max資料 year_month (非系統月份) 寫入 找空缺的月份
				// 目前年月 > maxMonth (balance) 中的最大值
				if (Year_Month > maxMonth) {
					// i counts months after maxMonth; each pass asks SQLite for the first day of
					// maxMonth plus i months, so a December month plus 1 correctly rolls into
					// January of the next year.
					int i = 1;

					do {

						// maxMonth must have exactly six digits (yyyyMM) for these substrings to
						// split it into year and month.
						String yyyy_mm_dd = String.valueOf(maxMonth).substring(
								0, 4)
								+ "-"
								+ String.valueOf(maxMonth).substring(4, 6)
								+ "-" + "01";

						String str_date1 = "SELECT date('" + yyyy_mm_dd
								+ "', '+" + i + " month') ;";

						// 找出 新的 date
						Cursor cur_date = getDB.rawQuery(str_date1, null);

						cur_date.moveToFirst();

						String yyyy_mm_dd_new = "";
						while (cur_date.isAfterLast() == false) {
							yyyy_mm_dd_new = cur_date.getString(0);
							cur_date.moveToNext();
						}

						cur_date.close();

						String[] str_newDate = yyyy_mm_dd_new.split("-");
						// Rebuilt as yyyyMM text so it can be stored and compared with Year_Month
						// below.
						String yyyy_mm_new = (str_newDate[0] + str_newDate[1]);

						// 寫入table
						ContentValues values = new ContentValues();
						values.put("income", zero);
						values.put("expense", zero);
						values.put("balance", the_balance);
						values.put("year_month", yyyy_mm_new);
						String ColumnHack = "income,expense,balance,year_month";
						getDB.insert(table, ColumnHack, values);

						// 判斷 if (maxMonth + i == Year_Month) => downhere
						// 若!= 新增year_month 繼續找空缺的 month
						if (String.valueOf(Year_Month).equals(yyyy_mm_new)) {
							break;
						} else {
							i++;
						}

					} while (true); // end do
				} // end if
			} // end if

		} else { // 如果沒有資料 ( 是否有資料 !=true )
			// Empty table: seed the current month with zero totals so later calls find both a
			// first and a last row.
			cur_max.close();

			ContentValues values = new ContentValues();
			values.put("income", zero);
			values.put("expense", zero);
			values.put("balance", zero);
			values.put("year_month", Year_Month);
			String ColumnHack = "income,expense,balance,year_month";
			getDB.insert(table, ColumnHack, values);

			// 建立其他 Table
			new DBHelper_Category_in(this);
			new DBHelper_Category_out(this);
			new DBHelper_Deposit(this);
			new DBHelper_Payment(this);

		} // end else 沒有資料
		// One close covers every branch, including the out-of-range branch, whose cursors were
		// already closed above.
		getDB.close();
		return info;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 新增menu項目
		super.onCreateOptionsMenu(menu);
		menu.add(0, reset_id, 0, R.string.menu_fomart);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		// 初始化
		case reset_id:

			// Nothing is dropped until the dialog's positive button is pressed.
			confirmReset();

			return true;

		}

		return super.onMenuItemSelected(featureId, item);
	}

	public void showDateOutOfRange() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_05)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void confirmReset() {
		// The connection is opened before the dialog is shown, so each button's listener is
		// responsible for closing it.
		DBHelper_Balance db_balance = new DBHelper_Balance(this);
		final SQLiteDatabase getDB = db_balance.getWritableDatabase();
		new AlertDialog.Builder(this)
				.setTitle(R.string.make_sure)
				.setMessage(R.string.formart)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Each drop sits in its own try block, so a missing table does not
								// stop the remaining drops.
								try {
									getDB.execSQL("drop table " + "balance_tb"
											+ ";");
								} catch (Exception e) {
									// 資料表不存在時忽略
								}

								try {
									getDB.execSQL("drop table "
											+ "category_income_tb" + ";");
								} catch (Exception e) {
									// 資料表不存在時忽略
								}

								try {
									getDB.execSQL("drop table "
											+ "category_expense_tb" + ";");
								} catch (Exception e) {
									// 資料表不存在時忽略
								}

								try {
									getDB.execSQL("drop table " + "income_tb"
											+ ";");
								} catch (Exception e) {
									// 資料表不存在時忽略
								}
								try {
									getDB.execSQL("drop table " + "expense_tb"
											+ ";");
								} catch (Exception e) {
									// 資料表不存在時忽略
								}

								try {
									getDB.execSQL("drop table " + "expense_tb"
											+ ";");
								} catch (Exception e) {
									// 資料表不存在時忽略
								}
								Toast.makeText(
										Top.this,
										getString(R.string.formart_over),
										Toast.LENGTH_LONG).show();
								// Closed only after every drop has been attempted and the toast
								// has been queued.
								getDB.close();

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// 取消按鈕
							public void onClick(DialogInterface dialog, int id) {
								// 取消動作
								dialog.cancel();
								// Cancel also closes the connection opened in confirmReset, since
								// nothing else would.
								getDB.close();

							}
						}).show();
	}
}
