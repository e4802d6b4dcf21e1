/*
 * Drives the income and expense category screens the way a user would, from the main menu through
 * option and context menu items, and checks the category tables afterwards. Covers the seeding of
 * default categories on first open, adding a category, renaming and reordering one, and deleting
 * one. Names must be unique and not blank, and a category that an entry still uses cannot be
 * deleted.
 */
package mo.in.an.moneynote;

import static mo.in.an.moneynote.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	/**
	 * These are the item ids passed to clickMenu and contextMenu. REGISTER has the same value as
	 * NEW because it is pressed on the form screen, not on the list.
	 */
	private static final int NEW = 1, DELETE = 2, EDIT = 4, REGISTER = 1;
	/**
	 * This is the r_order text the tests expect for every seeded default row.
	 */
	private static final String FIVE_STARS = "\u2606\u2606\u2606\u2606\u2606";

	private static int count(Activity screen) {
		return list(screen).getCount();
	}

	@Test
	public void firstOpenSeedsDefaultsWithFiveStars() {
		View_category_in in = open(R.id.category_view_in, View_category_in.class);
		// There are four income defaults, with wage first. There are sixteen expense defaults, so
		// the last one is at index 15.
		assertEquals(4, count(in));
		assertEquals(text(R.string.wage), cell(in, 0, "title"));
		assertEquals(FIVE_STARS, cell(in, 0, "r_order"));

		View_category_out out = open(R.id.category_view_out, View_category_out.class);
		assertEquals(16, count(out));
		assertEquals(FIVE_STARS, cell(out, 15, "r_order"));
	}

	@Test
	public void newCategoryIsStoredWithItsStarOrder() {
		View_category_in list = open(R.id.category_view_in, View_category_in.class);
		clickMenu(list, NEW);
		New_category_in form = next(list, New_category_in.class);
		type(form, R.id.category_in_new, " Lottery ");
		// Spinner position 2 is stored as display_order 3, so the stored order is the position
		// plus one. The surrounding spaces of " Lottery " are trimmed before saving.
		select(form, R.id.frequency_spinner, 2);
		clickMenu(form, REGISTER);
		// The id is 5 because the four seeded defaults take ids 1 to 4.
		assertEquals(Arrays.asList("Lottery,3"), rows("select category, display_order from category_income_tb where category_income_id = 5"));
		View_category_in back = next(form, View_category_in.class);
		assertEquals(5, count(back));
	}

	@Test
	public void newCategoryNeedsAFreeName() {
		View_category_out list = open(R.id.category_view_out, View_category_out.class);
		clickMenu(list, NEW);
		New_category_out form = next(list, New_category_out.class);
		// A name of spaces only is refused with error_12. A name that matches a default (rent) is
		// refused with error_20. Neither case starts another screen or adds a row.
		type(form, R.id.category_out_new, "   ");
		clickMenu(form, REGISTER);
		assertEquals(text(R.string.error_12), dialogMessage());
		type(form, R.id.category_out_new, text(R.string.rent));
		clickMenu(form, REGISTER);
		assertEquals(text(R.string.error_20), dialogMessage());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(16, rows("select * from category_expense_tb").size());
	}

	@Test
	public void editRenamesAndReorders() {
		View_category_out list = open(R.id.category_view_out, View_category_out.class);
		contextMenu(list, 0, EDIT);
		Edit_category_out form = next(list, Edit_category_out.class);
		// Row 0 of the expense list is the meals default with id 1. Spinner position 4 becomes
		// display_order 5.
		assertEquals(text(R.string.meals), shown(form, R.id.catecory_out_input));
		type(form, R.id.catecory_out_input, "Food");
		select(form, R.id.frequency_spinner, 4);
		clickMenu(form, REGISTER);
		assertEquals(Arrays.asList("Food,5"), rows("select category, display_order from category_expense_tb where category_expense_id = 1"));
		next(form, View_category_out.class);
	}

	@Test
	public void editKeepsItsOwnNameButRefusesAnothers() {
		View_category_in list = open(R.id.category_view_in, View_category_in.class);
		contextMenu(list, 0, EDIT);
		Edit_category_in form = next(list, Edit_category_in.class);
		// The name of another category (bonus) is refused, and an empty name is refused. Saving
		// under its own name, wage, is accepted, and position 1 is stored as order 2.
		type(form, R.id.catecory_in_input, text(R.string.bonus));
		clickMenu(form, REGISTER);
		assertEquals(text(R.string.error_20), dialogMessage());
		type(form, R.id.catecory_in_input, "");
		clickMenu(form, REGISTER);
		assertEquals(text(R.string.error_12), dialogMessage());
		assertNull(shadowOf(form).getNextStartedActivity());

		type(form, R.id.catecory_in_input, text(R.string.wage));
		select(form, R.id.frequency_spinner, 1);
		clickMenu(form, REGISTER);
		assertEquals(Arrays.asList(text(R.string.wage) + ",2"), rows("select category, display_order from category_income_tb where category_income_id = 1"));
	}

	@Test
	public void onlyAnUnusedCategoryIsDeleted() {
		View_category_in list = open(R.id.category_view_in, View_category_in.class);
		// The entry is inserted after the list opened, so the in-use check must read the database
		// when the delete is confirmed.
		exec("insert into income_tb (category_income_id, income, date, memo) values (1, 10, ?, '')", day(0));
		contextMenu(list, 0, DELETE);
		confirm();
		assertEquals(text(R.string.error_11), dialogMessage());
		assertNull(shadowOf(list).getNextStartedActivity());

		// Row 1 is id 2, which has no entries, so it is removed. The list reopens with the three
		// remaining rows.
		contextMenu(list, 1, DELETE);
		confirm();
		assertEquals(Arrays.asList("1", "3", "4"), rows("select category_income_id from category_income_tb order by 1"));
		assertEquals(3, count(next(list, View_category_in.class)));

		View_category_out out = open(R.id.category_view_out, View_category_out.class);
		exec("insert into expense_tb (category_expense_id, expense, date, memo) values (1, 10, ?, '')", day(0));
		contextMenu(out, 0, DELETE);
		confirm();
		assertEquals(text(R.string.error_11), dialogMessage());
		assertEquals(16, rows("select * from category_expense_tb").size());
	}
}
