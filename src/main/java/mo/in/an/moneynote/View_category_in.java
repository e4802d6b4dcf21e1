/*
 * Lists income categories with a star rating and lets the user add, edit or delete one. onCreate
 * loads the rows. If loading throws, it creates the table, seeds four default categories and loads
 * again. Each row becomes a map of id, title and stars for the adapter. A long press copies the
 * pressed row's values into the selected fields, which the context-menu items then use. Edit
 * passes those values to another screen. Delete first counts income_tb entries that use the
 * category and removes it only when there are none, then reopens this screen.
 */
package mo.in.an.moneynote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View_category_in extends ListActivity {

	private Intent intent = new Intent();
	private DBHelper_Category_in db;
	/**
	 * One map per displayed row, keyed by id_list, category_list and order_list; list positions
	 * match the rows on screen.
	 */
	private List<Map<String, Object>> list;// 資料清單

	private String id_list = "id";
	private String category_list = "title";
	private String order_list = "r_order";

	/**
	 * Third column of each row, read as text and compared against "1" to "5".
	 */
	private String getOrder;// 取得的順序
	private String selectedId = "";
	private String selectedCategory = "";// 取得的類別
	private String selectedOrder = "";// 取得的順序

	/**
	 * The rank maps inversely: rank 5 shows one star and rank 1 shows five.
	 */
	private String frequency1 = "\u2606";// 星星 1顆
	private String frequency2 = "\u2606\u2606";// 星星 2顆
	private String frequency3 = "\u2606\u2606\u2606";// 星星 3顆
	private String frequency4 = "\u2606\u2606\u2606\u2606";// 星星 4顆
	private String frequency5 = "\u2606\u2606\u2606\u2606\u2606";// 星星 5顆

	private String TABLE_NAME = "category_income_tb";
	/**
	 * Passed as the nullColumnHack argument of insert.
	 */
	private String Column = "category";

	private static final int register_id = Menu.FIRST;// 新增
	private static final int delete_id = Menu.FIRST + 1;// 刪除
	private static final int return_id = Menu.FIRST + 2;// 返回
	private static final int update_id = Menu.FIRST + 3;// 更新

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_category_in);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		ListView viewAll = (ListView) findViewById(android.R.id.list);

		// check category_in_tb exist ?
		db = new DBHelper_Category_in(this);
		SQLiteDatabase getDB = db.getWritableDatabase();
		Cursor cur;
		try {
			// Any exception here is taken to mean the table does not exist yet.
			cur = db.loadAll(getDB);// try 資料是否存在?
		} catch (Exception e) {
			db.onCreate(getDB);// 未存在時 新增

			String[] category = new String[] { getString(R.string.wage),
					getString(R.string.bonus),
					getString(R.string.specialRevenue),
					getString(R.string.serviceRevenue), };

			for (int i = 0; i < category.length; i++) {
				ContentValues values = new ContentValues();
				values.put("category", category[i]);
				// Every default category is inserted with display_order 1.
				values.put("display_order", 1);
				getDB.insert(TABLE_NAME, Column, values);
			}

			cur = db.loadAll(getDB);// 取出東西
		}

		cur.moveToFirst();
		// Declared outside the loop, so a rank other than 1 to 5 keeps the previous row's stars,
		// or null on the first row.
		String stars = null;
		list = new ArrayList<Map<String, Object>>();

		while (cur.isAfterLast() == false) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Columns are read by position: 0 id, 1 name, 2 rank, following the order loadAll
			// returns.
			map.put(id_list, cur.getString(0));
			map.put(category_list, cur.getString(1));

			getOrder = cur.getString(2);
			if (getOrder.equals("5")) {
				stars = frequency1;
			} else if (getOrder.equals("4")) {
				stars = frequency2;
			} else if (getOrder.equals("3")) {
				stars = frequency3;
			} else if (getOrder.equals("2")) {
				stars = frequency4;
			} else if (getOrder.equals("1")) {
				stars = frequency5;
			}
			map.put(order_list, stars);
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		getDB.close();

		// Only the title and stars are bound to views; the id stays in the map for the long-press
		// lookup.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_category, new String[] { category_list,
						order_list }, new int[] { R.id.category_name,
						R.id.display_order });
		viewAll.setAdapter(adapter);

		// 長按清單的內容
		viewAll.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.sub_menu);// 設定出現的標題
				menu.add(0, update_id, 0, R.string.menu_edit);
				menu.add(0, delete_id, 0, R.string.menu_delete);
				menu.add(0, return_id, 0, R.string.cancel);
			}
		});
		// 長按了第幾個？取得參數id
		viewAll.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> listview, View v,
					int position, long id) {

				selectedId = "";
				selectedCategory = "";
				selectedOrder = "";

				// 取得現在點選的資料id_list
				selectedId = (String) list.get((int) id).get(id_list);
				selectedCategory = (String) list.get((int) id).get(
						category_list);

				// Stores the star string rather than the numeric rank, so the edit screen receives
				// stars.
				selectedOrder = (String) list.get((int) id).get(order_list);
				// Returning false lets the long press go on to open the context menu built above.
				return false;// 未消耗事件，繼續顯示選單
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 新增menu項目
		super.onCreateOptionsMenu(menu);
		menu.add(0, register_id, 0, R.string.menu_new);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		// 新增類別
		case register_id:
			intent.setClass(this, New_category_in.class);
			startActivity(intent);
			// This list finishes once the new-category screen starts.
			finish();
			return true;

		// 修改按鈕
		case update_id:
			// 子視窗修改: edit second
			Intent intent_edit = new Intent();
			intent_edit.setClass(this, Edit_category_in.class);

			Bundle bundle = new Bundle();
			bundle.putString("id", selectedId);
			bundle.putString("category", selectedCategory);
			bundle.putString("order", selectedOrder);

			intent_edit.putExtras(bundle);
			startActivity(intent_edit);
			// The bundle carries the values saved by the last long press; this screen then
			// finishes.
			finish();
			return true;

		// 刪除
		case delete_id:
			// 新增一個訊息視窗 show info
			confirmDelete();// 尚未刪除
			return true;

		}

		return super.onMenuItemSelected(featureId, item);
	}

	public void doDelete() {

		DBHelper_Deposit db_income = new DBHelper_Deposit(this);
		SQLiteDatabase getDB_income = db_income.getWritableDatabase();

		// Counts income entries whose category_income_id equals the selected id.
		String where = " " + "category_income_id" + " ="
				+ selectedId;
		Cursor cur1 = getDB_income.query("income_tb",
				new String[] { "income" }, where, null, null, null,
				null);

		cur1.moveToFirst();
		int count = 0;
		while (cur1.isAfterLast() == false) {
			count++;
			cur1.moveToNext();
		}

		cur1.close();
		getDB_income.close();

		// Deletes only when no income entry uses the category; otherwise an error dialog says it
		// is in use.
		if (count == 0) {
			db = new DBHelper_Category_in(this);
			SQLiteDatabase getDB = db.getWritableDatabase();
			db.deleteNote(getDB, selectedId);
			getDB.close();

			Toast.makeText(View_category_in.this,
					getString(R.string.haddelete), Toast.LENGTH_SHORT).show();

			// Starting this activity again and finishing the current one reloads the list from the
			// database.
			intent.setClass(this, View_category_in.class);
			startActivity(intent);
			finish();
		} else {
			showCategoryInUse();
		}
	}

	public void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.make_sure)
				.setMessage(R.string.delete4)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								doDelete();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// 取消按鈕
							public void onClick(DialogInterface dialog, int id) {
								// 取消動作
								dialog.cancel();

							}
						}).show();
	}

	public void showNoCategoryChosen() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_01)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showNoCategoryName() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_12)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showCategoryInUse() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_11)
				.setPositiveButton(R.string.ok, null).show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 監聽回退事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this list; true stops the default key handling.
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
