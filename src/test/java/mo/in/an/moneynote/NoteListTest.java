/*
 * Tests the monthly income and expense lists and what their context menu items do. Each test seeds
 * one entry last month and one this month, then checks which rows and totals each month shows. It
 * checks how deleting or editing an entry changes that month's balance row and the balance carried
 * into the next month, the rule that entries older than last month are locked, and the memo
 * dialog.
 */
package mo.in.an.moneynote;

import static mo.in.an.moneynote.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

	/**
	 * These are the context menu item ids used on the list rows.
	 */
	private static final int EDIT = 1, DELETE = 2, MEMO = 4;
	private static final String BALANCES = "select year_month, income, expense, balance from balance_tb order by year_month";

	/** Last month: 500 with a memo; this month: 200 without one; of the given kind. */
	private static void entries(String kind) {
		// The kind ("income" or "expense") names both the tables and the amount column. startAt
		// plus menu leave zero rows for last month and this month. The category table gives both
		// entries a category with id 1.
		startAt(1);
		menu();
		exec("create table category_" + kind + "_tb (category_" + kind + "_id integer primary key autoincrement, category varchar, display_order integer)");
		exec("insert into category_" + kind + "_tb (category, display_order) values ('first', 1)");
		exec("insert into " + kind + "_tb (category_" + kind + "_id, " + kind + ", date, memo) values (1, 500, ?, 'birthday')", day(1));
		exec("insert into " + kind + "_tb (category_" + kind + "_id, " + kind + ", date, memo) values (1, 200, ?, '')", day(0));
		exec("update balance_tb set " + kind + " = 500 where year_month = ?", month(1));
		// This month's carried balance is last month's 500 entry: +500 for income, -500 for
		// expense.
		exec("update balance_tb set " + kind + " = 200, balance = ? where year_month = ?", kind.equals("income") ? 500 : -500, month(0));
	}

	/** Opens this month's income in the editor from the list's context menu. */
	private static Edit_note_in editThisMonthsIncome() {
		entries("income");
		View_money_in list = open(R.id.in_view_button, View_money_in.class);
		contextMenu(list, 0, EDIT);
		return next(list, Edit_note_in.class);
	}

	@Test
	public void incomeListShowsTheChosenMonthWithMemoIconAndTotal() {
		entries("income");
		View_money_in screen = open(R.id.in_view_button, View_money_in.class);
		// The list opens on this month. It shows one row with the plain icon, because that entry
		// has no memo, and a total of 200.
		assertEquals(1, list(screen).getCount());
		assertEquals("200", cell(screen, 0, "cost"));
		assertEquals(R.drawable.file, cell(screen, 0, "image"));
		assertEquals("200", shown(screen, R.id.total_in_put));

		// Position 0 is last month. Its entry has a memo, so the row shows the memo icon.
		select(screen, R.id.month_spinner_in, 0);
		assertEquals(day(1), cell(screen, 0, "date"));
		assertEquals(R.drawable.text_file_ari, cell(screen, 0, "image"));
		assertEquals("500", shown(screen, R.id.total_in_put));
	}

	@Test
	public void confirmedIncomeDeleteLowersItsMonthAndTheNextBalance() {
		entries("income");
		View_money_in screen = open(R.id.in_view_button, View_money_in.class);
		// Deleting last month's 500 lowers that month's income to 0. It also lowers this month's
		// carried balance from 500 to 0, and leaves this month's own income of 200 alone.
		select(screen, R.id.month_spinner_in, 0);
		contextMenu(screen, 0, DELETE);
		assertEquals(text(R.string.delete4), dialogMessage());
		confirm();
		assertEquals(Arrays.asList("200"), rows("select income from income_tb"));
		assertEquals(Arrays.asList(month(1) + ",0,0,0", month(0) + ",200,0,0"), rows(BALANCES));
		assertEquals(text(R.string.haddelete), ShadowToast.getTextOfLatestToast());
		assertEquals("0", shown(screen, R.id.total_in_put));
	}

	@Test
	public void incomeEditMovesTheAmountToTheNewMonthAndReturnsThere() {
		// The edit form starts with the entry's amount, 200, filled in.
		Edit_note_in edit = editThisMonthsIncome();
		assertEquals("200", shown(edit, R.id.money_edit));
		type(edit, R.id.money_edit, "250");
		type(edit, R.id.theDate, day(1));
		clickMenu(edit, 1);

		assertEquals(Arrays.asList("250," + day(1), "500," + day(1)), rows("select income, date from income_tb order by income"));
		// The entry moves from this month to last month and becomes 250. This month's income drops
		// to 0, last month's income becomes 500 + 250 = 750, and 750 is carried into this month.
		assertEquals(Arrays.asList(month(1) + ",750,0,0", month(0) + ",0,0,750"), rows(BALANCES));
		View_money_in back = next(edit, View_money_in.class);
		// After saving, the list reopens on the month the entry moved to.
		assertEquals(month(1), ((Spinner) back.findViewById(R.id.month_spinner_in)).getSelectedItem());
		assertEquals("750", shown(back, R.id.total_in_put));
	}

	@Test
	public void editRefusesAnEmptyAmount() {
		Edit_note_in edit = editThisMonthsIncome();
		type(edit, R.id.money_edit, "");
		clickMenu(edit, 1);
		assertEquals(text(R.string.error_02), dialogMessage());
		assertEquals(Arrays.asList("200", "500"), rows("select income from income_tb order by income"));
	}

	@Test
	public void expenseListDeleteRaisesTheNextBalance() {
		entries("expense");
		View_money_out screen = open(R.id.out_view_button, View_money_out.class);
		assertEquals("200", shown(screen, R.id.total_out_put));
		// Selecting last month raises the total from 200 to 500.
		select(screen, R.id.month_spinner, 0);
		assertEquals("500", shown(screen, R.id.total_out_put));
		contextMenu(screen, 0, DELETE);
		confirm();
		assertEquals(Arrays.asList("200"), rows("select expense from expense_tb"));
		// Removing last month's 500 expense raises this month's carried balance from -500 to 0.
		assertEquals(Arrays.asList(month(1) + ",0,0,0", month(0) + ",0,200,0"), rows(BALANCES));
	}

	@Test
	public void expenseEditMovesTheAmountToTheNewMonth() {
		entries("expense");
		View_money_out list = open(R.id.out_view_button, View_money_out.class);
		select(list, R.id.month_spinner, 0);
		contextMenu(list, 0, EDIT);
		Edit_note_out edit = next(list, Edit_note_out.class);
		// A decimal amount such as 12.5 is refused with the same error as an empty amount.
		type(edit, R.id.money_edit, "12.5");
		clickMenu(edit, 1);
		assertEquals(text(R.string.error_02), dialogMessage());
		type(edit, R.id.money_edit, "450");
		type(edit, R.id.theDate, day(0));
		clickMenu(edit, 1);

		// The entry moves from last month to this month and becomes 450. Last month's expense
		// drops to 0, this month's expense becomes 200 + 450 = 650, and the carried balance goes
		// from -500 to 0.
		assertEquals(Arrays.asList(month(1) + ",0,0,0", month(0) + ",0,650,0"), rows(BALANCES));
		assertEquals(Arrays.asList("200", "450"), rows("select expense from expense_tb order by expense"));
		View_money_out back = next(edit, View_money_out.class);
		assertEquals(month(0), ((Spinner) back.findViewById(R.id.month_spinner)).getSelectedItem());
	}

	@Test
	public void entryOlderThanLastMonthCannotBeEditedOrDeleted() {
		// entries adds last month's row again, so three balance rows exist. The 500 entry is then
		// moved two months back and becomes position 0 of the spinner.
		startAt(2);
		entries("income");
		exec("update income_tb set date = ? where income = 500", day(2));
		View_money_in screen = open(R.id.in_view_button, View_money_in.class);
		select(screen, R.id.month_spinner_in, 0);
		contextMenu(screen, 0, EDIT);
		// Edit and delete are both refused with error_08. No screen starts and both rows stay.
		assertEquals(text(R.string.error_08), dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());
		contextMenu(screen, 0, DELETE);
		assertEquals(text(R.string.error_08), dialogMessage());
		assertEquals(2, rows("select * from income_tb").size());
	}

	@Test
	public void memoItemShowsTheRowsMemo() {
		entries("income");
		View_money_in screen = open(R.id.in_view_button, View_money_in.class);
		select(screen, R.id.month_spinner_in, 0);
		contextMenu(screen, 0, MEMO);
		// The dialog's content view is a TextView that holds the row's memo.
		assertEquals("birthday", ((TextView) shadowOf(dialog()).getView()).getText().toString());
	}
}
