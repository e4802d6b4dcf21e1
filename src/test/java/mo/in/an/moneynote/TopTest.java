/*
 * Tests the start screen. The notes button makes sure a balance row exists for every month up to
 * this one before it opens the menu, and it refuses a stored month later than the current one. The
 * screen also offers a reset of all tables that needs confirming, and a link to a blog.
 */
package mo.in.an.moneynote;

import static mo.in.an.moneynote.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TopTest {

	/**
	 * Lists the names of the app's tables, which all end in _tb.
	 */
	private static final String TABLES = "select name from sqlite_master where type='table' and name like '%_tb' order by name";

	@Test
	public void notesButtonSeedsThisMonthAndOpensMenu() {
		menu();
		// With no data yet, the first visit creates a zero row for this month.
		assertEquals(Arrays.asList("0,0,0," + month(0)),
				rows("select income, expense, balance, year_month from balance_tb"));
	}

	@Test
	public void notesButtonCarriesBalanceIntoEachMissingMonth() {
		startAt(2);
		exec("update balance_tb set income = 50, expense = 20, balance = 100");
		menu();
		// Each missing month gets the previous month's balance plus its income minus its expense.
		// Two months back gives 100 + 50 - 20 = 130. Last month adds nothing, so this month also
		// carries 130.
		assertEquals(Arrays.asList(month(2) + ",100", month(1) + ",130", month(0) + ",130"),
				rows("select year_month, balance from balance_tb order by year_month"));
	}

	@Test
	public void firstMonthAfterClockShowsErrorAndStays() {
		// Here the only row is for next month. The button must still be fully inside the window.
		// Clicking it shows error_05, opens no screen and adds no row.
		startAt(-1);
		Top top = Robolectric.setupActivity(Top.class);
		View button = top.findViewById(R.id.moneyNotes_button);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= top.getWindow().getDecorView().getHeight());
		button.performClick();
		idle();
		assertEquals(text(R.string.error_05), dialogMessage());
		assertNull(shadowOf(top).getNextStartedActivity());
		assertEquals(1, rows("select * from balance_tb").size());
	}

	@Test
	public void confirmedResetDropsTablesAndCancelKeepsThem() {
		menu();
		// The extra table makes four _tb tables. Cancelling keeps them all, and confirming drops
		// every one.
		exec("create table category_income_tb (category_income_id integer primary key, category varchar)");
		Top top = Robolectric.setupActivity(Top.class);
		clickMenu(top, android.view.Menu.FIRST);
		dialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("balance_tb", "category_income_tb", "expense_tb", "income_tb"), rows(TABLES));

		clickMenu(top, android.view.Menu.FIRST);
		confirm();
		assertEquals(Collections.emptyList(), rows(TABLES));
		assertEquals(text(R.string.formart_over), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blogLinkOpensTheBlog() {
		Top top = Robolectric.setupActivity(Top.class);
		// The link button starts a view intent for the blog address.
		top.findViewById(R.id.goUrl).performClick();
		Intent intent = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://author-blog.example/blog", intent.getDataString());
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		Menu_view menu = menu();
		int[] buttons = { R.id.new_in_button, R.id.new_out_button, R.id.in_view_button, R.id.out_view_button,
				R.id.category_view_in, R.id.category_view_out, R.id.category_button, R.id.category_month_view,
				R.id.balance_button, R.id.save_button };
		Class<?>[] screens = { New_money_in.class, New_money_out.class, View_money_in.class, View_money_out.class,
				View_category_in.class, View_category_out.class, View_rate.class, View_change.class,
				View_balance.class, Save.class };
		// The two arrays are in step. getNextStartedActivity removes each intent it returns, so
		// each check sees the screen the current button just started.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
