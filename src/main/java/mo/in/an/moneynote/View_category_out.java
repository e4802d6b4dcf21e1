/*
 * Lists expense categories stored in SQLite and lets the user add, edit or delete one. onCreate
 * loads every row, building the table and seeding sixteen default categories when loading throws,
 * and turns each row into a map of id, name and a star string derived from its order value. A
 * long-press stores the chosen row's values in fields, which the context menu handlers then read.
 * Edit passes them to another activity in a bundle. Delete first counts expense rows that use the
 * id and removes the category only when none do, then restarts this activity to reload.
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

public class View_category_out extends ListActivity {

	private static final int register_id = Menu.FIRST;
	private static final int delete_id = Menu.FIRST + 1;
	private static final int return_id = Menu.FIRST + 2;
	private static final int update_id = Menu.FIRST + 3;
	/**
	 * Helper for the category table; doDelete replaces it with a new instance before deleting.
	 */
	private DBHelper_Category_out db;  
	/**
	 * Shared intent reused for both the new-category screen and the self-restart after a delete.
	 */
	private Intent intent = new Intent();  
	private String id_list = "id";  
	private String category_list = "title";  
	private String order_list = "r_order";
	private String getOrder;
	/**
	 * These three fields are filled by the long-click listener and read later by the menu
	 * handlers, so they stay empty until a row has been long-pressed.
	 */
	private String selectedId = "";
	private String selectedCategory = "";
	private String selectedOrder = "";
    private List<Map<String, Object>> list; 
    /**
     * Stars run opposite to the stored order: order 5 maps to one star and order 1 maps to five.
     */
    private String frequency1 = "☆";
    private String frequency2 = "☆☆";
    private String frequency3 = "☆☆☆";
    private String frequency4 = "☆☆☆☆";
    private String frequency5 = "☆☆☆☆☆";
	  
    /** Called when the activity is first created. */  
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.view_category_out); 
        
    	//advertDen
        AdView adView = (AdView)this.findViewById(R.id.adView);

        adView.loadAd(new AdRequest());
  
        ListView view_all = (ListView) findViewById(android.R.id.list); 
            
        db = new DBHelper_Category_out(this);  
        SQLiteDatabase getDB = db.getWritableDatabase();
          
        Cursor cur;
		try 
		{ 
			// The cursor columns are read by position below: 0 is the id, 1 is the name and 2 is
			// the order value.
			cur = db.loadAll(getDB); 
		} catch (Exception e) {  
			// A failed load is treated as a missing table, so the table is created and seeded,
			// then loaded again.
			db.onCreate(getDB);
			String[] category = { getString(R.string.meals), getString(R.string.commodity),getString(R.string.clothingCosts),  
					  getString(R.string.entertainmentExpenses), getString(R.string.communicationCosts), getString(R.string.transportationCosts),  
					  getString(R.string.rent), getString(R.string.medicalExpenses), getString(R.string.eductaionExpenses),  
					  getString(R.string.insurance), getString(R.string.waterFee), getString(R.string.electrical), getString(R.string.coalGasExpense),  
					  getString(R.string.taxRevenue), getString(R.string.spencialExpenditure), getString(R.string.others) };  
			for (int i = 0; i < category.length; i++) {  
				ContentValues values = new ContentValues();  
				values.put("category", category[i]);
    			// Every seeded category gets order 1, so each one first shows five stars.
    			values.put("display_order", 1);
    			getDB.insert("category_expense_tb", "category", values);
			}  
			cur = db.loadAll(getDB);  	           
		}

		// On an empty cursor, isAfterLast is already true, so the loop adds nothing and the list
		// shows empty.
		cur.moveToFirst();
		Map<String, Object> note;
	      String stars = null;
	      list = new ArrayList<Map<String, Object>>();  

		while (!cur.isAfterLast()) {  
			note = new HashMap<String, Object>();  
		      note.put(id_list, cur.getString(0));  
		      note.put(category_list, cur.getString(1));  
		      getOrder = cur.getString(2);
		      if (getOrder.equals("5")) {
		          stars = frequency1;}
		          else if (getOrder.equals("4")) {
		          stars = frequency2;} 
		          else if (getOrder.equals("3")) {
		            stars = frequency3;}
		            else if (getOrder.equals("2")) {
		              	stars = frequency4;}
		              	else if (getOrder.equals("1")) {
		                	stars = frequency5;}
		      note.put(order_list, stars);
		      
			list.add(note);  
			cur.moveToNext();
		}  
		cur.close();
		getDB.close();
		  
		// Only the name and star string are bound to views; the id stays in the map for the menu
		// handlers.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_category,  
				new String[] { category_list, order_list },  
				new int[] { R.id.category_name, R.id.display_order });  
		view_all.setAdapter(adapter);
		  
	    view_all.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
	            
	        public boolean onItemLongClick(AdapterView<?> listview, View arg1, int arg2, long id) {  
	            selectedId = "";
	            selectedCategory = "";
	            selectedOrder = "";
	            // SimpleAdapter reports each item's id as its position, so id indexes straight
	            // into list.
	            selectedId = (String) list.get((int) id).get(id_list);  	
	            selectedCategory = (String) list.get((int) id).get(category_list);
	            // This holds the star string, not the numeric order, and that string is what gets
	            // sent to the editor under "order".
	            selectedOrder = (String) list.get((int) id).get(order_list);
					// Returning false leaves the long-press unconsumed, so the context menu still
					// opens after the selection is stored.
					return false;  
				}  
			});  
	           
		view_all.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {  
	        @Override  
				public void onCreateContextMenu(ContextMenu menu, View v,  
						ContextMenu.ContextMenuInfo menuInfo) {  
					menu.setHeaderTitle(R.string.sub_menu);  
					menu.add(Menu.NONE, update_id, Menu.NONE, R.string.menu_edit);  
					menu.add(Menu.NONE, delete_id, Menu.NONE, R.string.menu_delete);  
			  		menu.add(Menu.NONE, return_id, Menu.NONE, R.string.cancel);
				}  
			});  
		}  
		  
		@Override  
		public boolean onCreateOptionsMenu(Menu menu) {  
	    	super.onCreateOptionsMenu(menu);
			menu.add(0, register_id, 0, R.string.menu_new); 
			return true;  
		}  

  
		/**
		 * Handles both the options item and the context items, which works because their ids come
		 * from distinct Menu.FIRST offsets.
		 */
		public boolean onMenuItemSelected(int featureId, MenuItem item) {  
			switch (item.getItemId()) {  
				case register_id:  
		              intent.setClass(this, New_category_out.class);  
		              startActivity(intent);
		              // Finishing here keeps this list from sitting behind the next screen with
		              // stale data.
		              finish();
					return true;  
				case delete_id:  
					confirmDelete();
					return true;  
				case update_id:  
					Intent intent_edit = new Intent();  
					intent_edit.setClass(this, Edit_category_out.class);  
					  
					// The editor receives the id, the name and the star string under the keys
					// "id", "category" and "order".
					Bundle bundle = new Bundle();  
					bundle.putString("id", selectedId);  
					bundle.putString("category", selectedCategory);
					  
					bundle.putString("order", selectedOrder);
					  
					intent_edit.putExtras(bundle);
					startActivity(intent_edit);
					finish();
					return true;  
				default:  
					return super.onMenuItemSelected(featureId, item);  
			}  
		}

		/**
		 * The deletion runs only from the positive button; cancel just closes the dialog.
		 */
		public void confirmDelete(){ //dialog
			new AlertDialog.Builder(this)
			.setTitle(R.string.make_sure)  
			.setMessage(R.string.delete4)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {  		
			public void onClick(DialogInterface dialog, int which) {  
            	doDelete();			
				}			
			})  
            .setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}				
			})
			.show();
		}
		
		/**
		 * Shows a message dialog; its OK button has no listener, so it only dismisses.
		 */
		public void showNoCategoryChosen(){
			new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(R.string.error_01)  
	         		.setPositiveButton(R.string.ok, null).show();
		}
		
		public void showNoCategoryName(){
			new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(R.string.error_12)  
	         		.setPositiveButton(R.string.ok, null).show();
		}
	
		public void showCategoryInUse(){
			new AlertDialog.Builder(this).setTitle(R.string.message).setMessage(R.string.error_11)  
	 		.setPositiveButton(R.string.ok, null).show();
		}
		
		public void doDelete(){
			DBHelper_Deposit db_income = new DBHelper_Deposit(this);
		    SQLiteDatabase getDB_income = db_income.getWritableDatabase();
		      
		    // Selects expense rows whose category_expense_id matches the selected id, to see
		    // whether the category is still in use.
		    String where = " category_expense_id ="+selectedId;
		      
		    Cursor cur1 = getDB_income.query("expense_tb", new String[]{"expense"}, where, null, null, null, null);
		            
		              cur1.moveToFirst();  
		              int count = 0;
		              
		              // Counts rows one by one; for example, three matching expenses leave count
		              // at 3 and block the delete.
		              while (!cur1.isAfterLast()) {
		            	count++;
		            	cur1.moveToNext();
		              }
		  
		              cur1.close();
		              getDB_income.close();
		              
		              // The category is removed only when no expense refers to it; otherwise a
		              // dialog explains that it is in use.
		              if (count == 0) {
		                db = new DBHelper_Category_out(this);  
		                SQLiteDatabase getDB = db.getWritableDatabase();
		                
		                db.deleteNote(getDB, selectedId);  
		                getDB.close();
		                
		                Toast.makeText(this, getString(R.string.haddelete), Toast.LENGTH_SHORT).show();
		                
		                // Starting this activity again and finishing the current one rebuilds the
		                // list without the deleted row.
		                intent.setClass(this, View_category_out.class);  
		                startActivity(intent);
		                finish();
		              }
		              else{
		            	  showCategoryInUse();
		              }
		}
		
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes the back key after finishing, so the default back handling
			// does not run.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
	            finish();
	            return true;
	        } else {
	            return super.onKeyDown(keyCode, event);
	        }
		}
}
