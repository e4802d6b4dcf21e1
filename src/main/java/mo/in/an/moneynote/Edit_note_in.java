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

/**
 * Activity that edits one stored income record. It loads the record from intent extras and lets
 * the user change its category, amount, memo and date. On the register menu item it rewrites the
 * income_tb row and moves the amount between the monthly totals in balance_tb. It then re-chains
 * the carried-over balances of the later months.
 */
public class Edit_note_in extends Activity {
	/**
	 * Menu.FIRST is used as the id of the only menu item added in onCreateOptionsMenu and is
	 * matched again in onMenuItemSelected.
	 */
	private static final int register_id = Menu.FIRST;

	/**
	 * Class variable declaration
	 */
	private String TABLE_NAME = "income_tb";
	/**
	 * Category name of the record as passed in. It is compared by string equality with each
	 * category row to choose the spinner's starting position.
	 */
	private String category = "";
	/**
	 * Id (cursor column 0) of the category currently chosen in the spinner. It is filled only by
	 * onItemSelected and written to category_income_id on save.
	 */
	private String category_put = "";
	/**
	 * Unedited amount from the intent. register_new parses it with Integer.parseInt and subtracts
	 * it from the original month's income, so it must keep the old value even after the user edits
	 * the field.
	 */
	private String money    = "";
	private String memo     = "";
	private String date     = "";
	/**
	 * income_id of the record being edited. It is concatenated directly into the update's where
	 * clause.
	 */
	private String id;
	private String category_id = "";
	private String getCategory;
	/**
	 * Year and month of the original date, joined without the dash, so "yyyy-mm-dd" becomes
	 * "yyyymm". The back key returns to this month, and register_new takes the old amount out of
	 * this month.
	 */
	private String yyyymm_memory;
	private String yyyymm_textDate;
	private String getMoney;
	private String getMemo;
	private String getTextDate;
	
	private SQLiteDatabase getDB;
	private List<String> list_category = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Button dateButton;
	/**
	 * Set only in onCreate, so the date picker is seeded with the record's original date and not
	 * with later picks.
	 */
	private String selectedYear, selectedMonth, selectedDay;

	/**
	 * These helpers are created per use. db_category stays open for the activity's life because
	 * its cursor is kept in cur.
	 */
	private DBHelper_Category_in db_category;
	private Cursor cur;
	private DBHelper_Deposit db;
	private DBHelper_Balance db_balance;
	
	private EditText date_edit;
	private EditText money_edit;
	private EditText memo_edit;

	/**
	 * Id passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_in);
		  
		 //---items---
		money_edit = (EditText) findViewById(R.id.money_edit);
		memo_edit = (EditText) findViewById(R.id.memo_edit);
		dateButton = (Button) findViewById(R.id.theDate);
		
		//---get data from bundle---
		Bundle bundle = getIntent().getExtras();
		// The extras must carry these keys. The date is expected as "yyyy-mm-dd"; a value with
		// fewer than three dash-separated parts would fail at the array indexing below.
		category   = bundle.getString("category");
		money      = bundle.getString("cost");
		id         = bundle.getString("id");
		memo       = bundle.getString("memo");
		date       = bundle.getString("date");
		category_id= bundle.getString("category_income_id");
		
		//---put data from bundle---
		money_edit.setText(money);
		memo_edit.setText(memo);
		dateButton.setText(date);
		
        //-- Memory date --
        String[] date_the = date.split("-");
        // The order matters here: this must be computed before any edit, because register_new
        // later needs the month the amount was originally booked in.
        yyyymm_memory = date_the[0]+date_the[1];//Use to put back 
        
        selectedYear = date_the[0];
        selectedMonth = date_the[1];
        selectedDay = date_the[2];
        
		//---show data in spinner---
		spinner_category();
        
        //---open a calandar to select date---
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
    }
	
	/**
	 * Loads every income category into the spinner by name and preselects the record's category.
	 * It installs a listener that maps the chosen name back to its id through the shared cursor.
	 */
	public void spinner_category()
	{
		Spinner spinner_category = (Spinner) findViewById(R.id.category_spinner);
		
		// Stays 0 if no name matches, so the first category is selected in that case.
		int count_result = 0;
		
		//---To Connect SQLite---
		db_category = new DBHelper_Category_in(this);
		SQLiteDatabase getDB = db_category.getWritableDatabase();//Connect SQLite
        // The cursor stays open until onDestroy because the item listener rescans it to map a name
        // back to its id.
        cur = db_category.loadAll(getDB);
        cur.moveToFirst();
        
    	//---Delect no categoty, will jump page to add category---
    	if(cur.getCount() == 0)
    	{
    		// With no categories the list stays empty. The dialog's button leaves for the category
    		// screen and finishes this activity.
    		showNoCategories();
    	}
    	else
    	{
    		//---Show all category---
    		int count = 0;
    		
    		while(!cur.isAfterLast()) 
	        {   
    			list_category.add(cur.getString(1));//Show category's name only
    			
    			//---Put selection---
    			if(category.equals(cur.getString(1)))
    			{
    				count_result = count;
    			}    			
    			count = count + 1;
	               
    			cur.moveToNext();
	        }  
    	}
    	
		//---spinner item---
		adapter =new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list_category);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_category.setAdapter(adapter);
        
        //---Put selection---
        spinner_category.setSelection(count_result);
        
        //Cate Spinner
        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) 
            {
            	getCategory =adapter.getItem(position);
            	
            	// The cursor is rewound and scanned in full for every selection. With duplicate
            	// names, the id of the last matching row is kept; with no match, category_put
            	// keeps its previous value.
            	cur.moveToFirst();
            	while(!cur.isAfterLast()) 
    	        {    
            		if(getCategory.equals(cur.getString(1)))
            		{
            			category_put = cur.getString(0);
            		}
            		cur.moveToNext();
    	        }
            	
                parent.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) 
            {
                parent.setVisibility(View.VISIBLE);
            }
        });
        spinner_category.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	v.setVisibility(View.VISIBLE);
            	return false;
            }
        });
        spinner_category.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
    		public void onFocusChange(View v, boolean hasFocus) 
    		{
            	v.setVisibility(View.VISIBLE);
    		}
        });
	}
	
	/**
	 * Runs only after check_input passes. It updates the income row, subtracts the old amount from
	 * the old month and adds the new amount to the new month. It then recomputes the carried
	 * balance of each following month until one has no balance row.
	 */
	public void register_new() 
    {
		//---To Connect SQLite---
    	db = new DBHelper_Deposit(this);
    	getDB = db.getWritableDatabase();//Connect SQLite
    	
    	//---get data from EditText---
    	getMoney   = money_edit.getText().toString();
    	// Only the memo is trimmed. The amount must already match Common.AMOUNT as typed, or
    	// check_input rejects it.
    	getMemo    = memo_edit.getText().toString().trim();
	    getTextDate   = dateButton.getText().toString();
	    
	    //---To Connect SQLite---
	    db_balance = new DBHelper_Balance(this);
	    SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();//Connect SQLite
	    
	    // check_input opens and closes its own balance connection. This method's get_balance_db is
	    // a separate connection, which is closed at the end either way.
	    if(check_input(getMoney,getTextDate))//Input can't be null
	    {
		    String[] date_textDate = getTextDate.split("-");
		    // The edited month in the same "yyyymm" form. year_month is compared unquoted, as a
		    // number.
		    yyyymm_textDate = date_textDate[0]+date_textDate[1];
		    
		    String where_textDate = "year_month ="+yyyymm_textDate;//Calculate date
	    
		    try 
		    {
		    	//---Put data to ContentValues---
		    	ContentValues values = new ContentValues();
		    	values.put("category_income_id", category_put);
		    	values.put("income", getMoney);
		    	values.put("memo", getMemo);
		    	values.put("date", getTextDate);
		    	//---Where---		    	
		    	
		    	String where = "income_id ="+id;
		    	getDB.update(TABLE_NAME, values, where, null);//Update data to the table
		    }
		    catch (Exception e) 
		    {
		    	
		    }
		    
		  //---Modify balance_tb---
		    
		    //---original income_money - minus---		    
		    String where_memoryDate = "year_month ="+yyyymm_memory;//Memory date
		    // If several rows share the month, the loop keeps the last row's income. If none
		    // exist, the total stays 0.
		    Cursor cur_balace_2 = get_balance_db.query("balance_tb", 
		    		new String[] {"income"}, 
		    		where_memoryDate,
		    		null, 
		    		null, 
		    		null, 
		    		null);
		    cur_balace_2.moveToFirst();
			
		    //---original income_money---
		    int income_total_1 = 0;
			
			while(!cur_balace_2.isAfterLast()) 
	        {    
				income_total_1 = cur_balace_2.getInt(0);
	           
	               
				cur_balace_2.moveToNext();
	        }  
			cur_balace_2.close();
			//---original income_money---
			
			//---income money - minus---
			income_total_1 = income_total_1 - Integer.parseInt(money);
			//---income money - minus---
			
			//---income money - minus in memory date - cofirm---
            String  sql_balance_1 = "update balance_tb set income ="+income_total_1+
                                        " where "+where_memoryDate+";";
            
            try
            {
            	get_balance_db.execSQL(sql_balance_1);//Update data in the table
            }
            catch (Exception e) 
            {
               
            }
		    //---original income_money - minus---
            
		    //---new income_money + plus---
            //---Original income money in new data ---
            int income_total_2 = 0;
			
            // This read happens after the subtraction is written. When the month is unchanged it
            // therefore sees 380. Adding a new amount of 150 gives 530, a net change of +30.
            Cursor cur_balace_3 = get_balance_db.query("balance_tb", 
			    		new String[] {"income"}, 
			    		where_textDate,
			    		null, 
			    		null, 
			    		null, 
			    		null);
		    		    
		    cur_balace_3.moveToFirst();
			
			while(!cur_balace_3.isAfterLast()) 
	        {    
				income_total_2 = cur_balace_3.getInt(0);
	               
				cur_balace_3.moveToNext();
	        }  
			cur_balace_3.close();
			//---Original income money in new data ---
			
			//---Income money + plus---
			income_total_2 = income_total_2 + Integer.parseInt(getMoney);
			//---Income money + plus---
	
            String  sql_balance_2 = "update balance_tb set income ="+income_total_2+
                                    			" where "+where_textDate+";";//Use to confirm the get data is this month's
             
            try
            {
            	get_balance_db.execSQL(sql_balance_2);//Update data in the table
            }
            catch (Exception e) 
            {
               
            }
		    //---new income_money + plus---		    
	    	
            String work_date = null;
            
            //-- Start from the earlier of the two months --
            if(Integer.parseInt(yyyymm_textDate) <= Integer.parseInt(yyyymm_memory))
            {
            	//Edit before date
            	work_date = yyyymm_textDate;//Edit this month before last month
            }
            else
            {
            	//Edit after date
            	work_date = yyyymm_memory;//Edit this month after last month
            }
		    
		    //---Modify other date--- 
		    String set_date = null;//Check the date
		    
            // i counts months after work_date. There is no upper bound; the loop ends only at the
            // break when the computed month has no balance_tb row.
            for(int i = 1;; i++)//For edit everymonth
            {
            	//Date system
            	set_date = work_date.substring(0,4)+"-"+work_date.substring(4,6)+"-01";
            	
            	//Date calculate
            	String sql1 = "SELECT date('"+set_date+"', '+"+i+" month') ;";
                
            	String theMonth_1 = null;
            	
            	// SQLite's date() does the month arithmetic. The query returns one row, so
            	// theMonth_1 receives the target month's first day.
            	Cursor cur_balace_5 = get_balance_db.rawQuery(sql1, null);
                cur_balace_5.moveToFirst();
                while(!cur_balace_5.isAfterLast())
                {    
                	theMonth_1 = cur_balace_5.getString(0);
                   
                    cur_balace_5.moveToNext();
                }
                cur_balace_5.close();
                
                //Split date get
                String[] date_get1 = theMonth_1.split("-");
                
                //Check date
                String yyyymm_get1 = date_get1[0]+date_get1[1];
                String where_workDate_1 ="year_month ="+yyyymm_get1;
                
                Cursor cur_balace_4 = get_balance_db.query("balance_tb", 
        	    		new String[] {"income"}, 
        	    		where_workDate_1,
        	    		null, 
        	    		null, 
        	    		null, 
        	    		null);
                		    
                int count_pre = 0;
                cur_balace_4.moveToFirst();
                while(!cur_balace_4.isAfterLast())
                {
                	count_pre = count_pre + 1;
                   
                    cur_balace_4.moveToNext();
                }
                cur_balace_4.close();
                
                // Only months that already have a balance row are rewritten. The first gap ends
                // the whole chain.
                if(count_pre > 0)//Have this data
                {
                	int income_get = 0;
        			int expense_get = 0;
        			int balance_get = 0;
        			
        			//Need edit date
        			String theMonth_2 = null;
        			// The month before the one being updated. For i = 1 this is work_date's month
        			// itself.
        			int lastMonth = i-1;
        			
        			String sql2 = "SELECT date('"+set_date+"', '+"+lastMonth+" month') ;";
                    Cursor cur_balace_6 = get_balance_db.rawQuery(sql2, null);
                    cur_balace_6.moveToFirst();
                    while(!cur_balace_6.isAfterLast())
                    {    
                        theMonth_2 = cur_balace_6.getString(0);
                       
                        cur_balace_6.moveToNext();
                    }
                    cur_balace_6.close();
                    
                    //Split date get
                    String[] date_get2 = theMonth_2.split("-");
                    
                    //Check date
                    String yyyymm_get2 = date_get2[0]+date_get2[1];
                    String where_workDate_2 ="year_month ="+yyyymm_get2;
                    
                  //---Edit and update balance data---
    			    Cursor cur_balace_7 = get_balance_db.query("balance_tb", 
    			    		new String[] {"income,expense,balance"}, 
    			    		where_workDate_2,
    			    		null, 
    			    		null, 
    			    		null, 
    			    		null);
    			    
    			    cur_balace_7.moveToFirst();
    				
    				while(!cur_balace_7.isAfterLast()) 
    		        {    
    					income_get = cur_balace_7.getInt(0);
    					expense_get = cur_balace_7.getInt(1);
    					balance_get = cur_balace_7.getInt(2);
    		               
    					cur_balace_7.moveToNext();
    		        }  
    				cur_balace_7.close();
    				//---Read and transform data---
    				
    				//---Balance carried over from the previous month---
    	            int balance_update = income_get - expense_get + balance_get;
    	            
    	            try
    	            {
    	            	String  sql_balance_3 = "update balance_tb set balance ="+balance_update+
    	                                        " where "+where_workDate_1+";";
    	            	get_balance_db.execSQL(sql_balance_3);//Update data in the table
    	            }
    	            catch (Exception e) 
    	            {
    	               
    	            }
                }
                else
                {
                	break;
                }
            }

			// Shown only on the valid path. The list screen opens at the edited month, which may
			// differ from the original one.
			Toast.makeText(this, getString(R.string.hadchange), Toast.LENGTH_SHORT).show();
			
			//---next page---
			
			  Bundle bundle = new Bundle();	
			  bundle.putString("month_edit",yyyymm_textDate);
			  Intent intent = new Intent();
			  intent.putExtras(bundle);
			  intent.setClass(Edit_note_in.this, View_money_in.class);
			  startActivity(intent);
			  Edit_note_in.this.finish();
	    }
	    // Both connections are closed whether or not the input passed, so a failed check leaves no
	    // connection open here.
	    getDB.close();
	    get_balance_db.close();
    }
    
    @Override
    protected void onDestroy()
    {
    	// Releases the cursor and helper kept open since spinner_category. onItemSelected relies
    	// on them until this point.
    	cur.close();
    	db_category.close();
    	super.onDestroy();
    }
    
    //Set menu
    @Override
    public boolean onCreateOptionsMenu (Menu menu) 
	{
		//add new Menu  
		super.onCreateOptionsMenu(menu);
		// The single menu entry that triggers register_new.
		menu.add(0, register_id, 0, R.string.menu_register);
		return true;
	}
	
	
	@Override 
	public boolean onMenuItemSelected(int featureId, MenuItem item)  
	{  
		// Any other item falls through to the default handling.
		switch (item.getItemId())  
		{  
			case register_id://add data
				register_new();	
		        return true;
		}  
	    return super.onMenuItemSelected(featureId, item);
	}
	
	//Setting--Click back key
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Back discards the edits. It reopens the list screen at the original month and finishes
		// this activity rather than popping back.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//---Set data---
			  Bundle bundle = new Bundle();	
			  bundle.putString("month_edit",yyyymm_memory);
			  Intent intent = new Intent();
			  intent.putExtras(bundle);
			  intent.setClass(Edit_note_in.this, View_money_in.class);
			  startActivity(intent);
			  Edit_note_in.this.finish();
	       return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * After confirmation it replaces this screen with the category list, because an income record
	 * cannot be saved without a category.
	 */
	public void showNoCategories()
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_03)
		.setPositiveButton(R.string.sure,
		new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent();
				intent.setClass(Edit_note_in.this,View_category_in.class);
				startActivity(intent);
				Edit_note_in.this.finish();
			}
		}
		).show();
	}
	
	/**
	 * The dialogs below only inform the user. Their OK button has no listener, so the user stays
	 * on this screen to correct the input.
	 */
	public void showInvalidDate()
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_04)
		.setPositiveButton(R.string.ok,null).show();
	}
	
	public void showEntryTooOld()
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_08)
		.setPositiveButton(R.string.ok,null).show();
	}
	
	public void showNoBalanceMonth()
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_06)
		.setPositiveButton(R.string.ok,null).show();
	}
	
		    //Check input can't be null
		    private boolean check_input(String money,String date)
		    {
	    		// Checks run in order and stop at the first failure, which shows exactly one
	    		// dialog. The order is: date parses, then date is recent enough, then amount
	    		// format, then the target month exists in balance_tb.
	    		boolean flag = true;
	    		
	    		//---To Connect SQLite---
	    		Common common = new Common();
	    	    db_balance = new DBHelper_Balance(this);
	    	    SQLiteDatabase get_balance_db = db_balance.getWritableDatabase();//Connect SQLite
	    	    
	    	    // Code 1 marks a date that does not parse and 2 one outside this month and last month.
	    	    // check_date may run twice on one call.
	    	    if(common.check_date(date,get_balance_db) == 1)//Must be a real date
	    	    {
	    	    	showInvalidDate();
	    	    	flag = false;
	    	    }
	    	    else if(common.check_date(date,get_balance_db) == 2)//Must be this month or last month
	    	    {
	    	    	showEntryTooOld();
	    	    	flag = false;
	    	    }
	    	    else if(!money.matches(Common.AMOUNT))//Can't be null or other than a whole number
    			{
    				showAmountError();
    				flag = false;
    			}
	    	    else//Have this data
	    	    {
	    	    	// Reached only for a valid, recent date, so the split yields year and month
	    	    	// parts.
	    	    	String dateStr[] = date.split("-");
	    	    	String yyyymm = dateStr[0]+dateStr[1];
	    		    String where = "year_month ="+yyyymm;//Calculate date
	    		    Cursor cur_balace_6 = get_balance_db.query("balance_tb", 
	    		    		new String[] {"balance_id"}, 
	    		    		where,
	    		    		null, 
	    		    		null, 
	    		    		null, 
	    		    		null);
	    		    
	    		    int count = cur_balace_6.getCount();
	    		    cur_balace_6.close();
		    		    // A month without a balance row cannot take the amount, because
		    		    // register_new only updates rows and never inserts them.
		    		    if(count == 0)
		    		    {
		    		    	showNoBalanceMonth();
		    		    	flag = false;
		    		    }
	    	    }
	    	    // This connection belongs to this check only. register_new opens its own.
	    	    get_balance_db.close();
	    	    return flag;
		    }
	
	public void showAmountError()
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_02)
		.setPositiveButton(R.string.ok,null).show();
	}
	
	
	//Open a calandar to select date
	 private DatePickerDialog.OnDateSetListener mDateSetListener =
         new DatePickerDialog.OnDateSetListener() 
	 	{
		 	@Override
		 	public void onDateSet(DatePicker view, int year, 
				 int monthOfYear, int dayOfMonth) 
				 {
					 String textYear  = String.valueOf(year);
					 // DatePicker months start at 0, so the value is shifted to match the stored
					 // dates.
					 String textMonth = String.valueOf(monthOfYear + 1); //Not from 0, + 1
					 String textDay   = String.valueOf(dayOfMonth);
					 
					 //Format month as two digits
					 if(textMonth.length() == 1)
					 {
						 textMonth = "0"+textMonth;//Add a "0"
					 }				 
					 
					 //Format day as two digits
					 if(textDay.length() == 1)
					 {
						 textDay = "0"+textDay;//Add a "0"
					 }
					 
					 // The button text is the date value itself. register_new reads it back and
					 // splits it on dashes, which is why month and day are zero-padded.
					 dateButton.setText(textYear+"-"+
								textMonth+"-"+
								textDay);
				 }   
         };
         
         @Override
         protected Dialog onCreateDialog(int id) 
 		{
 			// Unknown ids return null. Only DATE_DIALOG_ID builds a dialog.
 			Dialog dialog = null;  
 		        
 		    switch(id) 
 		    {
 		        case DATE_DIALOG_ID:
 		            // The picker starts from selectedYear, selectedMonth and selectedDay, which
 		            // hold the record's original date. Its callback only rewrites dateButton and
 		            // never these fields.
 		            dialog = new DatePickerDialog(this, 
 		            		mDateSetListener, 
 		            		Integer.valueOf(selectedYear).intValue(), 
 		            		Integer.valueOf(selectedMonth).intValue()-1,//月份要從0開始
 		            		Integer.valueOf(selectedDay).intValue());
 		            break;
 		    }
 		    return dialog;
 		}
	
}
