/*
 * Adds an income category whose display order comes from a star rating. The spinner's listener
 * turns the chosen rating into the order value held in order. The register menu item runs addData,
 * which rejects an empty or already used name and otherwise inserts the row into
 * category_income_tb. After a save, and on the back key, the activity opens View_category_in and
 * finishes.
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

public class New_category_in extends Activity {
	private ArrayAdapter<String> adapter;

	private DBHelper_Category_in db;
	private EditText category_in_input;
	private String TABLE_NAME = "category_income_tb", order;
	private List<String> list_frequency = new ArrayList<String>();
	/**
	 * Runs of one to five star characters: the spinner shows them, and its listener compares the
	 * chosen item against them to set order.
	 */
	private String frequency1 = "\u2606", frequency2 = "\u2606\u2606",
			frequency3 = "\u2606\u2606\u2606",
			frequency4 = "\u2606\u2606\u2606\u2606",
			frequency5 = "\u2606\u2606\u2606\u2606\u2606";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_category_in);

		 //add a ads
		 AdView adView = (AdView) this.findViewById(R.id.adView);
		 // Requests an ad for the banner view in the layout.
		 adView.loadAd(new AdRequest());

		category_in_input = (EditText) findViewById(R.id.category_in_new);

		spinner_frequency();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Menu.FIRST is the id that onMenuItemSelected matches to addData.
		menu.add(0, Menu.FIRST, 0, R.string.menu_register);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case Menu.FIRST:
			addData();
			break;
		}
		// super is called after addData as well, and its result is what gets returned.
		return super.onMenuItemSelected(featureId, item);

	}

	public void spinner_frequency() {

		Spinner frequency_spinner = (Spinner) findViewById(R.id.frequency_spinner);

		// add the list which consists of frequencies to spinner
		list_frequency.add(frequency5);
		list_frequency.add(frequency4);
		list_frequency.add(frequency3);
		list_frequency.add(frequency2);
		list_frequency.add(frequency1);

		// Five stars are listed first, so position 0 is five stars; as the spinner reports its
		// first selection, order starts at 1 unless another row is picked.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_frequency);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frequency_spinner.setAdapter(adapter);

		frequency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String changeValue = adapter.getItem(arg2);
				// More stars give a lower order value: five stars map to 1 and one star maps to 5.
				if (changeValue.equals(frequency1)) {
					order = "5";
				} else if (changeValue.equals(frequency2)) {
					order = "4";
				} else if (changeValue.equals(frequency3)) {
					order = "3";
				} else if (changeValue.equals(frequency4)) {
					order = "2";
				} else if (changeValue.equals(frequency5)) {
					order = "1";
				}

				arg0.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}

		});

		frequency_spinner.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);
				return false;
			}
		});

		frequency_spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}
		});

	}

	// insert new category_in
	public void addData() {
		String category_in_input_get = category_in_input.getText().toString().trim();

		// After trimming, a name of only spaces counts as empty, and the field is cleared.
		if (category_in_input_get.equals("")) {
			showNoCategoryName();
			category_in_input.setText("");

		} else {
			db = new DBHelper_Category_in(this);
			SQLiteDatabase getDB = db.getWritableDatabase();

			// check if this data is exist in database already
			String where = "category = ?";

			// The name goes in as a bound argument and must match exactly; any existing row with
			// that name blocks the insert.
			Cursor cur = getDB.query(TABLE_NAME,
					new String[] { "category_income_id" }, where,
					new String[] { category_in_input_get }, null, null, null);

			if (cur.getCount() != 0) {
				showCategoryNameTaken();
				cur.close();
				getDB.close();
			} else {
				cur.close();
				ContentValues cv = new ContentValues();
				cv.put("category", category_in_input_get);
				// display_order stores the string that the spinner listener last set.
				cv.put("display_order", order);

				try {
					getDB.insert(TABLE_NAME, null, cv);
				} catch (Exception e) {
				}

				// The handle is closed on both branches before the screen is left.
				getDB.close();

				Toast.makeText(this, getString(R.string.hadadd),
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				intent.setClass(this, View_category_in.class);
				startActivity(intent);
				finish();
			}

		}

	}

	public void showNoCategoryName() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_12)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showCategoryNameTaken() {
		new AlertDialog.Builder(this).setTitle(R.string.message)
				.setMessage(R.string.error_20)
				.setPositiveButton(R.string.ok, null).show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back opens the category list rather than returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, View_category_in.class);
			startActivity(intent);
			finish();

		} else {

			result = super.onKeyDown(keyCode, event);

		}

		return result;
	}
}
