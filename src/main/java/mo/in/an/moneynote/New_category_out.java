/*
 * Lets the user add an expense category with a star-rated frequency. Choosing a spinner entry sets
 * a display order. The register menu item runs addData, which rejects an empty or already-used
 * name and otherwise inserts the name and order into category_expense_tb. After a successful
 * insert, and on the back key, the screen opens View_category_out and closes itself.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class New_category_out extends Activity
{
	/**
	 * Source of the category name; addData trims it before validating.
	 */
	private EditText category_out_input;// 支出類別
	private DBHelper_Category_out db;
	/**
	 * Table both searched for duplicate names and inserted into by addData.
	 */
	private String TABLE_NAME = "category_expense_tb";
	private ArrayAdapter<String> adapter;// 下啦清單介面卡
	private List<String> list_frequency = new ArrayList<String>();// 下啦清單
	/**
	 * Star strings shown in the spinner; their length is mapped to a display order in
	 * spinner_frequency.
	 */
	private String frequency1 = "☆", frequency2 = "☆☆", frequency3 = "☆☆☆",
			frequency4 = "☆☆☆☆", frequency5 = "☆☆☆☆☆";
	/**
	 * Display order written with the new category, as a string from "1" to "5".
	 */
	private String order;// 聲明order的用途
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_category_out);
		
		// 加入廣告自動初始化
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		
		category_out_input = (EditText) findViewById(R.id.category_out_new);
		
		spinner_frequency();
	}
	
	// 產生選項菜單
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu
				.add(Menu.NONE, Menu.FIRST, Menu.NONE,
						R.string.menu_register);// 註冊按鈕
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		case Menu.FIRST:
			// 調用註冊資料
			addData();
			break;
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Fills the spinner with five to one stars, top first, and maps each choice to order. More
	 * stars give a smaller number: "☆☆☆☆☆" gives "1" and "☆" gives "5".
	 */
	public void spinner_frequency()
	{
		final Spinner frequency_spinner = (Spinner) findViewById(R.id.frequency_spinner);
		
		// Added in descending order, so spinner position 0 is the five-star entry.
		list_frequency.add(frequency5);
		list_frequency.add(frequency4);
		list_frequency.add(frequency3);
		list_frequency.add(frequency2);
		list_frequency.add(frequency1);
		
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_frequency);
		
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		frequency_spinner.setAdapter(adapter);
		
		frequency_spinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id)
					{
						
						// Compares the chosen text rather than its position, so the mapping holds
						// even if the list order changes.
						String changeValue = adapter.getItem(position);
						
						if (changeValue.equals(frequency1))
						{
							order = "5";
						}
						else if (changeValue.equals(frequency2))
						{
							order = "4";
						}
						else if (changeValue.equals(frequency3))
						{
							order = "3";
						}
						else if (changeValue.equals(frequency4))
						{
							order = "2";
						}
						else if (changeValue.equals(frequency5))
						{
							order = "1";
						}
						
						parent.setVisibility(View.VISIBLE);
						
					}
					
					public void onNothingSelected(AdapterView<?> parent)
					{
						
						parent.setVisibility(View.VISIBLE);
						
					}
					
				});
		
		frequency_spinner.setOnTouchListener(new Spinner.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				v.setVisibility(View.VISIBLE);
				
				return false;
				
			}
			
		});
		
		frequency_spinner
				.setOnFocusChangeListener(new Spinner.OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						v.setVisibility(View.VISIBLE);
						
					}
					
				});
		
	}
	
	// 加入資料
	public void addData()
	{
		// 取得輸入的類別名稱
		String category = category_out_input.getText().toString().trim();
		
		// The name was trimmed above, so input of only spaces counts as empty.
		if (category.equals(""))
		{
			showNoCategoryName();
			// Clears any leftover spaces so the field is truly empty after the warning.
			category_out_input.setText("");
			
		}
		else
		{
			db = new DBHelper_Category_out(this);
			SQLiteDatabase getDB = db.getWritableDatabase();
			
			// The name is bound as a parameter, so the duplicate check is an exact match on the
			// stored category text.
			String where = "category = ?";
			
			Cursor cur = getDB.query(TABLE_NAME,
					new String[] { "category_expense_id" }, where,
					new String[] { category }, null, null, null);
			
			// Any matching row means the name is taken. Nothing is inserted and both the cursor
			// and the database are closed.
			if (cur.getCount() != 0)
			{
				showCategoryNameTaken();
				cur.close();
				getDB.close();
			}
			else
			{
				cur.close();
				ContentValues cv = new ContentValues();
				cv.put("category", category);
				// Stores the order last chosen in the spinner.
				cv.put("display_order", order);
				try
				{
					getDB.insert(TABLE_NAME, null, cv);
				} catch (Exception e)
				{
					
				}
				getDB.close();// 關閉資料庫
				
				Toast.makeText(this, getString(R.string.hadadd),
						Toast.LENGTH_SHORT).show();
				// 跳轉分類檢視畫面
				Intent intent = new Intent();
				intent.setClass(this, View_category_out.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	// 出提示視窗(分類輸入為空)
	public void showNoCategoryName()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_12).setPositiveButton(R.string.ok, null).show();
	}
	
	// 出提示視窗(已經有該分類)
	public void showCategoryNameTaken()
	{
		new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(
				R.string.error_20).setPositiveButton(R.string.ok, null).show();
	}
	
	// 按下返回按鈕事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns to the category list rather than only closing. Returning true stops the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 跳轉分類檢視畫面
			Intent intent = new Intent();
			intent.setClass(this, View_category_out.class);
			startActivity(intent);
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
