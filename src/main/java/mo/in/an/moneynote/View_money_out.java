/*
 * Lists the expense entries of one month and shows their summed cost. The month comes from a
 * spinner of months found in balance_tb, up to the current month. The spinner's selection listener
 * sets strWhere and calls fillData, which reloads the rows into list and rebinds the ListView;
 * onCreate never loads the list itself. A long press copies that row into the selected* fields,
 * and the context menu actions (memo, edit, delete) work from those fields. Delete also lowers
 * that month's expense in balance_tb and rewrites the carried balance of each following month that
 * has a row.
 */
package mo.in.an.moneynote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View_money_out extends ListActivity {
	/**
	 * Row maps for the current month, in cursor order; a row's list position is its index here,
	 * which the long-click handler relies on.
	 */
	private List<Map<String, Object>> list;
	private DBHelper_Payment db;
	private DBHelper_Balance db_balance;
	private ArrayAdapter<String> adapter;
	private List<String> list_month = new ArrayList<String>();
	/**
	 * Spinner index to select at start; it stays null unless month_edit matches a listed month,
	 * and then spinner_month falls back to the newest month.
	 */
	private Integer set_yyyymm_default;
	/**
	 * Month filter passed to loadAll; it stays empty until the spinner's first selection sets it
	 * from Common.selectedMonth.
	 */
	private String strWhere = "";
	/**
	 * Month passed in the "month_edit" extra, or empty; it is cleared once matched, so it affects
	 * only the initial selection.
	 */
	private String month_edit = "";
	
	/**
	 * Keys shared by the row maps, the SimpleAdapter bindings and the Bundle handed to
	 * Edit_note_out, so the edit screen reads the same names.
	 */
	private String cost_list = "cost";
	private String date_list = "date";
	private String id_list = "id";
	private String memo_list = "memo";
	private String image_list = "image";
	private String category_list = "category";
	private String category_id_list = "category_expense_id";

	/**
	 * Snapshot of the last long-pressed row; the menu actions, check_date and doDelete all read
	 * these, so they must be set before any menu item runs.
	 */
	private String	selectedId 			= "";
    private String  selectedMoney   	= "";		
    private String  selectedDate  		= "";		
    private String  selectedCategory    = "";
    private String  selectedCategory_id = "";
    private String  selectedMemo     	= "";
    
	private TextView text_memo;
	/**
	 * Item ids for the row context menu, dispatched in onMenuItemSelected.
	 */
	private static final int edit_id = Menu.FIRST;
	private static final int delete_id = Menu.FIRST+1;
	private static final int return_id = Menu.FIRST+2;
	private static final int memo_id = Menu.FIRST+3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.view_money_out);	    
	    // getData must run first so spinner_month can preselect the month from the extra.
	    getData();
	    spinner_month();
	}
	
	private void fillData() {
		ListView view_all_note = (ListView) findViewById(android.R.id.list);
		TextView total_cost_put = (TextView) findViewById(R.id.total_out_put);
		
		db = new DBHelper_Payment(this);
		DBHelper_Category_out db_category = new DBHelper_Category_out(this);
		SQLiteDatabase getDB =  db.getWritableDatabase();
		
		Cursor cur1;
		
		// If loading fails, the category table is created and seeded, then the load is tried once
		// more.
		try {
			cur1 = db.loadAll(getDB, strWhere);
		} catch (Exception e) {
			// Creates category_expense_tb through its helper and inserts sixteen default category
			// names, each with display_order 1.
			db_category.onCreate(getDB);
			
			String[] category_out = {getString(R.string.meals),
					getString(R.string.commodity),
					getString(R.string.clothingCosts),
					getString(R.string.entertainmentExpenses),
					getString(R.string.communicationCosts),
					getString(R.string.transportationCosts),
					getString(R.string.rent),
					getString(R.string.medicalExpenses),
					getString(R.string.eductaionExpenses),
					getString(R.string.insurance),
					getString(R.string.waterFee),
					getString(R.string.electrical),
					getString(R.string.coalGasExpense),
					getString(R.string.taxRevenue),
					getString(R.string.spencialExpenditure),
					getString(R.string.others)};
			for (int i = 0 ; i < category_out.length ; i++) {
				ContentValues values = new ContentValues();
				values.put("category", category_out[i]);
				values.put("display_order", 1);
				getDB.insert("category_expense_tb", "category", values);
			} 
			
			cur1 = db.loadAll(getDB, strWhere);
		}
		
		cur1.moveToFirst();
		
		int total_cost = 0;
		list = new ArrayList<Map<String, Object>>();
			
		// Column order read here: 0 id, 1 category, 2 cost, 3 date, 4 memo, 5 category id.
		while (!cur1.isAfterLast()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(date_list, cur1.getString(3));
			map.put(category_list, cur1.getString(1));
			map.put(cost_list, cur1.getString(2));
			map.put(id_list, cur1.getString(0));
			map.put(memo_list, cur1.getString(4));
			map.put(category_id_list, cur1.getString(5));
			// Rows with a memo get the note icon, and rows without one get the plain file icon.
			if (!cur1.getString(4).equals("")) {
	    		map.put(image_list, R.drawable.text_file_ari);
	    	} else if (cur1.getString(4).equals("")) {
	    		map.put(image_list, R.drawable.file);
	    	}
			
			list.add(map);				
			// The total sums column 2 as an int, while the map keeps its string form for display
			// and editing.
			total_cost += cur1.getInt(2);
			
			cur1.moveToNext();
		}
		// Cursor and database are closed before binding, since every row is already copied into
		// maps.
		cur1.close();
		getDB.close();
		
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_note, 
				new String[]{date_list, category_list, cost_list, image_list}, new int[]{R.id.date, R.id.category, R.id.money, R.id.image_file});
		
		view_all_note.setAdapter(adapter);
		total_cost_put.setText(String.valueOf(total_cost));

		// A long press records the row before the context menu opens; returning false leaves the
		// event unconsumed so the menu still appears.
		view_all_note.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> listview, View view,int position, long id) {
							
				selectedId = "";
            	selectedMoney = "";
            	selectedDate = "";
            	selectedCategory = "";
            	selectedCategory_id = "";
            	selectedMemo = "";
            	
            	// SimpleAdapter uses the position as the item id, so id indexes list directly.
            	selectedId 			= (String) 	(list.get((int) id).get(id_list));
            	selectedMoney 		= (String) 	(list.get((int) id).get(cost_list));
            	selectedDate  		= (String) 	(list.get((int) id).get(date_list));
            	selectedCategory 	= (String) 	(list.get((int) id).get(category_list));
            	selectedCategory_id = (String) 	(list.get((int) id).get(category_id_list));
            	selectedMemo 		= (String) 	(list.get((int) id).get(memo_list));
				
	            return false;
			}
		});
		
		// Menu order is memo, edit, delete, cancel; each action reads the selected* fields set by
		// the long press.
		view_all_note.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
			{	
				contextmenu.setHeaderTitle(R.string.sub_menu);//title
				contextmenu.add(0, memo_id, 0, R.string.menu_memo);//add item
				contextmenu.add(0, edit_id, 0, R.string.menu_edit);//add item
				contextmenu.add(0, delete_id, 0, R.string.menu_delete);//add item
				contextmenu.add(0, return_id, 0, R.string.cancel);//add
			}
	    });    
	}   
	
	/**
	 * Reads the "month_edit" extra; with no extras the exception is swallowed and month_edit stays
	 * empty.
	 */
	public void getData() {
		try {
			month_edit = getIntent().getExtras().getString("month_edit");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fills the month spinner from balance_tb rows whose year_month is not after the current
	 * yyyyMM, oldest first, and preselects one month.
	 */
	public void spinner_month() {

		DateFormat monthFormat = new SimpleDateFormat("yyyyMM");            
	    java.util.Date date_spinner = new java.util.Date();            
	    String strDate_spinner = monthFormat.format(date_spinner);
	    
		db = new DBHelper_Payment(this);
		SQLiteDatabase getDB =  db.getWritableDatabase();
		
		String sql_getYearMonth = "SELECT year_month from balance_tb where year_month" +
				" <='"+strDate_spinner+"' order by year_month ;";
    	Cursor cur_getYearMonth = getDB.rawQuery(sql_getYearMonth, null);
    	cur_getYearMonth.moveToFirst();
    	
    	int countRow = cur_getYearMonth.getCount();
    	
    	// With no month_edit every month is simply added; otherwise the matching month's index is
    	// remembered, e.g. months 202301, 202302, 202303 with month_edit "202302" give index 1.
    	if (month_edit.equals("")) {
    		while (!cur_getYearMonth.isAfterLast()) {
    			list_month.add(cur_getYearMonth.getString(0));
    			cur_getYearMonth.moveToNext();
    		}
    	} else {
    		int i = 0;
    		while (!cur_getYearMonth.isAfterLast()) {
    			list_month.add(cur_getYearMonth.getString(0));
    			if (month_edit.equals(cur_getYearMonth.getString(0))) {
    				set_yyyymm_default = i;
    				month_edit = "";
    			} 
    			i++;
    			cur_getYearMonth.moveToNext();
    		}
    	}
    	cur_getYearMonth.close();
    	getDB.close();
    	
    	// With no match, or no month_edit, the newest month is selected, at index countRow-1.
    	if (set_yyyymm_default == null) {
			set_yyyymm_default = countRow-1;
		}
  
        Spinner spinner_month = (Spinner)findViewById(R.id.month_spinner);
        adapter = new ArrayAdapter<String>(this,    android.R.layout.simple_spinner_item,    list_month);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(adapter);
        spinner_month.setSelection(set_yyyymm_default);
         
        // Every selection, including the initial one, rebuilds the month filter and reloads the
        // list.
        spinner_month.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Common common = new Common();
				strWhere = common.selectedMonth(adapter.getItem(position));
				fillData();
				
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE); 
			}
        });
        
        // Touch and focus only force the spinner visible; returning false lets the spinner handle
        // the touch normally.
        spinner_month.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);    
				return false;
			}
		});
        
        spinner_month.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE); 
				
			}
		});
	}
	
	@Override
	// context listener
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Edit and delete run only when check_date accepts the entry's month; memo is always
    	// shown, and cancel only closes the menu.
    	switch (item.getItemId()) {
        case edit_id:
        	if (check_date()) {
        		doEdit();
			}
            return true;
            
        case delete_id:
        	if (check_date()) {
        		confirmDelete();
			}
            return true;
         
        case memo_id:
        	showMemo();
            return true;
            
        case return_id:
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Reloads the list with the current strWhere after any returned result.
	    fillData();
	}
    
	/**
	 * Deletes the selected entry, then repairs balance_tb for its month and for the months after
	 * it.
	 */
	public void doDelete() {
		
		db = new DBHelper_Payment(this);
		SQLiteDatabase getDB =  db.getWritableDatabase();		
		db.deleteNote(getDB, selectedId);
		getDB.close();
				
		// selectedDate is split as yyyy-MM-dd; e.g. "2023-03-15" gives year_month 202303.
		String[] dateStr = selectedDate.split("-");				
		String yyyymm_selected = dateStr[0]+dateStr[1];
		String where = "year_month ="+yyyymm_selected;	
				
		int expense 	= 0;
		db_balance = new DBHelper_Balance(this);
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();			
		Cursor cur = get_balance_db.query("balance_tb", new String[]{"expense"}, where, 
				null,null, null,null);     			
		cur.moveToFirst(); 
		// If several rows match, the last one's expense is kept; with none, expense stays 0.
		while (!cur.isAfterLast()) {	 
			expense = cur.getInt(0);    
			cur.moveToNext();
		}
		cur.close();
				
		// Subtracts the deleted cost from the month's expense, e.g. 2000 - 500 stores 1500.
		int expense_update = expense-Integer.parseInt(selectedMoney);	
		String sql_balance = "update balance_tb set expense ="+expense_update+" where "+where+";";
		get_balance_db.execSQL(sql_balance);
		
		
		// Walks forward one month at a time: i=1 is the month after the entry, i=2 the one after
		// that, and the walk stops at the first month with no balance_tb row.
		int i = 1;
		while (true) { 
		    String setDate      = dateStr[0]+"-"+dateStr[1]+"-01";
		    // SQLite's date() does the month arithmetic from the first of the entry's month, so
		    // year changes are handled, e.g. 2023-12-01 plus 1 month gives 2024-01-01.
		    String sql1 		= "SELECT date('"+setDate+"', '+"+i+" month') ;" ;
		    String theMonth_1   = null;

		    Cursor cur_balace_5 = get_balance_db.rawQuery(sql1, null);
		    cur_balace_5.moveToFirst();
		    while (!cur_balace_5.isAfterLast()) {
		        theMonth_1 = cur_balace_5.getString(0);
		        cur_balace_5.moveToNext();
		    }
		    cur_balace_5.close();		    
		
		    String[] date_get1 = theMonth_1.split("-");
			String yyyymm_get1 = date_get1[0]+date_get1[1];
			String where_workDate_1 = "year_month ="+yyyymm_get1; 			

		    Cursor cur_balace_4 = get_balance_db.query
					("balance_tb", new String[]{"income"}, where_workDate_1, 
							null,null, null,null); 
		    int count_pre = 0;
		    cur_balace_4.moveToFirst();
		    while (!cur_balace_4.isAfterLast()) {
		    	count_pre++;
		        cur_balace_4.moveToNext();
		    }
		    cur_balace_4.close();
		    
		    // Month i exists, so its balance becomes month i-1's income minus expense plus
		    // balance; e.g. March income 3000, expense 1500, balance 200 give an April balance of
		    // 1700. Each step reads the month just updated, so the change carries into every later
		    // month.
		    if (count_pre > 0) {
						
		        String theMonth_2   = null;
				int income_get 		= 0;
				int expense_get 	= 0;
				int balance_get 	= 0;
			
		        String sql2 		= "SELECT date('"+setDate+"', '+"+(i-1)+" month') ;" ;

		        Cursor cur_balace_6 = get_balance_db.rawQuery(sql2, null);
		        cur_balace_6.moveToFirst();
		        while (!cur_balace_6.isAfterLast()) {
		            theMonth_2 = cur_balace_6.getString(0);
		            cur_balace_6.moveToNext();
		        }
		        cur_balace_6.close();
		            
		        String[] date_get2 = theMonth_2.split("-");
				String yyyymm_get2 = date_get2[0]+date_get2[1];
				String where_workDate_2 = "year_month ="+yyyymm_get2; 

						    	
				Cursor cur_balace_7 = get_balance_db.query
						("balance_tb", new String[]{"income,expense,balance"}, 
								where_workDate_2, null,null, null,null);
				cur_balace_7.moveToFirst();
		        	  
				while (!cur_balace_7.isAfterLast()) {        		  
					income_get 	= cur_balace_7.getInt(0); 
					expense_get = cur_balace_7.getInt(1);       		
					balance_get = cur_balace_7.getInt(2);     
					cur_balace_7.moveToNext();	
				}
				cur_balace_7.close();
		            					
				int balance_update = income_get-expense_get+balance_get;
				
				// A failed update is ignored and the walk goes on.
				try {
					String sql_balance_3 = 
							"update balance_tb set balance ="+balance_update+" where "+where_workDate_1+";";
					get_balance_db.execSQL(sql_balance_3); 
				} catch (Exception e) {
				}				
		    } else {
		    	// The toast is shown once, when the walk reaches a month with no row, and ends the
		    	// loop.
		    	Toast.makeText(View_money_out.this, getString(R.string.haddelete), Toast.LENGTH_SHORT).show();
		    	break;
		    }
			i++;
		}		
    	get_balance_db.close();
    	// Reloads so the removed row and the new total appear.
    	fillData();
	}
	
	/**
	 * Opens Edit_note_out with the selected row's fields under the same keys as the row maps, then
	 * closes this screen.
	 */
	public void doEdit() {
		Intent intent_edit = new Intent();     	
		intent_edit.setClass(View_money_out.this, Edit_note_out.class);     	
		Bundle bundle = new Bundle();     	
		bundle.putString(cost_list, 		selectedMoney);
		bundle.putString(category_list, selectedCategory);
		bundle.putString(id_list, 		selectedId);
		bundle.putString(memo_list, 	selectedMemo);
		bundle.putString(date_list, 	selectedDate);
		bundle.putString(category_id_list, selectedCategory_id);
		intent_edit.putExtras(bundle);         	
		startActivity(intent_edit);  
		finish();
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back closes this screen directly.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
    	}
	   	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Returns true when the selected entry falls in the current month or the month just before it;
	 * otherwise it shows the error_08 dialog and returns false. E.g. on 2024-01-10, entries from
	 * 202401 or 202312 pass, while 202311 is refused.
	 */
	public boolean check_date() {
		boolean flag = true;
		 
		String[] dateStr_1 = selectedDate.split("-");
		String yyyymm_selected = dateStr_1[0]+dateStr_1[1];
		
		DateFormat input = new SimpleDateFormat("yyyy-MM-dd"); 
        java.util.Date today = new java.util.Date(); 
        String[] dateStr_2 = input.format(today).split("-");
        String yyyymm_today = dateStr_2[0]+dateStr_2[1];
        
        if (!yyyymm_selected.equals(yyyymm_today)) {
        	
        	String setDate = dateStr_2[0]+"-"+dateStr_2[1]+"-"+"01";
    		// The previous month comes from SQLite date() on the first of this month, so January
    		// maps to December of the year before.
    		String sql1 = "SELECT date('"+setDate+"', '-1 month') ;" ;
    		String theMonth_1   = null;
    		    
    		db_balance = new DBHelper_Balance(this);
    		SQLiteDatabase balance_db = db_balance.getWritableDatabase();
    		    
    		Cursor cur_balace = balance_db.rawQuery(sql1, null);
    		cur_balace.moveToFirst();
    		while (!cur_balace.isAfterLast()) {	 
        		theMonth_1 = cur_balace.getString(0);        
        		cur_balace.moveToNext();
    		}
    		    
    		cur_balace.close();
    		balance_db.close();
    		
    		String[] dateStr_3 = theMonth_1.split("-");
    		String yyyymm_pre = dateStr_3[0]+dateStr_3[1];
        	
        	if (!yyyymm_selected.equals(yyyymm_pre)) {
        		showEntryTooOld();
        		flag = false;
        	}
        }
        
        
        return flag;
		
	}
	
	public void showNoEntryChosen() {		
		 new AlertDialog.Builder(this)
         .setTitle(R.string.message)
         .setMessage(R.string.error_07)
         .setPositiveButton(R.string.ok, null)
         .show();		
	
	}
	
	/**
	 * Asks for confirmation; only the positive button calls doDelete, and cancel just dismisses
	 * the dialog.
	 */
	public void confirmDelete() {		
		String delete4 = getString(R.string.delete4);			
		new AlertDialog.Builder(this)
        .setTitle(R.string.make_sure)
        .setMessage(delete4)
        .setPositiveButton(R.string.sure, 
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDelete();	
					}
				})
		.setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() {  			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
	        		}
        		})
        .show();	
	
	}
	
	/**
	 * Shows the selected memo in large black-on-white text inside a dialog; text_memo is rebuilt
	 * on each call.
	 */
	public void showMemo() {
		
		text_memo = new TextView(this);
		text_memo.setText(selectedMemo);
		text_memo.setTextSize(24);
		text_memo.setBackgroundColor(Color.WHITE);
		text_memo.setTextColor(Color.BLACK);
	       
		new AlertDialog.Builder(this)
        .setTitle(R.string.memoInput)
        .setView(text_memo)
        .setPositiveButton(R.string.ok, null)
        .show();	
	}
	
	/**
	 * Shown by check_date when an entry lies outside the current and previous month.
	 */
	public void showEntryTooOld() {		
		 new AlertDialog.Builder(this)
	         .setTitle(R.string.message)
	         .setMessage(R.string.error_08)
	         .setPositiveButton(R.string.ok, null)
	         .show();		
	}
}
