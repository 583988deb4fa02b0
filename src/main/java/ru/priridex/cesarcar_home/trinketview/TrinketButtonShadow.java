/*
 * A plain image view used as a button's shadow overlay. Every constructor chains to the
 * three-argument one, which enables the drawing cache.
 */
package ru.priridex.cesarcar_home.trinketview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TrinketButtonShadow extends AppCompatImageView {

	public TrinketButtonShadow(Context context) {
		this(context, null);
	}

	public TrinketButtonShadow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrinketButtonShadow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(true);
	}

}
