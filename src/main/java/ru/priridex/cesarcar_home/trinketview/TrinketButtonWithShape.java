/*
 * A shaped image button that ignores touches on its transparent pixels. onTouchEvent maps the raw
 * screen point to view coordinates and samples the drawing cache, or a freshly drawn bitmap when
 * there is none. A transparent hit hands the parent class a cancel event instead of the real one.
 * Either path first updates the shadow views.
 */
package ru.priridex.cesarcar_home.trinketview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TrinketButtonWithShape extends TrinketButton {
	public TrinketButtonWithShape(Context context) {
		super(context);
		setDrawingCacheEnabled(true);
	}

	public static Bitmap captureView(View v) {
		// The bitmap is sized from the layout params' width and height, which must be positive
		// pixel sizes for createBitmap to accept them.
		Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	public final boolean isTransparentAt(int x, int y) {
		Bitmap b = getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(b == null ? captureView(this) : b);
		// A point outside the bitmap makes getPixel throw. c then stays 0, so the point counts as
		// transparent and the pressed state is cleared.
		int c = 0;
		try{
			c = bitmap.getPixel(x, y);
		}catch (IllegalArgumentException exc){
			setPressed(false);
		}

		return c == 0x00000000;
	}

	/**
	 * On DOWN the shadows are hidden, or shown in reverse mode. On UP or CANCEL they are shown, or
	 * hidden in reverse mode. Emitters skip all of this.
	 */
	public final void dispatchShadowVisibility(MotionEvent event) {
		if ( ! isEmmiter() ){
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				for (TrinketButtonShadow shadow : getShadowViewList()){
					shadow.setVisibility(isReverseMode() ? View.VISIBLE : View.GONE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				for (TrinketButtonShadow shadow : getShadowViewList()){
					shadow.setVisibility(isReverseMode() ? View.GONE : View.VISIBLE);
				}
			}
		}
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();

		int[] location = new int[2];
		getLocationOnScreen(location);
		// A raw touch at (300, 500) on a view placed at (250, 420) samples pixel (50, 80).
		int xPos = (int) x - location[0];
		int yPos = (int) y - location[1];
		if(isTransparentAt(xPos, yPos)) {
			// The copy becomes a CANCEL at (0, 0) so the parent class drops any press and the
			// shadows reset. It is recycled after use.
			MotionEvent e = MotionEvent.obtain(event);
			e.setLocation(0, 0);
			e.setAction(MotionEvent.ACTION_CANCEL);
			dispatchShadowVisibility(e);
			boolean handled = super.onTouchEvent(e);
			e.recycle();
			return handled;
		}
		else{
			String description = "TrinketButton  " + getTag().toString();
			dispatchShadowVisibility(event);
			return super.onTouchEvent(event);
		}
	}

	public TrinketButtonWithShape(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrinketButtonWithShape(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(true);
	}
}
