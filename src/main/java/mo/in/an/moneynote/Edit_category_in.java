/*
 * Lets the user rename an income category and change its star frequency, then saves both to
 * category_income_tb. onCreate fills the name box and the spinner from the intent's "category",
 * "order" and "id" extras. The spinner listener turns the picked star string into a digit kept in
 * order. register checks the name, rejects a name another row already uses, writes the name and
 * digit to the row with that id, and opens View_category_in. The Back key also returns to that
 * list.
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

public class Edit_category_in extends Activity{
	
	private DBHelper_Category_in db;
	private EditText categoryInput;
	/**
	 * Both come from the intent extras and must be present before spinner_frequency and register
	 * run.
	 */
	private String getId,getOrder;
	private List<String> list_frequency = new ArrayList<String>();
	private String frequency1 = "☆",frequency2="☆☆",frequency3="☆☆☆",frequency4="☆☆☆☆",frequency5="☆☆☆☆☆";
	private String TABLE_NAME = "category_income_tb";
	
	private ArrayAdapter<String> adapter;
	/**
	 * Digit string from "1" to "5" that is written to display_order; only the spinner listener
	 * sets it.
	 */
	private String order;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.edit_category_in);
		
		//ad banner
	    AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
		
		categoryInput = (EditText)findViewById(R.id.catecory_in_input);
		
		Bundle extras = getIntent().getExtras();
		String getCategory = extras.getString("category");
		getOrder = extras.getString("order");
		getId = extras.getString("id");
		
		categoryInput.setText(getCategory);
		
		spinner_frequency();
 
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST, 0,R.string.menu_register);

      return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch (item.getItemId()) {
		// Menu.FIRST is the register entry added in onCreateOptionsMenu.
		case Menu.FIRST:
			register();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Must run once, because it appends to list_frequency and a second call would list each star
	 * string twice.
	 */
	public void spinner_frequency(){
		Spinner frequency_spinner = (Spinner) findViewById(R.id.frequency_spinner);
		// Listed from five stars down to one, so position 0 is five stars and position 4 is one
		// star.
		list_frequency.add(frequency5);
		list_frequency.add(frequency4);
		list_frequency.add(frequency3);
		list_frequency.add(frequency2);
		list_frequency.add(frequency1);
		adapter = new ArrayAdapter<String>(
				this,android.R.layout.simple_spinner_item,list_frequency);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frequency_spinner.setAdapter(adapter);
		// A star text that matches none of the five leaves the selection at five stars.
		int position = 0;
		if(getOrder.equals(frequency1))position = 4;
		else if(getOrder.equals(frequency2))position = 3;
		else if(getOrder.equals(frequency3))position = 2;
		else if(getOrder.equals(frequency4))position = 1;
		else if(getOrder.equals(frequency5))position = 0;
		frequency_spinner.setSelection(position);
		frequency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String changeValue =adapter.getItem(arg2);//get selected value
				// Fewer stars store a larger digit: ☆ gives "5" and ☆☆☆☆☆ gives "1".
				if(changeValue.equals(frequency1))order =  "5";
				else if(changeValue.equals(frequency2))order =  "4";
				else if(changeValue.equals(frequency3))order =  "3";
				else if(changeValue.equals(frequency4))order =  "2";
				else if(changeValue.equals(frequency5))order =  "1";
				arg0.setVisibility(View.VISIBLE);//show selected value
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
		});
		frequency_spinner.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// keep the spinner visible when touched
				arg0.setVisibility(View.VISIBLE);
				return false;
			}
	    });
		frequency_spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			// keep the spinner visible when focus changes
    	    public void onFocusChange(View v, boolean hasFocus) {
    	        v.setVisibility(View.VISIBLE);
    	    }
    	});
	}
	
	public void register(){
		 // Because of trim(), a name made only of spaces counts as empty.
		 String category = categoryInput.getText().toString().trim();
		 if(category.equals("")){
			 showNoCategoryName();
			 //clear
			 categoryInput.setText("");
		 }
		 else{
		//get database REFERENCE
		db = new DBHelper_Category_in(this);
		SQLiteDatabase getDB = db.getWritableDatabase();
		// Excluding the row being edited lets a category keep its own name; only another row with
		// the same name blocks the save.
		String where1 = "category = ? and category_income_id != ?";
		Cursor cur = getDB.query(TABLE_NAME, new String[]{
				"category_income_id"}, where1, new String[]{category, getId}, null, null, null);
		int counts = cur.getCount();
		cur.close();
		if(counts != 0){
			showCategoryNameTaken();
			// The database is closed on this path as well, since nothing is updated.
			getDB.close();
		}
		else{
		String where = "category_income_id" +" = ?";
		ContentValues values = new ContentValues();
		values.put("category", category);
		values.put("display_order", order);
		// Updates only the row whose id came in the intent.
		getDB.update("category_income_tb", values, where, new String[]{getId});
		getDB.close();
		
		Toast.makeText(this,getString(R.string.hadchange), Toast.LENGTH_SHORT).show();
		// Starts the list screen explicitly and finishes, so this screen does not stay on the back
		// stack.
		Intent intent = new Intent();
		intent.setClass(this, View_category_in.class);
		startActivity(intent);
		finish();
	}
	}
	
	}
	
	/**
	 * Shown when another income row already has the entered name.
	 */
	public void showCategoryNameTaken(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_20)
		.setPositiveButton(R.string.ok, null)
		.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean ret = false;
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:	
    		Intent intent = new Intent();
    		intent.setClass(this, View_category_in.class);
    		startActivity(intent);
    		finish();
            // Returning true marks Back as handled, so super.onKeyDown runs only for other keys.
            ret = true;
            break;
        }
        if(!ret){
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	
	public void showNoCategoryName(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.message)
		.setMessage(R.string.error_12)
		.setPositiveButton(R.string.ok, null)
		.show();
	}

}
