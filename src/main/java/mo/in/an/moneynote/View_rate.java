/*
 * Shows how one month's expenses split across categories. A spinner of months from balance_tb, up
 * to the current month, drives GetData and then setData. GetData sums expense_tb per category into
 * the static list1 and total_cost; setData redraws the graph view and lists each category's share.
 * GetData must run before setData, since setData reads only that static data, and Back clears it
 * before finishing.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View_rate extends Activity {
	
	/**
	 * These are static, so they outlive the activity. GetData clears them before it loads a month.
	 */
	public static int total_cost = 0;
	public static ArrayList<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	private ArrayAdapter<String> adapter;
	
	private List<String> list_month = new ArrayList<String>();
	/**
	 * Month text chosen in the spinner; empty means GetData uses the current month.
	 */
	private String strSelected = "";	
	private Common common = new Common();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.view_rate);
	    spinner_month();
	}
	
	 /**
	  * Replaces the graph area with a new Draw_Graphics view and binds a list of category, cost
	  * and percentage built from list1 and total_cost.
	  */
	 public void setData() {
		 FrameLayout layout1 = (FrameLayout) findViewById(R.id.graphics_layout1);
	     ListView listview_rate = (ListView) findViewById(android.R.id.list);
	     Draw_Graphics graphics = new Draw_Graphics(this);
		 layout1.removeAllViews();
		 layout1.addView(graphics);
		 
		 ArrayList<Map<String, Object>> list2 = 
				 new ArrayList<Map<String,Object>>();
			  for (int y = 0; y < list1.size(); y ++) {
				  Map<String, Object> map2 = new HashMap<String, Object>();
				  // Share of the total as a percentage, e.g. cost "250" of 1000 gives 25.0, and 1
				  // of 3 gives 33.33… before truncation to 33.3.
				  Float rate = Float.parseFloat((String) list1.get(y).get("cost"))/total_cost*100;		  
				  // truncate to one decimal place
				  Float rate_new = new BigDecimal(String.valueOf(rate)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
			
				  map2.put("category", list1.get(y).get("category"));
				  map2.put("cost", list1.get(y).get("cost"));
				  map2.put("rate", rate_new);
				  list2.add(map2); 
			  }
		 
	    SimpleAdapter adapter = new SimpleAdapter(this, list2, R.layout.list_rate, 
			    	new String[]{"category","cost","rate"}, 
			    	new int[]{R.id.category_rate,R.id.money_rate, R.id.rate});
		listview_rate.setAdapter(adapter);
	 }

	 /**
	  * Replaces list1 and total_cost with each category's summed expense for the selected month,
	  * or for the current month if none is selected.
	  */
	 public void GetData() {	 
		 list1.clear();
		 total_cost = 0;
 		String thisMonth = "";
		 if (strSelected.equals("")) {
			 thisMonth = common.getThisMonth();
		 } else {
			 thisMonth = common.selectedMonth(strSelected);
		 }
	 
	 	// The month clause from Common is joined to the category table, so only entries whose
	 	// category id appears in category_expense_tb are summed.
	 	String where = thisMonth +" and A.category_expense_id = B.category_expense_id";
	 
	 	DBHelper_Category_out db_category = new DBHelper_Category_out(this);
	 	DBHelper_Payment db = new DBHelper_Payment(this);
	 	SQLiteDatabase getDB =  db.getWritableDatabase();
	 
	 	Cursor cursor;
		
	 	try {
	 		// Groups by category id and sorts by summed expense, largest first; each row also adds
	 		// its sum to total_cost.
	 		cursor = getDB.query("expense_tb as A, category_expense_tb as B"	
	 			, new String[]{"B.category", "sum(A.expense)"}, where, null, "B.category_expense_id"
	 			, null, "sum(A.expense) desc");
	 		cursor.moveToFirst();
	 		
	 		
	 		while (!cursor.isAfterLast()) {
	 			Map<String, Object> map = new HashMap<String, Object>();	
	 			map.put("category", cursor.getString(0));
	 			map.put("cost", cursor.getString(1));	
	 			list1.add(map);
	 			total_cost += cursor.getInt(1);
	 			cursor.moveToNext();
	 		}	
	 		cursor.close();
	 	} catch (Exception e) {
	 		// If the query fails, the category table is created and seeded with sixteen default
	 		// categories; list1 then stays empty and total_cost stays 0 for this call.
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
	 	}  
	 	getDB.close();
	}
	
	/**
	 * Builds the month spinner from balance_tb rows up to the current yyyyMM, oldest first, and
	 * selects the newest.
	 */
	public void spinner_month() {	
		
		Spinner spinner_month1 = (Spinner)findViewById(R.id.spinner_graphics);
		
		DateFormat monthFormat = new SimpleDateFormat("yyyyMM");            
        java.util.Date date = new java.util.Date();          
      	String strDate = monthFormat.format(date);
      	
      	DBHelper_Payment db = new DBHelper_Payment(this);
		SQLiteDatabase getDB =  db.getWritableDatabase();
		
		String sql_getYearMonth = "SELECT year_month from balance_tb where year_month <="+strDate+" order by year_month;";
    	Cursor cur_getYearMonth = getDB.rawQuery(sql_getYearMonth, null);
    	int countRow = cur_getYearMonth.getCount();
    	
    	cur_getYearMonth.moveToFirst();
    	while (!cur_getYearMonth.isAfterLast()) {
			list_month.add(cur_getYearMonth.getString(0));
			cur_getYearMonth.moveToNext();
		}
    	cur_getYearMonth.close();
    	getDB.close();
     
        adapter = new ArrayAdapter<String>(this,    android.R.layout.simple_spinner_item,    list_month);        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month1.setAdapter(adapter);
        // The selection at index countRow-1 reaches the listener, which loads and draws that
        // month.
        spinner_month1.setSelection(countRow-1);
       
        spinner_month1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection reloads the static data for that month and then redraws; the
				// order matters because setData reads what GetData stored.
				strSelected =  adapter.getItem(position);
				GetData();
				setData();
				parent.setVisibility(View.VISIBLE); 
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);     
			}
        });
        
        // Touch and focus only keep the spinner visible, and the touch is not consumed.
        spinner_month1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);    
				return false;
			}
		});
        
        spinner_month1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE); 
				
			}
		});
	}
	 
	 public boolean onKeyDown (int keyCode, KeyEvent event) {
	   	if(keyCode == KeyEvent.KEYCODE_BACK) {
	   		// Clears the static data so a later visit does not start from this month's values.
	   		list1.clear();
	   		total_cost = 0;
	   		finish();
	   		return true;
	    }
	   	return super.onKeyDown(keyCode, event);
	 }
}
