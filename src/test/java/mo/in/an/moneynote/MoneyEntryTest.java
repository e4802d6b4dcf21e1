/*
 * Tests the new income and new expense screens: what is stored, how the amount reaches the monthly
 * balance rows, and how amounts and dates are checked. Also checks how a date picked in the dialog
 * is shown.
 */
package mo.in.an.moneynote;

import static mo.in.an.moneynote.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.Menu;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoneyEntryTest {

	/**
	 * This query lists each monthly balance row as month, income, expense and carried-in balance.
	 */
	private static final String BALANCES = "select year_month, income, expense, balance from balance_tb order by year_month";

	@Test
	public void incomeOfLastMonthIsStoredAndCarriedIntoThisMonth() {
		// Only last month's zero row exists at first. Opening the menu adds this month's row.
		startAt(1);
		New_money_in screen = open(R.id.new_in_button, New_money_in.class);
		assertEquals(Arrays.asList(text(R.string.wage), text(R.string.bonus), text(R.string.specialRevenue),
				text(R.string.serviceRevenue)), items(screen));
		type(screen, R.id.money_in_edit, "1200");
		type(screen, R.id.memo_in, "salary");
		type(screen, R.id.money_in_date, day(1));
		// An income of 1200 dated last month adds to that month's income. This month's carried
		// balance becomes 0 + 1200 - 0 = 1200.
		clickMenu(screen, Menu.FIRST);

		assertEquals(Arrays.asList("1,1200,salary," + day(1)), rows("select category_income_id, income, memo, date from income_tb"));
		assertEquals(Arrays.asList(month(1) + ",1200,0,0", month(0) + ",0,0,1200"), rows(BALANCES));
		assertEquals(text(R.string.hadadd), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void expenseOfLastMonthIsStoredAndCarriedIntoThisMonth() {
		startAt(1);
		New_money_out screen = open(R.id.new_out_button, New_money_out.class);
		assertEquals(16, items(screen).size());
		type(screen, R.id.money_out_edit, "300");
		type(screen, R.id.memo_out, "lunch");
		type(screen, R.id.money_out_date, day(1));
		clickMenu(screen, Menu.FIRST);

		assertEquals(Arrays.asList("1,300,lunch," + day(1)), rows("select category_expense_id, expense, memo, date from expense_tb"));
		// An expense carries in the other direction: 0 + 0 - 300 = -300.
		assertEquals(Arrays.asList(month(1) + ",0,300,0", month(0) + ",0,0,-300"), rows(BALANCES));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyAmountIsRefused() {
		New_money_in screen = open(R.id.new_in_button, New_money_in.class);
		// Saving with no amount typed shows error_02 and stores nothing.
		clickMenu(screen, Menu.FIRST);
		assertEquals(text(R.string.error_02), dialogMessage());
		assertEquals(Collections.emptyList(), rows("select * from income_tb"));
	}

	@Test
	public void dateOutsideThisAndLastMonthIsRefused() {
		New_money_out screen = open(R.id.new_out_button, New_money_out.class);
		type(screen, R.id.money_out_edit, "300");
		// A date two months back is outside this month and last month, so error_05 is shown. An
		// impossible date such as February 30 gives error_04 instead.
		type(screen, R.id.money_out_date, day(2));
		clickMenu(screen, Menu.FIRST);
		assertEquals(text(R.string.error_05), dialogMessage());

		type(screen, R.id.money_out_date, "2024-02-30");
		clickMenu(screen, Menu.FIRST);
		assertEquals(text(R.string.error_04), dialogMessage());
		assertEquals(Collections.emptyList(), rows("select * from expense_tb"));
	}

	@Test
	public void monthWithoutBalanceRowIsRefused() {
		// Without startAt, only this month's balance row exists. A date in last month therefore
		// has no row to update, and error_06 is shown.
		New_money_in screen = open(R.id.new_in_button, New_money_in.class);
		type(screen, R.id.money_in_edit, "10");
		type(screen, R.id.money_in_date, day(1));
		clickMenu(screen, Menu.FIRST);
		assertEquals(text(R.string.error_06), dialogMessage());
		assertEquals(Collections.emptyList(), rows("select * from income_tb"));
	}

	@Test
	public void datePickedInTheDialogIsShownPadded() {
		New_money_in screen = open(R.id.new_in_button, New_money_in.class);
		screen.findViewById(R.id.money_in_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// The month argument of updateDate is zero-based, so 2 is March. The field shows the month
		// and day with two digits each.
		picker.updateDate(2026, 2, 7);
		confirm();
		assertEquals("2026-03-07", shown(screen, R.id.money_in_date));
	}

	/**
	 * Reads the label at every position of the category spinner.
	 */
	private static List<String> items(Activity screen) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.category_spinner);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add((String) spinner.getItemAtPosition(i));
		}
		return items;
	}
}
