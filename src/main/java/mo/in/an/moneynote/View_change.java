/*
 * Draws a line chart of expense totals per category for three consecutive months ending at a month
 * picked from a spinner, scaled against a stored maximum. onCreate loads that maximum and fills
 * the spinner with year_month values from balance_tb. Each selection runs, in this order,
 * memoOfEveryThreeMonth (per-month category sums into list1–list3), categoryOfThreeMonth (category
 * order into list4), dataSet (merge into the static list5) and draw. The inner chart view then
 * reads list5, thisMonth and mySetMax. The options menu lets the user store a new maximum, reloads
 * it and rebuilds the spinner, which redraws the chart.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View_change extends Activity {

	/**
	 * Opened by memoOfEveryThreeMonth and closed at the end of categoryOfThreeMonth, so the two
	 * must run as a pair in that order.
	 */
	private SQLiteDatabase getDB;
	public EditText editInput;
	private int mySetMax;

	/**
	 * Filled by memoOfEveryThreeMonth with maps holding "category" and "cost", one list per month,
	 * and emptied again by dataSet.
	 */
	ArrayList<Map<String, Object>> list1;
	ArrayList<Map<String, Object>> list2;
	ArrayList<Map<String, Object>> list3;
	/**
	 * Categories seen anywhere in the three-month span, largest total first; this order decides
	 * each category's chart color.
	 */
	ArrayList<String> list4;
	/**
	 * Cost stored as a string for a month with no spending in a category, because onDraw parses
	 * every cost with Integer.parseInt.
	 */
	private String zero = "0";
	/**
	 * Static so the inner chart view can read the merged rows; each row has "category", "cost1",
	 * "cost2" and "cost3".
	 */
	public static ArrayList<Map<String, Object>> list5;

	public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public Date date = new Date();
	/**
	 * Today's date split once, when the activity is built, into year, month and day strings.
	 */
	private String[] dateStr = dateFormat.format(date).split("-");

	/**
	 * Month number of the selected month, 1 to 12, used by onDraw to label the x axis.
	 */
	public static int thisMonth;

	private static final int setmaxmoney_id = Menu.FIRST;
	private String TABLE_NAME;
	private DBHelper_myset db;

	/**
	 * db and TABLE_NAME must be set before getmySetmax, which uses both; loading and drawing then
	 * start from the spinner's selection listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_change);

		db = new DBHelper_myset(this);
		TABLE_NAME = "myset_tb";

		// get maxmoney
		getmySetmax();

		// show Spinner
		spinner_month();

	}

	// call on Draw_Graphics_here to draw
	public void draw() {
		// Each call adds a new chart view to the layout, on top of the views that are already
		// there.
		FrameLayout m_month_layout = (FrameLayout) findViewById(R.id.month_graphics_layout);
		Draw_Graphics_here graphics = new Draw_Graphics_here(this);
		m_month_layout.addView(graphics);

	}

	// a memo list of category/year/month
	public void memoOfEveryThreeMonth() {
		DBHelper_Category_out dbcheck_out = new DBHelper_Category_out(this);
		DBHelper_Payment dbHelper = new DBHelper_Payment(this);
		getDB = dbHelper.getWritableDatabase();

		// An empty selection means today's year and month. Otherwise the item is a six-character
		// year_month: characters 0–3 become yyyy and 4–5 become mm, and an mm of "03" gives
		// thisMonth 3.
		if(strSelected.equals("")){
			yyyy = dateStr[0];
			mm = dateStr[1];
			thisMonth = Integer.parseInt(dateStr[1]);
		}else{
			yyyy = strSelected.substring(0,4);
			mm = strSelected.substring(4,6);
			thisMonth = Integer.parseInt(strSelected.substring(4,6));
		}
		
		list1 = new ArrayList<Map<String, Object>>();
		list2 = new ArrayList<Map<String, Object>>();
		list3 = new ArrayList<Map<String, Object>>();

		// i counts months back from the selected one. SQLite's date modifier rolls over the year,
		// so with mm "01", i = 1 gives month 12 of the year before.
		for (int i = 0; i < 3; i++) {
			String date = yyyy+"-"+mm+"-"+"01";
			String get_theMonth = "SELECT date('" + date + "', '-" + i + " month') ;";
			Cursor cur_balace_5 = getDB.rawQuery(get_theMonth, null);
			String theMonth_1 = null;
			
			// The date SELECT returns one row, so the loop leaves that single value in theMonth_1.
			for (cur_balace_5.moveToFirst(); !cur_balace_5.isAfterLast(); cur_balace_5.moveToNext()) {
				theMonth_1 = cur_balace_5.getString(0);
			}
			cur_balace_5.close();
			
			try{
				String[] dateNew = theMonth_1.split("-");
				// The range runs from day 01 to day 31. Compared as yyyy-MM-dd text, "-31" sorts
				// after every real day, so the whole month is covered.
				String yyyymm = dateNew[0]+"-"+dateNew[1]+"-";
				String date1 = yyyymm+"01";
				String date2 = yyyymm+"31";
				
				String where_3_month = "date between '" + date1 + "' and '" + date2 + "'" + 
				" and A.category_expense_id = B.category_expense_id";
				// Joins expenses to their category, sums each category's expenses in the month and
				// orders the groups by that sum, lowest first; the sum is read back as a string.
				Cursor cursor1 = getDB.query("expense_tb as A, category_expense_tb as B", 
						new String[] { "B.category", "sum(A.expense)" }, where_3_month, null,
						"B.category", null, "sum(A.expense)");
				cursor1.moveToFirst();
			
				while (!cursor1.isAfterLast()) {
					Map<String, Object> a1 = new HashMap<String, Object>();
					a1.put("category", cursor1.getString(0));
					a1.put("cost", cursor1.getString(1));
					if (i == 0) {
						list1.add(a1);
					} else if (i == 1) {
						list2.add(a1);
					} else {
						list3.add(a1);
					}
					cursor1.moveToNext();
				}
				cursor1.close();
			}catch (Exception e){
				DBHelper_Category_out dc = new DBHelper_Category_out(this);
				SQLiteDatabase db = dc.getWritableDatabase();
				dc.onCreate(db);
				String[] categoryName = { this.getString(R.string.meals),
						this.getString(R.string.commodity),
						this.getString(R.string.clothingCosts),
						this.getString(R.string.entertainmentExpenses),
						this.getString(R.string.communicationCosts),
						this.getString(R.string.transportationCosts),
						this.getString(R.string.rent), 
						this.getString(R.string.medicalExpenses), 
						this.getString(R.string.eductaionExpenses),
						this.getString(R.string.insurance),
						this.getString(R.string.waterFee),
						this.getString(R.string.electrical),
						this.getString(R.string.coalGasExpense),
						this.getString(R.string.taxRevenue),
						this.getString(R.string.spencialExpenditure),
						this.getString(R.string.others) };
				for(int y = 0; y<categoryName.length; y++){
					ContentValues values = new ContentValues();
					values.put("category", categoryName[y]);
					values.put("display_order", 1);
					db.insert("category_expense_tb", "category", values);
				}
				db.close();
			}
		}
	}// method

	// record the category only
	public void categoryOfThreeMonth() {

		// Needs yyyy and mm from memoOfEveryThreeMonth. The span runs from day 01 two months back
		// to day 31 of the selected month.
		String date = yyyy+"-"+mm+"-"+"01";
		String get_theMonth = "SELECT date('" + date + "', '-" + 2 + " month') ;";
		Cursor cur_balace_5 = getDB.rawQuery(get_theMonth, null);
		String theMonth_2 = null;
		
		for (cur_balace_5.moveToFirst(); !cur_balace_5.isAfterLast(); cur_balace_5.moveToNext()) {
			theMonth_2 = cur_balace_5.getString(0);
		}
		cur_balace_5.close();
		
		String date4 = yyyy+"-"+mm+"-31";
		String[] dateNew = theMonth_2.split("-");
		String date3 = dateNew[0]+"-"+dateNew[1]+"-"+"01";

		String where_3M = "date between '" + date3 + "' and '" + date4 + "'" 
									+ " and A.category_expense_id = B.category_expense_id";
		// The distinct, grouped query returns each category once, ordered by its total over the
		// whole span, largest first.
		Cursor cursor2 = getDB.query(true, "expense_tb as A, category_expense_tb as B",
						new String[] { "B.category" }, where_3M, null, "B.category", null, "sum(A.expense) desc", null);
		cursor2.moveToFirst();
		list4 = new ArrayList<String>();
		while (!cursor2.isAfterLast()) {
			list4.add(cursor2.getString(0));
			cursor2.moveToNext();
		}
		cursor2.close();
		// Closing getDB here means memoOfEveryThreeMonth must reopen it before this method can run
		// again.
		getDB.close();
	}// method

	// let all data to list5
	public void dataSet() {
		// For each category in list4, looks up its cost in each monthly list and uses zero when it
		// is absent. A category found in list1 and list3 but not in list2 gets cost1, cost2 "0"
		// and cost3.
		list5 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list4.size(); i++) {
			// list1 selected month, list2 one month before, list3 two months before
			String category = list4.get(i);
			Map<String, Object> a1 = new HashMap<String, Object>();
			a1.put("category", category);
			if (list1.size() != 0) {
				for (int t = 0; t < list1.size(); t++) {
					String list1_category = (String) list1.get(t).get("category");
					if (list1_category.equals(category)) {
						a1.put("cost1", list1.get(t).get("cost"));
						break;
					} else if (t == list1.size() - 1) {
						a1.put("cost1", zero);
					}
				}
			} else {
				a1.put("cost1", zero);
			}
			if (list2.size() != 0) {
				for (int t = 0; t < list2.size(); t++) {
					String list2_category = (String) list2.get(t).get("category");
					if (list2_category.equals(category)) {
						a1.put("cost2", list2.get(t).get("cost"));
						break;
					} else if (t == list2.size() - 1) {
						a1.put("cost2", zero);
					}
				}
			} else {
				a1.put("cost2", zero);
			}
			if (list3.size() != 0) {
				for (int t = 0; t < list3.size(); t++) {
					String list3_category = (String) list3.get(t).get("category");
					if (list3_category.equals(category)) {
						a1.put("cost3", list3.get(t).get("cost"));
						break;
					} else if (t == list3.size() - 1) {
						a1.put("cost3", zero);
					}
				}
			} else {
				a1.put("cost3", zero);
			}
			list5.add(a1);
		}
		// Only list5 survives the merge; the four inputs are emptied so the next selection starts
		// from nothing.
		list1.clear();
		list2.clear();
		list3.clear();
		list4.clear();
	}

	// draw with canvas
	class Draw_Graphics_here extends View {
		/**
		 * Set by onSizeChanged; every coordinate in onDraw is derived from these two.
		 */
		int displayWidth, displayHeight; // get the height & width of screen
		private Resources res = getResources();
		private String strMonth = res.getString(R.string.strMonth);

		public Draw_Graphics_here(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			// rectangle
			paint.setColor(Color.BLUE);
			canvas.drawLine(50, 0, 50, displayHeight - 50, paint);
			canvas.drawLine(50, displayHeight - 50, displayWidth - 30, displayHeight - 50, paint);

			// rectangle's triangle
			Path path0 = new Path();
			path0.moveTo(45, 5);
			path0.lineTo(50, 0);
			path0.lineTo(55, 5);
			canvas.drawPath(path0, paint);
			Path path1 = new Path();
			path1.moveTo(displayWidth - 35, displayHeight - 55);
			path1.lineTo(displayWidth - 30, displayHeight - 50);
			path1.lineTo(displayWidth - 35, displayHeight - 45);
			canvas.drawPath(path1, paint);

			// rectangle's line initial
			int intUnit10p = (displayHeight - 50) / 10;
			int intUnit20p = (displayHeight - 50) / 5;
			int intUnit30p = (displayHeight - 50) / 10 * 3;
			int intUnit40p = (displayHeight - 50) / 10 * 4;
			int intUnit50p = (displayHeight - 50) / 2;
			int intUnit60p = (displayHeight - 50) / 10 * 6;
			int intUnit70p = (displayHeight - 50) / 10 * 7;
			int intUnit80p = (displayHeight - 50) / 10 * 8;
			int intUnit90p = (displayHeight - 50) / 10 * 9;

			// rectangle's line
			paint.setColor(Color.BLACK);
			// Each tick is a 3-pixel-tall bar spanning x 49 to 51, centred on the axis at that
			// height.
			canvas.drawRect(49, displayHeight - 50 - intUnit10p - 1, 51, displayHeight - 50 - intUnit10p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit20p - 1, 51, displayHeight - 50 - intUnit20p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit30p - 1, 51, displayHeight - 50 - intUnit30p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit40p - 1, 51, displayHeight - 50 - intUnit40p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit50p - 1, 51, displayHeight - 50 - intUnit50p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit60p - 1, 51, displayHeight - 50 - intUnit60p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit70p - 1, 51, displayHeight - 50 - intUnit70p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit80p - 1, 51, displayHeight - 50 - intUnit80p + 1, paint);
			canvas.drawRect(49, displayHeight - 50 - intUnit90p - 1, 51, displayHeight - 50 - intUnit90p + 1, paint);

			// rectangle number
			paint.setColor(Color.BLACK);
			canvas.drawText("0", 35, displayHeight - 50, paint);
			canvas.drawText("1", 35, displayHeight - 50 - intUnit10p, paint);
			canvas.drawText("2", 35, displayHeight - 50 - intUnit20p, paint);
			canvas.drawText("3", 35, displayHeight - 50 - intUnit30p, paint);
			canvas.drawText("4", 35, displayHeight - 50 - intUnit40p, paint);
			canvas.drawText("5", 35, displayHeight - 50 - intUnit50p, paint);
			canvas.drawText("6", 35, displayHeight - 50 - intUnit60p, paint);
			canvas.drawText("7", 35, displayHeight - 50 - intUnit70p, paint);
			canvas.drawText("8", 35, displayHeight - 50 - intUnit80p, paint);
			canvas.drawText("9", 35, displayHeight - 50 - intUnit90p, paint);

			canvas.drawText(String.valueOf(mySetMax), 0, 10, paint);
			// x axis number
			int iMonth = thisMonth;
			String strMonth1 = String.valueOf(iMonth);
			canvas.drawText(strMonth1 + strMonth, displayWidth - 50, displayHeight - 30, paint);
			// The two earlier month labels wrap across the year: month 1 shows 11 and 12, and
			// month 2 shows 12 and 1.
			if (iMonth == 1) {
				canvas.drawText("12", displayWidth / 2, displayHeight - 30, paint);
				canvas.drawText("11", 50, displayHeight - 30, paint);
			} else if (iMonth == 2) {
				canvas.drawText(String.valueOf(iMonth - 1), displayWidth / 2, displayHeight - 30, paint);
				canvas.drawText("12", 50, displayHeight - 30, paint);
			} else {
				canvas.drawText(String.valueOf(iMonth - 1), displayWidth / 2, displayHeight - 30, paint);
				canvas.drawText(String.valueOf(iMonth - 2), 50, displayHeight - 30, paint);
			}

			// x : position
			int[] color = { 0xffff4000, 0xffffc000, 0xffa0ff00, 0xff00ff40, 0xff00ffc0, 0xff0060ff,
					0xffa000ff, 0xffff00c0, 0xfff1bfaa, 0xff99ab4e, 0xffeeeaec, 
					0xffcc3300, 0xff38a1db, 0xffc3d825, 0xffff8c00 }; // category
												// color
			if (list5.size() != 0) {
				int y = 0;
				for (int i = 0; i < list5.size(); i++) {
					paint.setStyle(Style.STROKE);
					// The costs come from SQL sums read as text, so this parse needs integer
					// totals.
					int int_list5_cost_a = Integer.parseInt((String) list5.get(i).get("cost1"));
					int int_list5_cost_b = Integer.parseInt((String) list5.get(i).get("cost2"));
					int int_list5_cost_c = Integer.parseInt((String) list5.get(i).get("cost3"));
					Float float_cost_a = 0.0f;
					Float float_cost_b = 0.0f;
					Float float_cost_c = 0.0f;
					// A cost maps to a height in proportion to mySetMax. With mySetMax 1000,
					// cost 250 and an axis of 500, y = 500 - 125 = 375. A cost at or above
					// mySetMax keeps y at 0, the top edge, and a mySetMax of 0 never reaches the
					// division.
					if (int_list5_cost_a < mySetMax) {
						float_cost_a = (float) int_list5_cost_a / (float) mySetMax;
						float_cost_a = (float) displayHeight - 50 - ((float) displayHeight - 50) * float_cost_a;
					}
					if (int_list5_cost_b < mySetMax) {
						float_cost_b = (float) int_list5_cost_b / (float) mySetMax;
						float_cost_b = (float) displayHeight - 50 - ((float) displayHeight - 50) * float_cost_b;
					}
					if (int_list5_cost_c < mySetMax) {
						float_cost_c = (float) int_list5_cost_c / (float) mySetMax;
						float_cost_c = (float) displayHeight - 50 - ((float) displayHeight - 50) * float_cost_c;
					}

					// draw path with line
					Path path = new Path();
					paint.setColor(color[i]);
					path.moveTo(50, float_cost_c);
					path.lineTo(displayWidth / 2, float_cost_b);
					path.lineTo(displayWidth - 50, float_cost_a);
					canvas.drawPath(path, paint);

					// color's category
					paint.setStyle(Style.FILL);// because rect
					// Legend squares at the right edge start at height/20 and are stacked 30
					// pixels apart, each with its category name written over it.
					canvas.drawRect(displayWidth - 45, displayHeight / 20 + y, displayWidth, displayHeight / 20 + 30 + y, paint);

					// write category
					paint.setColor(Color.BLACK);
					paint.setTextSize(12);
					String category = (String) list5.get(i).get("category");
					canvas.drawText(category, displayWidth - 45, displayHeight / 20 + 20 + y, paint);

					y += 30;
					// draw a point for each month of the path
					paint.setColor(color[i]);
					canvas.drawRect(50 - 2, float_cost_c - 2, 50 + 2, float_cost_c + 2, paint);
					canvas.drawRect(displayWidth / 2 - 2, float_cost_b - 2, displayWidth / 2 + 2, float_cost_b + 2, paint);
					canvas.drawRect(displayWidth - 50 - 2, float_cost_a - 2, displayWidth - 50 + 2, float_cost_a + 2, paint);
					
					// only 15 colors are available
					if (i == 14) {
						break;
					}
				}
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xffffa07a);
				String string1 = "No Data!"; 
				paint.setColor(Color.BLACK); 
				paint.setTextSize(14); 
				paint.setTextScaleX(2);
				canvas.drawText(string1, displayWidth / 3, displayHeight / 2, paint); 
			}

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			this.displayWidth = w;
			this.displayHeight = h;

		}
	};

	/**
	 * Spinner items: every year_month from balance_tb up to the current month.
	 */
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Stays empty until the first selection, which makes memoOfEveryThreeMonth fall back to
	 * today's month.
	 */
	private String strSelected = "";
	private String yyyy = "", mm = "";

	// spinner
	public void spinner_month() {
		// Rebuilds the spinner from scratch with a new adapter and listeners. It is called again
		// after the maximum changes so that the chart is redrawn.
		Spinner m_spinner = (Spinner) findViewById(R.id.month_spinner_graphics);

		// 設定日期
		DateFormat df = new SimpleDateFormat("yyyyMM");
		Date date = new Date();
		String strDate = df.format(date);

		// 讀取SQL表所有的年月(資料庫)
		DBHelper_Payment db = new DBHelper_Payment(this);
		SQLiteDatabase getDB = db.getWritableDatabase();

		// The current yyyyMM is compared unquoted with year_month, and the results are sorted so
		// the last item is the latest month.
		String sql = "SELECT year_month " + "from balance_tb " + "where year_month <=" + strDate
				+ " order by year_month ;";
		Cursor cur = getDB.rawQuery(sql, null);
		int countRow = cur.getCount();
		list.clear();
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			list.add(cur.getString(0));
		}
		cur.close();
		getDB.close();

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner.setAdapter(adapter);
		// Preselects the latest month.
		m_spinner.setSelection(countRow - 1);

		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> m_spinner, View v, int position, long id) {
				// The four calls must run in this order: each one depends on lists or fields
				// filled by the one before it.
				strSelected = adapter.getItem(position);
				memoOfEveryThreeMonth();
				categoryOfThreeMonth();
				dataSet();
				draw();
				m_spinner.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> m_spinner) {
				m_spinner.setVisibility(View.VISIBLE);
			}
		});

		// Touch and focus handlers keep the spinner visible, and the touch handler returns false
		// so the spinner still opens normally.
		m_spinner.setOnTouchListener(new Spinner.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);
				return false;
			}
		});
		m_spinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);

			}
		});
	}

	// back key closes the screen
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// MaxMoney

    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        menu.add(0, setmaxmoney_id, 0, R.string.menu_setmaxmoney);

        return true;
    }

    /**
     * Opens the maximum chooser for that entry; all other items go to the default handling.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	boolean result;
    	switch (item.getItemId()){
    	case setmaxmoney_id:
    		chooseMaxMoney();
    		result = true;
    		break;
       	default:
    		result = super.onMenuItemSelected(featureId, item);
    	}
    	return result;   
    }
    
    /**
     * Starts at 0 and keeps the last tapped position across dialogs, so confirming without a tap
     * stores the previous choice, "100" the first time.
     */
    private int selectedID;
    
    /**
     * Shows the four maximum values as a single-choice list inside a dialog; the confirm button
     * saves the tapped one.
     */
    public void chooseMaxMoney(){
    	final ListView listview = new ListView(this);
        listview.setScrollingCacheEnabled(false);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//set radio type
        
        final String name[] = { "100","1000","10000","100000"};
		ArrayAdapter<String> arrayadapter= new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,name);
		listview.setAdapter(arrayadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				// The id from an ArrayAdapter equals the position, so it indexes name directly.
				selectedID = (int)id;
				v.setPressed(true);
			}
		});

		new AlertDialog.Builder(this)
		.setTitle(R.string.maxMoney)
		.setView(listview)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
			ContentValues cv = new ContentValues();
			
			// The choice is stored as its string, as MYSETMAX in the settings table.
			cv.put(DBHelper_myset.MYSETMAX, name[selectedID]);
				
				SQLiteDatabase db_myset = db.getWritableDatabase();
				// Saves the value, reloads mySetMax and rebuilds the spinner so the chart is
				// redrawn at the new scale. Any exception is caught and ignored, so the old
				// maximum stays in use.
				try {
					db.update(cv, db_myset);
					db.close();
					getmySetmax();
					spinner_month();
				}catch (Exception e){
				}
			}
		})
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		}).show();
    }
    
    /**
     * Reads the settings row whose ID is 1 and copies its maximum into mySetMax for onDraw to
     * scale against.
     */
    public void getmySetmax(){
    	StringBuffer sb_where = new StringBuffer();
		sb_where.append(DBHelper_myset.ID);
		sb_where.append("=");
		sb_where.append(1);
		
		SQLiteDatabase db_myset = db.getWritableDatabase();
		Cursor cur_myset = null;
		
		try{
			cur_myset = db_myset.query(TABLE_NAME, null,sb_where.toString(), null,
					null, null, null, null);
		}catch (Exception e) {
			// If the first query fails, the helper's onCreate is run to create the table and the
			// query is tried once more.
			db.onCreate(db_myset);
			cur_myset = db_myset.query(TABLE_NAME, null,sb_where.toString(), null,
					null, null, null, null);
		}
		for (cur_myset.moveToFirst(); !cur_myset.isAfterLast(); cur_myset.moveToNext()){
			// Column 1 is read as the maximum; with no matching row mySetMax keeps its previous
			// value, 0 at first.
			mySetMax = cur_myset.getInt(1);
		}
		cur_myset.close();
		// Closes the helper, so the confirm handler in chooseMaxMoney opens it again with
		// getWritableDatabase before its update.
		db.close();
    }
	 
}// class
