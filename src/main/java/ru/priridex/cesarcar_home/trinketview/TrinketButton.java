/*
 * An image button carrying the state TrinketButtonWithShape uses when handling touches: whether it
 * is an emitter, whether shadow visibility is reversed, its parent TrinketView and the shadow
 * views it toggles. All constructors chain to the three-argument one, which enables the drawing
 * cache so the rendered bitmap can be read back for pixel tests.
 */
package ru.priridex.cesarcar_home.trinketview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import java.util.ArrayList;

public class TrinketButton extends AppCompatImageButton {
	
	public TrinketView parentView = null;
	/**
	 * When true, touches leave the shadow views as they are.
	 */
	public boolean emmiter = false;
	public boolean reverseMode = false;
	public ArrayList<TrinketButtonShadow> shadowViewList = new ArrayList<TrinketButtonShadow>();

	public TrinketButton(Context context) {
		this(context, null);
	}

	public boolean isEmmiter() {
		return emmiter;
	}

	public boolean isReverseMode() { return reverseMode; }

	public TrinketView getParentView() {
		return parentView;
	}

	public ArrayList<TrinketButtonShadow> getShadowViewList() {
		return shadowViewList;
	}

	public void setEmmiter(boolean emmiter) {
		this.emmiter = emmiter;
	}

	public void setParentView(TrinketView parentView) {
		this.parentView = parentView;
	}

	public void setReverseMode(boolean reverse) {
		this.reverseMode = reverse;
	}

	public void setShadowViewList(ArrayList<TrinketButtonShadow> shadowViewList) {
		this.shadowViewList = shadowViewList;
	}

	public TrinketButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrinketButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(true);
	}
}
