/*
 * Draws a pie chart of category costs with a legend beside it, from the list and total that
 * View_rate holds. onSizeChanged stores the size that onDraw scales everything from. Each entry's
 * "cost" becomes a slice sized by its share of the total; the first ten get their own colour and
 * label, later ones are grey under the "other" label.
 */
package mo.in.an.moneynote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

class Draw_Graphics extends View{
	/**
	 * Field initializers run after the View constructor, so resources are reachable here.
	 */
	private Resources res = getResources();
	private String other = res.getString(R.string.other);
	int displayWidth,displayHeight;
	public Draw_Graphics(Context context) {
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// j counts only the first ten entries, so it indexes these ten colours.
		int color[] = {0xFFFF4000,0xFFFFC000,0xFFA0FF00,0xFF00FF40,0xFF00FFC0,0xFF0060FF,0xFFA000FF,0xFFFF00c0,0xFFF1BFAA,0xFF99AB4E};
		Float angle;
		Float total_cost = (float) View_rate.total_cost;
		// Canvas angles start at 3 o'clock, so -90 puts the first slice at the top.
		Float start_angle = -90f;
		int sub_start_y = 0;
		int j = 0;
		ArrayList<Map<String, Object>> list = View_rate.list1;
		if(list.size() == 0){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFA07A);
			//draw oval
			RectF r1 = new RectF(100, 0,300, 200);     
			canvas.drawArc(r1, start_angle, 360, true, paint);
			String text ="No Data!";
			paint.setColor(0xff000000);
			paint.setTextSize(14);
			paint.setTextScaleX(2.0f);
			canvas.drawText(text, 150 , 100, paint);
		}
		else{
			for(int i = 0;i < list.size();i++){
				if(i < 10){
				//draw oval
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(color[j]);
				// A cost of 25 against a total of 100 gives a 90 degree slice.
				angle = Float.parseFloat((String) list.get(i).get("cost")) / total_cost * 360;
				// For a width of 480 this gives left 80, right 320 and bottom 240, a circle 240
				// across.
				RectF r1 = new RectF(displayWidth/6, 0,displayWidth/3*2, displayWidth/2);     
				canvas.drawArc(r1, start_angle, angle, true, paint);
				start_angle = start_angle + angle;
				//draw lengend
				canvas.drawRect(displayWidth/7*5, sub_start_y + 0, displayWidth/8*6, displayHeight/11 + sub_start_y, paint);
				paint.setColor(0xFF000000);
				String category = (String) list.get(i).get("category");
				canvas.drawText(category, displayWidth/8*6, displayHeight/11 + sub_start_y, paint);
				
				j += 1;
				sub_start_y += displayHeight/11;
				}
				else{
				//draw oval
				paint.setStyle(Paint.Style.FILL);
				// sub_start_y is not advanced here, so every legend row past the tenth is drawn at
				// the same position.
				paint.setColor(0xFFB4B2A7);
				angle = Float.parseFloat((String) list.get(i).get("cost")) / total_cost * 360;
				RectF r1 = new RectF(displayWidth/6, 0,displayWidth/3*2, displayWidth/2);     
				canvas.drawArc(r1, start_angle, angle, true, paint);
				start_angle = start_angle + angle;
				//draw lengend
				canvas.drawRect(displayWidth/7*5, sub_start_y + 0, displayWidth/8*6, displayHeight/11 + sub_start_y, paint);
				paint.setColor(0xFF000000);
				String category = other;
				canvas.drawText(category, displayWidth/8*6, displayHeight/11 + sub_start_y, paint);
			}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		displayWidth = w;
		displayHeight = h;
	}
}
