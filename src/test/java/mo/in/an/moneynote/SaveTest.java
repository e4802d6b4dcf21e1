/*
 * Tests backup to text files under external storage and restore from them. Each table is written
 * to its own file, one line per row. A restore after a full reset must bring back every row
 * exactly. An empty table or a missing file is refused with error_21.
 */
package mo.in.an.moneynote;

import static mo.in.an.moneynote.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	private static final String[] TABLES = { "balance_tb", "income_tb", "expense_tb", "category_income_tb", "category_expense_tb" };

	private static File file(String name) {
		// Every backup file is read from or written to this folder.
		return new File(Environment.getExternalStorageDirectory(), "3Q/MoneyNote/" + name);
	}

	/** Default categories, one income, one expense and this month's balance row. */
	private static void data() {
		// Opening the two category screens seeds the default categories. There is only this
		// month's balance row, so the update without a where clause changes just that row.
		open(R.id.category_view_in, View_category_in.class);
		open(R.id.category_view_out, View_category_out.class);
		exec("insert into income_tb (category_income_id, income, date, memo) values (2, 800, ?, 'gift, cash')", day(0));
		exec("insert into expense_tb (category_expense_id, expense, date, memo) values (3, 120, ?, '')", day(0));
		exec("update balance_tb set income = 800, expense = 120");
	}

	private static List<String> everything() {
		List<String> all = new ArrayList<String>();
		for (String table : TABLES) {
			all.addAll(rows("select * from " + table));
		}
		return all;
	}

	/**
	 * Finds the button by its visible label, clicks the first match and lets queued work run.
	 */
	private static void press(Save screen, int word) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text(word), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	@Test
	public void backupWritesOneLinePerRowInFiveFiles() throws Exception {
		data();
		Save screen = open(R.id.save_button, Save.class);
		press(screen, R.string.buttom_name_save2sd);
		assertEquals(text(R.string.saved), ShadowToast.getTextOfLatestToast());
		// An entry line is date, category name, amount, memo and category id. The memo's own comma
		// is written unchanged. A balance line is income, expense, balance and month.
		assertEquals(Arrays.asList(day(0) + "," + text(R.string.bonus) + ",800,gift, cash,2"), Files.readAllLines(file("income.txt").toPath()));
		assertEquals(Arrays.asList(day(0) + "," + text(R.string.clothingCosts) + ",120,,3"), Files.readAllLines(file("payment.txt").toPath()));
		assertEquals(Arrays.asList("800,120,0," + month(0)), Files.readAllLines(file("balance.txt").toPath()));
		assertEquals(4, Files.readAllLines(file("categoryOfIncome.txt").toPath()).size());
		assertEquals(16, Files.readAllLines(file("categoryOfExpense.txt").toPath()).size());
	}

	@Test
	public void backupOfAnEmptyTableIsRefused() {
		// There is no data, so the backup is refused and no balance file is written.
		Save screen = open(R.id.save_button, Save.class);
		press(screen, R.string.buttom_name_save2sd);
		assertEquals(text(R.string.error_21), dialogMessage());
		assertFalse(file("balance.txt").exists());
	}

	@Test
	public void restoreRefillsTheTablesAfterAReset() {
		data();
		// Deleting category 1 leaves a gap in the ids. Matching the before snapshot then shows
		// that a restore keeps the original ids.
		exec("delete from category_income_tb where category_income_id = 1");
		List<String> before = everything();
		Save screen = open(R.id.save_button, Save.class);
		press(screen, R.string.buttom_name_save2sd);

		Top top = Robolectric.setupActivity(Top.class);
		// The Top menu's reset drops every _tb table before the restore runs.
		clickMenu(top, Menu.FIRST);
		confirm();
		assertEquals(0, rows("select name from sqlite_master where name like '%_tb'").size());

		press(screen, R.string.buttom_name_readsd);
		assertEquals(text(R.string.read_info), dialogMessage());
		confirm();
		assertEquals(text(R.string.readed), ShadowToast.getTextOfLatestToast());
		assertEquals(before, everything());
	}

	@Test
	public void restoreWithAFileMissingIsRefused() {
		data();
		Save screen = open(R.id.save_button, Save.class);
		press(screen, R.string.buttom_name_save2sd);
		// With the expense file removed, the restore is refused. Nothing is loaded into income_tb,
		// even though income.txt still exists.
		assertTrue(file("payment.txt").delete());
		exec("delete from income_tb");

		press(screen, R.string.buttom_name_readsd);
		confirm();
		assertEquals(text(R.string.error_21), dialogMessage());
		assertEquals(0, rows("select * from income_tb").size());
	}
}
