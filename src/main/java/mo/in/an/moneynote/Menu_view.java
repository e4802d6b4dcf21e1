/*
 * Main menu screen: onCreate inflates the menu layout and binds ten buttons through setButton, and
 * each button starts one screen on top of this one with an explicit Intent. onKeyDown catches the
 * back key and closes the menu.
 */
package mo.in.an.moneynote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * Main menu. Each of the ten buttons opens its screen.
 */
public class Menu_view extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// These calls must follow setContentView, because findViewById only finds views in the
		// layout that has already been inflated.
		setButton(R.id.new_in_button, New_money_in.class);
		setButton(R.id.new_out_button, New_money_out.class);
		setButton(R.id.in_view_button, View_money_in.class);
		setButton(R.id.out_view_button, View_money_out.class);
		setButton(R.id.category_view_in, View_category_in.class);
		setButton(R.id.category_view_out, View_category_out.class);
		setButton(R.id.category_button, View_rate.class);
		setButton(R.id.category_month_view, View_change.class);
		setButton(R.id.balance_button, View_balance.class);
		setButton(R.id.save_button, Save.class);
	}

	// 按鈕開啟對應畫面
	private void setButton(int id, final Class<?> screen) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The final parameter is captured by the listener, so each button keeps its own
				// target class.
				intent.setClass(Menu_view.this, screen);
				startActivity(intent);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 監聽回退事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true after finish() marks the key as handled, so the default back handling
			// does not run as well.
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
