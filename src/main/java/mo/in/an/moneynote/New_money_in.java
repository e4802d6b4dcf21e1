/*
 * Records one income entry: an amount, memo and date under a category read from
 * category_income_tb. onCreate sets the date button to today's date and fills the category
 * spinner. The register menu item runs check_input, then addData. addData inserts the income row
 * and adds the amount to that month's income in balance_tb. It then walks forward month by month,
 * recomputing each later month's balance from the month before until a month has no row. The
 * dateButton text is the date source for both methods. The category cursor field stays open for
 * the spinner listener and is closed in onDestroy.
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

/*
 * 
 * 
 * method 的用途
 * 
 * spinner_category() 添加分類下列表單
 * addData() 返回存儲Sqlite資料庫的方法，計算預估戶口餘額
 * check_input() 檢查輸入資料的方法
 * 
 */

public class New_money_in extends Activity
{
	/**
	 * Passed to showDialog by the date button and matched in onCreateDialog to build the date
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	private static final int register_id = Menu.FIRST;
	
	public EditText editInput;
	
	private EditText edit_money, memo_in;// 声明金额输入方块,备忘录输入方块
	private String money = "";// 声明变数:獲得金額
	private String memo = "";// 声明变数:取得备忘录
	private String category = "";
	/**
	 * Holds column 0 of the selected category row, which addData stores as category_income_id. An
	 * empty value makes check_input reject the entry.
	 */
	private String category_put = "";
	private int the_click_times = 1;
	/**
	 * Today's date, zero-padded; it is the start value of the date picker.
	 */
	private String selectedYear, selectedMonth, selectedDay;// 声明月份、日期
	
	private RadioGroup rgroup;// Button group
	private int radio_button_id = 0;// 紀錄選擇之Button
	private Button dateButton;// 選擇日期按鈕
	private Intent intent = new Intent();
	
	private DBHelper_Deposit db;
	private String TABLE_NAME = "income_tb";
	
	private DBHelper_Balance db_balance;
	
	private DBHelper_Category_in db_category;
	
	private ArrayAdapter<String> adapter;
	
	private List<String> list_category = new ArrayList<String>();// 下拉清單
	
	private String getCategory;// 取得選擇的類別
	
	private Common common = new Common();
	
	private String date = "";// 聲明變數取得該日期
	
	/**
	 * Category rows kept open so the spinner listener can turn a chosen name back into its id.
	 */
	private Cursor cur = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 设定当输入时键盘状态为关闭
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.new_money_in);
		
		edit_money = (EditText) findViewById(R.id.money_in_edit);
		memo_in = (EditText) findViewById(R.id.memo_in);
		dateButton = (Button) findViewById(R.id.money_in_date);
		
		// 取得時間
		Calendar cal1 = Calendar.getInstance();
		
		selectedYear = String.valueOf(cal1.get(Calendar.YEAR));
		
		// Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
		int month = cal1.get(Calendar.MONTH) + 1;
		
		int date = cal1.get(Calendar.DAY_OF_MONTH);
		
		// Pads single digits, e.g. month 3 becomes "03", so the text is always yyyy-MM-dd and
		// split("-") later yields a two-digit month.
		if (String.valueOf(month).length() == 1)// 偵測月份位數
		{
			// 單位數則補0
			selectedMonth = "0" + String.valueOf(month);
			
		}
		else
		// 大於單位數則不變
		{
			selectedMonth = String.valueOf(month);
		}
		if (String.valueOf(date).length() == 1)// 偵測日期位數
		{
			// 單位數則補0
			selectedDay = "0" + String.valueOf(date);
		}
		else
		// 大於單位數則不變
		{
			selectedDay = String.valueOf(date);
		}
		// This text, not the selected fields, is what check_input and addData read as the entry's
		// date.
		dateButton.setText(selectedYear + "-" + selectedMonth + "-"
				+ selectedDay);
		
		spinner_category();
		
		db = new DBHelper_Deposit(this);
		
		dateButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(DATE_DIALOG_ID);// 秀出對話盒
			}
		});
	}
	
	public void spinner_category()
	{
		// 下拉清單:收入類別
		Spinner spinner_category = (Spinner) findViewById(R.id.category_spinner);
		
		db_category = new DBHelper_Category_in(this);
		
		SQLiteDatabase getDB = db_category.getWritableDatabase();
		
		// If loadAll throws, the table is created with onCreate and seeded with four default
		// categories, each with display_order 1. The cursor is reloaded after each insert, so
		// after the loop it holds all four rows.
		try
		{
			cur = db_category.loadAll(getDB);
		} catch (Exception e)
		{
			db_category.onCreate(getDB);
			String[] category = { getString(R.string.wage),
					getString(R.string.bonus),
					getString(R.string.specialRevenue),
					getString(R.string.serviceRevenue) };
			for (int i = 0; i < category.length; i++)
			{
				ContentValues values = new ContentValues();
				values.put("category", category[i]);
				values.put("display_order", 1);
				getDB.insert("category_income_tb", "category", values);
				if (cur != null) cur.close();
				cur = db_category.loadAll(getDB);
			}
		}
		
		cur.moveToFirst();
		
		int count = 0, count_result = 0;
		
		// With no categories the spinner stays empty and the dialog offers to open the category
		// screen.
		if (cur.getCount() == 0)
		{
			showNoCategories(); // 出提示視窗
		}
		else
		{
			while (cur.isAfterLast() == false)
			{
				
				list_category.add(cur.getString(1));
				
				// At this point category is still "", so count_result stays 0 unless a row's name
				// is empty; the first entry is selected.
				if (category.equals(cur.getString(1)))
				{
					count_result = count;
				}
				
				count++;
				cur.moveToNext();
			}
		}
		
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_category);
		
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner_category.setAdapter(adapter);
		
		spinner_category.setSelection(count_result);
		
		spinner_category
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id)
					{
						
						// Scans the cursor for the chosen name and takes that row's id. If names
						// repeat, the last matching row wins.
						getCategory = adapter.getItem(position);
						
						cur.moveToFirst();
						while (cur.isAfterLast() == false)
						{
							
							if (getCategory.equals(cur.getString(1)))
							{
								category_put = cur.getString(0);
							}
							cur.moveToNext();
						}
						parent.setVisibility(View.VISIBLE);
						
					}
					
					public void onNothingSelected(AdapterView<?> parent)
					{
						
						parent.setVisibility(View.VISIBLE);
						
					}
					
				});
		
		spinner_category.setOnTouchListener(new Spinner.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				v.setVisibility(View.VISIBLE);
				
				return false;
				
			}
			
		});
		
		spinner_category
				.setOnFocusChangeListener(new Spinner.OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						v.setVisibility(View.VISIBLE);
						
					}
					
				});
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the category cursor and helper that stayed open for the spinner listener.
		cur.close();
		db_category.close();
		super.onDestroy();
	}
	
	// 產生選項菜單
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu
				.add(Menu.NONE, register_id, Menu.NONE,
						R.string.menu_register);// 註冊按鈕
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		case register_id:
			
			// 判断check_input()方法的回传值
			if (check_input())
			{
				// 调用addData()方法储存资料
				addData();
			}
			// The event is consumed whether or not validation passes; on failure a dialog is
			// already showing.
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	// 按下返回按鈕事件(finish this screen)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 檢查欄位資料，判斷是否有收納入資料庫
	private boolean check_input()
	{
		// Checks run in a fixed order and the first failure shows its own dialog and stops: date,
		// amount format, category, then a balance_tb row for the month.
		boolean flag = true;
		money = edit_money.getText().toString();// 独取金额输入栏位资料
		
		date = dateButton.getText().toString();
		
		db_balance = new DBHelper_Balance(this);
		
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();
		
		// Result codes 1 and 2 from check_date each reject the date with their own dialog.
		if (common.check_date(date, get_balance_db) == 1)
		{
			showInvalidDate();
			flag = false;
		}
		else if (common.check_date(date, get_balance_db) == 2)
		{
			showDateOutOfRange();
			flag = false;
		}
		else if (!money.matches(Common.AMOUNT))
		{
			showAmountError();
			flag = false;
		}
		
		else if (category_put.equals(""))
		{
			showNoCategoryChosen();
			flag = false;
		}
		
		else
		{
			String[] dateStr = date.split("-");
			// Joining the year and month parts of "yyyy-MM-dd" gives "yyyyMM", the key used for
			// year_month.
			String yyyymm = dateStr[0] + dateStr[1];
			
			String where = "year_month =" + yyyymm;
			
			Cursor cur = get_balance_db.query("balance_tb",
					new String[] { "balance_id" }, where, null, null, null,
					null);
			
			int count = cur.getCount();
			
			cur.close();
			
			// addData updates this month's balance row, so a month without one is refused here.
			if (count == 0)
			{
				showNoBalanceMonth();
				flag = false;
			}
		}
		get_balance_db.close();
		
		return flag;
	}
	
	// 新增資料
	private void addData()
	{
		money = edit_money.getText().toString();// 独取金额输入栏位资料
		/*
		 * 声明各栏位变数
		 */
		date = dateButton.getText().toString();
		
		memo = memo_in.getText().toString().trim();
		
		category = category_put;
		
		SQLiteDatabase getDB = db.getWritableDatabase();
		
		String[] dateStr = date.split("-");
		
		// 解析现在修改日期的年与月
		String yyyy = dateStr[0];
		String mm = dateStr[1];
		
		String yyyymm_date = yyyy + mm;
		
		String where = "year_month =" + yyyymm_date;
		
		db_balance = new DBHelper_Balance(this);
		
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();
		
		Cursor cur = get_balance_db.query("balance_tb", new String[] { "income",
				"expense", "balance" }, where, null, null, null, null);
		
		cur.moveToFirst();
		
		// Takes income from the last matching row; it stays 0 if the month has no row.
		int income = 0, income_update = 0;
		
		while (cur.isAfterLast() == false)
		{
			
			income = cur.getInt(0);
			
			cur.moveToNext();
		}
		
		cur.close();
		
		// The amount must parse as an int, which check_input has made sure of.
		income_update = income + Integer.parseInt(money);
		
		try
		{
			// 以參數綁定寫入輸入資料
			String sql = "insert into " + TABLE_NAME + " "
					+ "(category_income_id,income,memo,date) "
					+ "values(?,?,?,?);";
			// 進入資料庫,存入資料
			getDB.execSQL(sql, new Object[] { category, money, memo, date });
			
			// Writes the new monthly total, e.g. stored income 500 plus an entry of 200 gives 700.
			String sql_balance = "update balance_tb set income =" + income_update
					+ " where " + where + ";";
			
			// 進入資料庫,存入資料
			get_balance_db.execSQL(sql_balance);
			
		} catch (Exception e)
		{
		}
		
		/*
		 * 获得balance所有资料，并且依照预计进账额与消费额计算下个月份
		 */
		
		int i = 1;
		
		do
		{
			// Anchoring on day 01 keeps SQLite's '+N month' from rolling over, as a day-31 date
			// plus one month would go past a 30-day month.
			String setDate = dateStr[0] + "-" + dateStr[1] + "-01";
			
			String sql1 = "SELECT date('" + setDate + "', '+" + i + " month') ;";
			
			String theMonth_1 = null;
			
			Cursor cur_balace_5 = get_balance_db.rawQuery(sql1, null);
			
			cur_balace_5.moveToFirst();
			while (cur_balace_5.isAfterLast() == false)
			{
				theMonth_1 = cur_balace_5.getString(0);
				cur_balace_5.moveToNext();
			}
			cur_balace_5.close();
			
			String[] date_get1 = theMonth_1.split("-");
			
			String yyyymm_get1 = date_get1[0] + date_get1[1];
			
			String where_workDate_1 = "year_month =" + yyyymm_get1;
			
			Cursor cur_balace_4 = get_balance_db.query("balance_tb",
					new String[] { "income" }, where_workDate_1, null, null,
					null, null);
			
			// 是否有以资料来判断是否有该欄位
			int count_pre = 0;
			
			cur_balace_4.moveToFirst();
			
			while (cur_balace_4.isAfterLast() == false)
			{
				
				count_pre++;
				cur_balace_4.moveToNext();
			}
			
			cur_balace_4.close();
			
			// A later month without a balance row ends the loop, so only existing consecutive
			// months are recomputed.
			if (count_pre > 0)
			{
				// 前一个月份的餘额取得
				String theMonth_2 = null;
				
				// 取得上個月份資訊
				int income_get = 0, expense_get = 0, balance_get = 0;
				
				// Offset i-1 is the month before; when i is 1 it is the entered month, whose
				// income was just updated.
				String sql2 = "SELECT date('" + setDate + "', '+" + (i - 1)
						+ " month') ;";
				
				Cursor cur_balace_6 = get_balance_db.rawQuery(sql2, null);
				cur_balace_6.moveToFirst();
				while (cur_balace_6.isAfterLast() == false)
				{
					theMonth_2 = cur_balace_6.getString(0);
					cur_balace_6.moveToNext();
				}
				cur_balace_6.close();
				
				String[] date_get2 = theMonth_2.split("-");
				
				String yyyymm_get2 = date_get2[0] + date_get2[1];
				
				String where_workDate_2 = "year_month =" + yyyymm_get2;
				
				Cursor cur_balace_7 = get_balance_db.query("balance_tb",
						new String[] { "income,expense,balance" },
						where_workDate_2, null, null, null, null);
				
				cur_balace_7.moveToFirst();
				
				while (cur_balace_7.isAfterLast() == false)
				{
					income_get = cur_balace_7.getInt(0);
					expense_get = cur_balace_7.getInt(1);
					balance_get = cur_balace_7.getInt(2);
					cur_balace_7.moveToNext();
				}
				
				cur_balace_7.close();
				
				// Carries the previous month forward, e.g. income 700, expense 300 and balance
				// 1000 give a balance of 1400 for the next month.
				int balance_update = income_get - expense_get + balance_get;
				
				// 更新下个月份的balance
				
				try
				{
					
					String sql_balance_3 = "update balance_tb set balance ="
							+ balance_update + " where " + where_workDate_1 + ";";
					
					// 更新資料
					get_balance_db.execSQL(sql_balance_3);
					
				} catch (Exception e)
				{
					
				}
			}
			else
			{
				// 表示已經沒有下一個月了
				break;
			}
			i++;
		} while (true);
		
		Toast.makeText(this, getString(R.string.hadadd), Toast.LENGTH_SHORT)
				.show();
		
		getDB.close();
		
		get_balance_db.close();
		
		// Closes this screen after the toast; unlike the category screen it opens no other screen.
		finish();
	}
	
	// 提出警告对话方块:类别为空
	public void showNoCategoryChosen()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_01).setPositiveButton(R.string.ok, null).show();
	}
	
	// 提出警告对话方块:金额为空
	public void showAmountError()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_02).setPositiveButton(R.string.ok, null).show();
	}
	
	// 提出警告对话方块:没有类别资料,转到类别画面
	public void showNoCategories()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_03).setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Sends the user to the income category screen and closes this one, since
						// no entry can be saved without a category.
						intent.setClass(New_money_in.this,
								View_category_in.class);
						// 启动intent指定的画面
						startActivity(intent);
						finish();
					}
					
				}).show();
	}
	
	// 提出警告对话方块:日期检查结果为1
	public void showInvalidDate()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_04).setPositiveButton(R.string.ok, null).show();
	}
	
	// 提出警告对话方块:日期检查结果为2
	public void showDateOutOfRange()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_05).setPositiveButton(R.string.ok, null).show();
	}
	
	// 提出警告对话方块:该月份没有余额资料
	public void showNoBalanceMonth()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_06).setPositiveButton(R.string.ok, null).show();
	}
	
	// 对话框中更改日期触发事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// monthOfYear counts from 0, so 1 is added. Month and day are padded to two digits to keep
		// the yyyy-MM-dd form that check_input and addData split.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			String strYear = String.valueOf(year);// 年
			String strMonthOfYear = String.valueOf(monthOfYear + 1);// 月
			String strDayOfMonth = String.valueOf(dayOfMonth);// 日
				
				if(strMonthOfYear.length()==1)
				{
				strMonthOfYear="0"+strMonthOfYear;
				}
				
				if(strDayOfMonth.length()==1)
				{
				strDayOfMonth="0"+strDayOfMonth;
				}
				
			dateButton.setText(strYear + "-" + strMonthOfYear + "-"
					+ strDayOfMonth);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)// 初始化對話方塊
	{
		Dialog dialog = null;
		
		switch (id)
		{
		case DATE_DIALOG_ID:
			// Opens at the date from onCreate. onDateSet only changes the button text, not
			// selectedYear, selectedMonth or selectedDay.
			dialog = new DatePickerDialog(this, mDateSetListener,
					Integer.valueOf(selectedYear), Integer
							.valueOf(selectedMonth) - 1, Integer
							.valueOf(selectedDay));
			break;
		}
		return dialog;
	}
	
}
