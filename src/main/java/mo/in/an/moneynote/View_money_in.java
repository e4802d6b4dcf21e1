/*
 * Shows one month's income entries in a list, with a month spinner and a context menu to view a
 * memo, edit an entry or delete it. onCreate reads an optional "month_edit" extra, then
 * spinner_month fills the spinner from balance_tb and picks a default month. Each month selection
 * sets strWhere and calls fillData, which reloads the rows and the total. A long click copies the
 * row's fields into the selected* fields, which the menu actions then read. Deleting lowers that
 * month's income in balance_tb and then recomputes the balance of each following month that has a
 * row.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View_money_in extends ListActivity {
	/**
	 * Menu item ids at distinct offsets from Menu.FIRST; onMenuItemSelected switches on these same
	 * values.
	 */
	private static final int edit_id = Menu.FIRST;
	private static final int delete_id = Menu.FIRST+1;
	private static final int return_id = Menu.FIRST+2;
	private static final int memo_id = Menu.FIRST+3;
	private DBHelper_Deposit db;
	private DBHelper_Balance db_balance;
	private TextView text_memo;
	private List<Map<String, Object>>list;
	/**
	 * These keys name the fields in each row map and are reused as Bundle keys for Edit_note_in,
	 * so a renamed key must match on both sides.
	 */
	private String cost_list="cost";
	private String date_list="date";
	private String id_list="id";
	private String memo_list="memo";
	private String image_list="image";
	private String category_list="category";
	private String category_id_list ="category_income_id";
    private List<String> list_month = new ArrayList<String>();
	/**
	 * Index in list_month to preselect; stays null unless month_edit matches a month, and is then
	 * set to the last index.
	 */
	private Integer set_yyyymm_default;
	/**
	 * Filter passed to loadAll, built by Common.selectedMonth from the chosen yyyyMM item; empty
	 * until a month is selected.
	 */
	private String strWhere = "";
	private String month_edit="";
	/**
	 * The selected* fields are filled by the long-click listener and read later by the menu
	 * actions, so they hold the last long-pressed row.
	 */
	private String selectedId="";
	private String selectedMoney="";
	private String selectedDate="";
	private String selectedCategory="";
	private String selectedCategory_id="";
	private String selectedMemo="";
	private ArrayAdapter<String> adapter;
	/**アクティビティが起動された際に呼ばれる*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_money_in);
		// getData must run first, because spinner_month compares each month against month_edit.
		getData();
		spinner_month();
	}
	/**
	 * Runs on every month selection, reopening the database and replacing list, the adapter and
	 * the total each time.
	 */
	private void fillData(){
		ListView viewAll = (ListView)findViewById(android.R.id.list);
		TextView total = (TextView)findViewById(R.id.total_in_put);
		db = new DBHelper_Deposit(this);
		SQLiteDatabase getDB =db.getWritableDatabase();
		Cursor cur1=null;
		/*
		 * 一度しか利用しないデータベースの存在確認と生成用。
		 */
		DBHelper_Category_in db_category=new DBHelper_Category_in(this);

		int total_cost=0;
		
		try{
			// Any exception from loadAll is handled by creating the income category table through
			// db_category.onCreate, inserting four default categories with display_order 1, and
			// loading again after each insert, closing the previous cursor first.
			cur1 =db.loadAll(getDB,strWhere);
		}catch(Exception e){

	    	db_category.onCreate(getDB);
	    	String [] category={getString(R.string.wage),getString(R.string.bonus),getString(R.string.specialRevenue),getString(R.string.serviceRevenue)};
	    	for(int i=0;i<category.length;i++){
	    		ContentValues values = new ContentValues();
	    		values.put("category",category[i]);
	    		values.put("display_order", 1);
	    		getDB.insert("category_income_tb","category", values);
				if(cur1 != null) cur1.close();
				cur1 =db.loadAll(getDB,strWhere);
	    	}
	    			
		}
		cur1.moveToFirst();
		list= new ArrayList<Map<String, Object>>();
		while(!cur1.isAfterLast()){
			Map<String, Object> map = new HashMap<String, Object>(); 
			// Cursor columns by index: 0 id, 1 category, 2 cost, 3 date, 4 memo, 5 category id.
			map.put(date_list,cur1.getString(3));
			map.put(category_list,cur1.getString(1));
			map.put(cost_list,cur1.getString(2));
			map.put(id_list,cur1.getString(0));
			map.put(memo_list,cur1.getString(4));
			map.put(category_id_list,cur1.getString(5));
			// A non-empty memo gets the text-file icon; an empty memo gets the plain file icon.
			if(!cur1.getString(4).equals("")){
				map.put(image_list,R.drawable.text_file_ari);
				
			}else{
				map.put(image_list,R.drawable.file);
				
			}
			list.add(map); // "リスト" に項目を 1 件追加.
			// The total sums column 2 as an int; for example, rows of 1000 and 250 give 1250.
			total_cost+=cur1.getInt(2);
			cur1.moveToNext();
		}
		cur1.close();
		
		getDB.close();
		// Only date, category, cost and image are bound to row views; id, memo and category id
		// stay in the maps for the long-click listener.
		SimpleAdapter adapter = new  SimpleAdapter(this,
			list,
			R.layout.list_note,
			new String[] {date_list,category_list,cost_list,image_list},
			new int[] {R.id.date,R.id.category,R.id.money,R.id.image_file}
			);
		viewAll.setAdapter(adapter);
		total.setText(String.valueOf(total_cost));
		viewAll.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
			@Override
			public boolean  onItemLongClick(AdapterView<?> listview, View arg1, int arg2, long id) {
				selectedId="";
				selectedMoney="";
				selectedDate="";
				selectedCategory="";
				selectedCategory_id ="";
				selectedMemo="";
				// The id is used as an index into list, which works because SimpleAdapter reports
				// each row's position as its id.
				selectedId=(String) list.get((int)id).get(id_list);
				selectedMoney=(String) list.get((int)id).get(cost_list);	
				selectedDate=(String) list.get((int)id).get(date_list);
				selectedCategory=(String) list.get((int)id).get(category_list);	
				selectedCategory_id=(String) list.get((int)id).get(category_id_list);
				selectedMemo=(String) list.get((int)id).get(memo_list);
				// Returning false leaves the long click unconsumed, so the list goes on to open
				// the context menu built below.
				return false;
			}
		});
		viewAll.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.sub_menu);
				menu.add(0, memo_id, 0, R.string.menu_memo);
				menu.add(0, edit_id, 0, R.string.menu_edit);
				menu.add(0, delete_id, 0, R.string.menu_delete);
				menu.add(0, return_id, 0, R.string.cancel);
			}
		});
	}
	public void getData(){
		
		try{
			// Any exception, such as a missing extras Bundle, leaves month_edit as "".
			month_edit = getIntent().getExtras().getString("month_edit");
		
		}catch(Exception e){
		}
	}
	public void spinner_month(){
	    // Today's yyyyMM; the query below keeps only months up to it, and plain string comparison
	    // works because the format has a fixed width.
	    DateFormat dateFormat = new SimpleDateFormat("yyyyMM");	
	    Date date = new Date();
	    String dateStr = dateFormat.format(date);
		db = new DBHelper_Deposit(this);
		SQLiteDatabase getDB =db.getWritableDatabase();
		
		/*
		 * 月の選択spinnerに表示する月の月数制限用SQL文
		 */
		String sql_getYearMonth=
			"SELECT year_month from balance_tb where year_month <='"+dateStr+"'" +
			" order by year_month ;";
		Cursor cur_getYearMonth =getDB.rawQuery(sql_getYearMonth, null);
		cur_getYearMonth.moveToFirst();
	    int countRow =cur_getYearMonth.getCount();
		// With no month_edit the months are added as they are; otherwise the index of the matching
		// month is also recorded.
		if(month_edit.equals("")){
			while(!cur_getYearMonth.isAfterLast()){	
				list_month.add(cur_getYearMonth.getString(0));
				cur_getYearMonth.moveToNext();
			}
		}		
		else{
			int i=0;
			while(!cur_getYearMonth.isAfterLast()){	
				list_month.add(cur_getYearMonth.getString(0));
				if(month_edit.equals(cur_getYearMonth.getString(0))){
					set_yyyymm_default=i;
					month_edit="";
				}
				i++;
		    	cur_getYearMonth.moveToNext(); 	
			}
		}
    	cur_getYearMonth.close();
    	getDB.close();
    	// If no month was matched, the default is the last row, the latest month not after today;
    	// with 3 rows that is index 2.
    	if(set_yyyymm_default==null){
    		set_yyyymm_default=countRow-1;	
    	}
		Spinner month = (Spinner)findViewById(R.id.month_spinner_in);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_month);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    month.setAdapter(adapter);
	    // The spinner's selection event calls onItemSelected, and that call is what first fills
	    // the list through fillData.
	    month.setSelection(set_yyyymm_default);
	    month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Common common =new Common();				
				// Each selected month rebuilds strWhere from its yyyyMM text and then reloads the
				// list for that month.
				strWhere=common.selectedMonth(adapter.getItem(arg2));
				fillData();	
				arg0.setVisibility(View.VISIBLE);
	        }
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
	        }
	    });
	    month.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);				
				return false;
			}
		});
	    month.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}
		});
	}
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Edit and delete run only when check_date accepts the entry's month; memo always runs,
		// and cancel only closes the menu.
		boolean result=true;		
		switch(item.getItemId()){
			case memo_id:
				showMemo();
				break;	
			case edit_id:
				if(check_date()){
					doEdit();
				}
				break;
			case delete_id:
				if(check_date()){
					confirmDelete();
				}
				break;
			case return_id:
				break;
			default:
				result=super.onMenuItemSelected(featureId, item);				
		}	
		return result;
    }
    /**
     * The order matters: the note is deleted first, then its month's income is lowered, then the
     * balances of later months are rebuilt in turn.
     */
    public void doDelete(){
    	db = new DBHelper_Deposit(this);
 		SQLiteDatabase getDB =db.getWritableDatabase();
 		db.deleteNote(getDB,selectedId);
 		getDB.close();
 		
 		/*
 		 * その月の収入の増減
 		 */
 		String [] dateStr = selectedDate.split("-");
 		// selectedDate is split on "-", so a yyyy-MM-dd date gives the yyyyMM key used by
 		// balance_tb.
 		String yyyymm_selected = dateStr[0]+dateStr[1];
 		String where="year_month ="+yyyymm_selected;
		db_balance = new DBHelper_Balance(this);
		SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();
 		String[] cols = {"income"};
	    Cursor cur =get_balance_db.query("balance_tb",cols,where,null,null,null,null);
	    cur.moveToFirst();
	    int income=0;
	    // Keeps the income of the last matching row, or 0 if there is none.
	    while(!cur.isAfterLast()){
	    	income=cur.getInt(0);
	    	cur.moveToNext();
	    }
	    cur.close();
		// For example, an income of 5000 minus a deleted 1200 gives 4300.
		int income_update = income-Integer.parseInt(selectedMoney);
 		String sql_balance="update balance_tb set income ="+ income_update+" where "+where+";";	    				    	
 		get_balance_db.execSQL(sql_balance);
 		
 		/*
 		 * 翌月以降の残高の修正
 		 */
 		String setDate;
 		String sql1,sql2;
 		int i=1;
		// For i = 1, 2, …, SQLite's date() gives the month i after the entry's month. If that
		// month has a row, its balance becomes the previous month's income − expense + balance;
		// the first month without a row ends the loop. For example, a previous month with 4300,
		// 3000 and 10000 sets the next month's balance to 11300.
		while(true){
	 		setDate=dateStr[0]+"-"+dateStr[1]+"-01";
	 		sql1="SELECT date('" + setDate + "', '+" + i + " month') ;";
	 		String theMonth_1 = null;
	    	Cursor cur_balace_5 =get_balance_db.rawQuery(sql1, null);
	    	cur_balace_5.moveToFirst();
	    	while(!cur_balace_5.isAfterLast()){
	    		theMonth_1=cur_balace_5.getString(0);
	    		cur_balace_5.moveToNext();
	    	} 
			cur_balace_5.close();
	 		String [] date_get1 = theMonth_1.split("-");
	 		String yyyymm_get1 = date_get1[0]+date_get1[1];
	 		String where_workDate_1="year_month ="+yyyymm_get1;
	 		Cursor cur_balace_4 = get_balance_db.query("balance_tb",new String[]{"income"},where_workDate_1,null, null, null, null);
	 		int count_pre=0;
		    cur_balace_4.moveToFirst();
	    	while(!cur_balace_4.isAfterLast()){
		    	count_pre++;
	 	    	cur_balace_4.moveToNext(); 	
	 		}
		    cur_balace_4.close();
		    if(count_pre >0){
		    	String theMonth_2 = null;
                int income_get = 0 ,expense_get=0,balance_get=0;
		    	
		    	int balance_update;
		 		// Month i−1 is the month updated in the previous pass (for i = 1, the month whose
		 		// income was just lowered), so each correction carries forward.
		 		sql2="SELECT date('" + setDate + "', '+" + (i-1) + " month') ;";
		    	Cursor cur_balace_6 =get_balance_db.rawQuery(sql2, null);
		    	cur_balace_6.moveToFirst();
		    	while(!cur_balace_6.isAfterLast()){
		    		theMonth_2=cur_balace_6.getString(0);
		    		cur_balace_6.moveToNext();
		    	}
		    	cur_balace_6.close();
 		 		String [] date_get2 = theMonth_2.split("-");
 		 		String yyyymm_get2 = date_get2[0]+date_get2[1];
 		 		String where_workDate_2="year_month ="+yyyymm_get2;
 			    Cursor cur_balace_7 =get_balance_db.query("balance_tb",new String[]{"income,expense,balance"},where_workDate_2,null, null, null, null);
 			    cur_balace_7.moveToFirst();
 				while(!cur_balace_7.isAfterLast()){
                    income_get=cur_balace_7.getInt(0);
                    expense_get=cur_balace_7.getInt(1);
                    balance_get=cur_balace_7.getInt(2);
			    	cur_balace_7.moveToNext();
			    }
				cur_balace_7.close();
				balance_update = income_get-expense_get+ balance_get;
		    	try {
		    		String sql_balance_3="update balance_tb set balance ="+ balance_update+" where "+where_workDate_1+";";
		    		get_balance_db.execSQL(sql_balance_3);
		    	} catch (Exception e) {
		    	}
		    	
		    }else{
 				// The loop exits only through this branch, so every delete ends by showing this
 				// toast.
 				Toast.makeText(this, getString(R.string.haddelete), Toast.LENGTH_SHORT).show();
		    	break;
		    }
		    i++;
		}
		get_balance_db.close();
 		// Reloads the list so the deleted row and the new total are shown.
 		fillData();
    }
    /**
     * Passes the selected row to Edit_note_in under the same keys used in the row maps.
     */
    public void doEdit(){
    	Intent intent_edit = new Intent();
    	intent_edit.setClass(this,Edit_note_in.class);
    	Bundle bundle =new Bundle();
    	bundle.putString(cost_list,selectedMoney);
    	bundle.putString(category_list,selectedCategory);
    	bundle.putString(category_id_list,selectedCategory_id);
    	bundle.putString(id_list,selectedId);
    	bundle.putString(memo_list,selectedMemo);
    	bundle.putString(date_list,selectedDate);
    	intent_edit.putExtras(bundle);
    	startActivity(intent_edit);
    	// This activity closes once the editor has started, so it is not left on the back stack.
    	finish();
    }
	
	public void showMemo(){
		text_memo=new TextView(this);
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
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
	    boolean result=true;
	    // Back finishes the activity directly; every other key goes to the default handling.
	    if(keyCode==KeyEvent.KEYCODE_BACK){
	    	finish();
	    }else{
	    	result=super.onKeyDown(keyCode, event);
	    }
	      return result;
    }	
    /**
     * Returns true when the entry's yyyyMM is the current month or the month before it, with the
     * month before taken from SQLite's date(..., '-1 month') so that January steps back into the
     * previous year. Any other month shows error_08 and returns false; for example, in March a
     * January entry is refused.
     */
    public boolean check_date(){
    	boolean flag=true;
		String select_date =selectedDate;
 		String [] dateStr1 = select_date.split("-");
 		String yyyymm_selected = dateStr1[0]+dateStr1[1];
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");	
	    Date date = new Date();
	    String [] dateStr2 = dateFormat.format(date).split("-");
 		String yyyymm_today = dateStr2[0]+dateStr2[1];
 		if(!yyyymm_selected.equals(yyyymm_today)){
	 		String theMonth = null ;
	 		String setDate=dateStr2[0]+"-"+dateStr2[1]+"-"+"01";
	 		String sql1 ="SELECT date('" + setDate + "', '-1 month') ;";
	 		db_balance = new DBHelper_Balance(this);
			SQLiteDatabase balance_db = db_balance.getWritableDatabase();
	    	Cursor cur_balace =balance_db.rawQuery(sql1, null);
	    	cur_balace.moveToFirst();
	    	while(!cur_balace.isAfterLast()){
	    		theMonth=cur_balace.getString(0);
	    		cur_balace.moveToNext();
	    	} 
			cur_balace.close();
			balance_db.close();
	 		String [] dateStr3 = theMonth.split("-");
	 		String yyyymm_pre = dateStr3[0]+dateStr3[1];
	 		if(!yyyymm_selected.equals(yyyymm_pre)){
		    		showEntryTooOld();
		    	flag=false;
	 		}
 		}
	    return flag;
    }
    public void showNoEntryChosen()
    {
    	// A message dialog showing error_07, with only an OK button.
    	new AlertDialog.Builder(this)
               .setTitle(R.string.message)
               .setMessage(R.string.error_07)
               .setPositiveButton(R.string.ok, null)
               .show();
    }
    /**
     * doDelete runs only from the positive button; the negative button just cancels the dialog.
     */
    public void confirmDelete(){
 		String delete4=getString(R.string.delete4);
    	new AlertDialog.Builder(this)
                 .setTitle(R.string.make_sure)
                 .setMessage(delete4)
                 .setPositiveButton(R.string.sure,
               		  new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                            	doDelete();
                            }
                         }
                    )
                 .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
                         @Override
                         public void onClick(DialogInterface dialog, int id){
                         dialog.cancel();
                         }
                    })
              .show();
    }
    /**
     * The refusal dialog check_date shows for months it does not allow.
     */
    public void showEntryTooOld(){
    	    	new AlertDialog.Builder(this)
                      .setTitle(R.string.message)
                      .setMessage(R.string.error_08)
                      .setPositiveButton(R.string.ok, null)
                      .show();
    }
}
