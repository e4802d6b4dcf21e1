package mo.in.an.moneynote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Test helpers: reach the screens the way the app does, and read the app's database. */
final class Screens {

	private Screens() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen that {@code from} started last, checking that it is {@code screen}. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Leaves the tables as a first run {@code back} months ago did, with its zero balance row. */
	static void startAt(int back) {
		new DBHelper_Balance(RuntimeEnvironment.getApplication()).close();
		new DBHelper_Deposit(RuntimeEnvironment.getApplication()).close();
		new DBHelper_Payment(RuntimeEnvironment.getApplication()).close();
		exec("insert into balance_tb (income, expense, balance, year_month) values (0, 0, 0, ?)", month(back));
	}

	/** Opens Top, presses the notes button and returns the menu it opens. */
	static Menu_view menu() {
		Top top = Robolectric.setupActivity(Top.class);
		top.findViewById(R.id.moneyNotes_button).performClick();
		return next(top, Menu_view.class);
	}

	/** Opens a screen from a button of the main menu. */
	static <T extends Activity> T open(int button, Class<T> screen) {
		Menu_view menu = menu();
		menu.findViewById(button).performClick();
		return next(menu, screen);
	}

	static void clickMenu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	/** Long-presses a list row, then picks an item of the context menu it opens. */
	static void contextMenu(Activity activity, int row, int itemId) {
		list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, row, row);
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId));
		idle();
	}

	static void type(Activity activity, int viewId, String text) {
		((TextView) activity.findViewById(viewId)).setText(text);
	}

	static String shown(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	/** The value under {@code key} of a SimpleAdapter row. */
	@SuppressWarnings("unchecked")
	static Object cell(Activity screen, int row, String key) {
		return ((Map<String, Object>) list(screen).getItemAtPosition(row)).get(key);
	}

	static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String text(int stringId) {
		return RuntimeEnvironment.getApplication().getString(stringId);
	}

	static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("money_note.db", 0, null);
	}

	static void exec(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	/** Rows of a query, each row's columns joined by commas. */
	static List<String> rows(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor cur = db.rawQuery(sql, args);
		List<String> rows = new ArrayList<String>();
		while (cur.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cur.getColumnCount(); i++) {
				row.append(i == 0 ? "" : ",").append(cur.getString(i));
			}
			rows.add(row.toString());
		}
		cur.close();
		db.close();
		return rows;
	}

	/** The month {@code back} months before this one, as yyyyMM. */
	static String month(int back) {
		return format("yyyyMM", back);
	}

	/** Day 05 of the month {@code back} months before this one, as yyyy-MM-dd. */
	static String day(int back) {
		return format("yyyy-MM", back) + "-05";
	}

	private static String format(String pattern, int back) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, -back);
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}
}
