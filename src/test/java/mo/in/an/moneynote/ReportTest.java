/*
 * Tests the report screens: the balance summary for a chosen period, each expense category's share
 * of a month, the three-month comparison per category, and saving the chart's maximum value. The
 * tests seed balance rows and expenses directly, then read the figures the screens display.
 */
package mo.in.an.moneynote;

import static mo.in.an.moneynote.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * These are the figures read from the balance screen, in order: carried in, deposits,
	 * payments, the difference, and the resulting balance.
	 */
	private static final int[] FIGURES = { R.id.previous_month_transfer, R.id.this_month_deposit,
			R.id.this_month_payment, R.id.money_safe_text, R.id.balance };

	/** Expense categories "food" (1) and "rent" (2), and one expense per (category, amount, date). */
	private static void expenses(Object... rows) {
		exec("create table category_expense_tb (category_expense_id integer primary key autoincrement, category varchar, display_order integer)");
		exec("insert into category_expense_tb (category, display_order) values ('food', 1), ('rent', 1)");
		for (int i = 0; i < rows.length; i += 3) {
			exec("insert into expense_tb (category_expense_id, expense, date, memo) values (?, ?, ?, '')", rows[i], rows[i + 1], rows[i + 2]);
		}
	}

	private static List<String> figures(Activity screen) {
		List<String> shown = new ArrayList<String>();
		for (int id : FIGURES) {
			shown.add(shown(screen, id));
		}
		return shown;
	}

	@SuppressWarnings("unchecked")
	private static List<String> rateRows(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Map<String, Object> row = (Map<String, Object>) list.getItemAtPosition(i);
			rows.add(row.get("category") + "," + row.get("cost") + "," + row.get("rate"));
		}
		return rows;
	}

	@Test
	public void balanceShowsPastMonthTodayAndThisMonth() {
		startAt(1);
		menu();
		// This keeps "yyyy-MM-" from day(0) and sets the day to 01, so these entries are never
		// later than today.
		String first = day(0).substring(0, 8) + "01";
		exec("update balance_tb set income = 500, expense = 200, balance = 100 where year_month = ?", month(1));
		exec("update balance_tb set income = 70, expense = 30, balance = 400 where year_month = ?", month(0));
		exec("insert into income_tb (category_income_id, income, date, memo) values (1, 60, ?, ''), (1, 30, ?, '')", first, first);
		exec("insert into expense_tb (category_expense_id, expense, date, memo) values (1, 45, ?, '')", first);

		View_balance screen = open(R.id.balance_button, View_balance.class);
		assertEquals(text(R.string.untilToday), ((Spinner) screen.findViewById(R.id.month_spinner_balance)).getSelectedItem());
		// The default period sums the entries themselves: 60 + 30 = 90 in and 45 out, on top of
		// the 400 carried in, giving 445. The income and expense columns of the balance row (70
		// and 30) are not used here.
		assertEquals(Arrays.asList("400", "90", "45", "45", "445"), figures(screen));
		select(screen, R.id.month_spinner_balance, 0);
		// Last month uses its balance row: 100 + 500 - 200 = 400.
		assertEquals(Arrays.asList("100", "500", "200", "300", "400"), figures(screen));
		select(screen, R.id.month_spinner_balance, 2);
		// This month uses its row's 70 and 30: 70 - 30 = 40 and 400 + 40 = 440.
		assertEquals(Arrays.asList("400", "70", "30", "40", "440"), figures(screen));

		exec("delete from balance_tb where year_month = ?", month(0));
		// Selecting position 0 in between makes the next selection a real change, so the screen
		// reloads. Without a row for this month, the carried-in figure is 0 and this month shows
		// all zeros.
		select(screen, R.id.month_spinner_balance, 0);
		select(screen, R.id.month_spinner_balance, 1);
		assertEquals(Arrays.asList("0", "90", "45", "45", "45"), figures(screen));
		select(screen, R.id.month_spinner_balance, 0);
		select(screen, R.id.month_spinner_balance, 2);
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), figures(screen));
	}

	@Test
	public void rateShowsOnlyTheChosenMonthsShares() {
		startAt(1);
		menu();
		expenses(1, 300, day(0), 2, 100, day(0), 2, 50, day(1));

		View_rate screen = open(R.id.category_button, View_rate.class);
		// This month is food 300 and rent 100 out of 400, so the shares are 75.0 and 25.0 percent.
		// Last month's 50 is left out.
		assertEquals(Arrays.asList("food,300,75.0", "rent,100,25.0"), rateRows(screen));
		select(screen, R.id.spinner_graphics, 0);
		assertEquals(Arrays.asList("rent,50,100.0"), rateRows(screen));
		// After the switch, the static total holds last month's 50, and one chart view has been
		// added to the frame.
		assertEquals(50, View_rate.total_cost);
		assertEquals(1, ((FrameLayout) screen.findViewById(R.id.graphics_layout1)).getChildCount());
	}

	@Test
	public void changeBuildsThreeMonthsPerCategoryAndDrawsThem() {
		startAt(2);
		menu();
		expenses(1, 300, day(0), 1, 200, day(1), 2, 50, day(2));

		View_change screen = open(R.id.category_month_view, View_change.class);
		List<String> figures = new ArrayList<String>();
		for (Map<String, Object> row : View_change.list5) {
			figures.add(row.get("category") + "," + row.get("cost1") + "," + row.get("cost2") + "," + row.get("cost3"));
		}
		// cost1 is this month, cost2 is last month and cost3 is two months back. A category with
		// nothing in a month shows 0.
		assertEquals(Arrays.asList("food,300,200,0", "rent,0,0,50"), figures);
		FrameLayout chart = (FrameLayout) screen.findViewById(R.id.month_graphics_layout);
		assertEquals(View_change.Draw_Graphics_here.class, chart.getChildAt(chart.getChildCount() - 1).getClass());
	}

	@Test
	public void changeStoresTheChosenMaximum() {
		View_change screen = open(R.id.category_month_view, View_change.class);
		clickMenu(screen, Menu.FIRST);
		ListView choices = (ListView) shadowOf(dialog()).getView();
		// The test picks choice 2 of the list dialog and expects 10000 to be stored in row 1 of
		// myset_tb.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		confirm();
		assertEquals(Arrays.asList("10000"), rows("select mysetmax from myset_tb where myset_id = 1"));
	}
}
