/*
 * Holds one button's settings read from a template XML element, plus a mutable state string made
 * of a prefix, "default" or "enabled", and a suffix: none, "_in_progress", "_ok" or "_error". The
 * set and toggle methods rewrite one half of that string and keep the other. The image set
 * attached later uses these same strings as its keys.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser;

import android.content.res.XmlResourceParser;
import android.graphics.Color;

public class TrinketButtonTemplate {
	public TrinketButtonImagesParser images;
	/**
	 * The state queries compare exact strings, so any other value counts as neither in progress,
	 * ok nor error.
	 */
	public String state = "default";
	public int colorOnMap;
	public String availableCommands;	
	public boolean advertising = false;
	public boolean emmitLight = false;
	public boolean canBeEmpty;
	public boolean dependingOnService=false;
	public boolean fixed;
	
	public int tag;
	public int tagOfBlink; 
	
	public TrinketButtonTemplate(XmlResourceParser xml) {
		fixed = xml.getAttributeBooleanValue(null, "fixed", false);
		canBeEmpty = xml.getAttributeBooleanValue(null, "can_be_empty", true);
		availableCommands = xml.getAttributeValue(null, "avaliable_commands");
		
		// Color.parseColor throws IllegalArgumentException for an unrecognized color string, so
		// such an element fails construction.
		colorOnMap = Color.parseColor(xml.getAttributeValue(null, "color_on_map"));
		
		// A missing tag or tagOfBlinck attribute gives -1.
		tag = xml.getAttributeIntValue(null, "tag", -1);
		emmitLight = xml.getAttributeBooleanValue(null, "emmit_light", false);
		dependingOnService = xml.getAttributeBooleanValue(null, "depending_form_service", false);
		tagOfBlink = xml.getAttributeIntValue(null, "tagOfBlinck",  -1);
	}
	
	public String getAvailableCommands() {
		return availableCommands;
	}
	
	public int getColorOnMap() {
		return colorOnMap;
	}
	
	public TrinketButtonImagesParser getImages() {
		return images;
	}
	
	public String getState() {
		return state;
	}
	
	public int getTag() {
		return tag;
	}
	
	public int getTagOfBlink() {
		return tagOfBlink;
	}
	
	public boolean isInProgress() {
		return state.equals("default_in_progress") || state.equals("enabled_in_progress");
	}
	
	public boolean isAdvertising() {
		return advertising;
	}
	
	public boolean canBeEmpty() {
		return canBeEmpty;
	}
	
	public boolean isDependingOnService() {
		return dependingOnService; 
	}
	
	public boolean isEmmitLight() {
		return emmitLight;
	}
	
	public boolean isError() {
		return state.equals("default_error") || state.equals("enabled_error");
	}
	
	public boolean isOk() {
		return state.equals("default_ok") || state.equals("enabled_ok");
	}
	
	public void setAdvertising(boolean advertising) {
		this.advertising = advertising;
	}
	
	public void setImages(TrinketButtonImagesParser images) {
		this.images = images;
	}
	
	/**
	 * Any state other than the four default-prefixed values counts as enabled, and the status
	 * suffix is dropped. For example, "default_error" becomes "default" and "enabled_ok" becomes
	 * "enabled".
	 */
	public void toggleEnabled() {
		// сбросить состояние на базовое, сохранив вкл/выкл
		if (!state.equals("default_ok") && !state.equals("default") && !state.equals("default_error") && !state.equals("default_in_progress")) {
			state = "enabled";
		} else {
			state = "default";
		}
	}
	
	/**
	 * Status checks run in the order in progress, ok, error; for example, "enabled_ok" becomes
	 * "default_ok".
	 */
	public void setDefaultState() {
		// переключить состояние на дефолтное не меняя состояние готовности или ошибки
		if (isInProgress()) {
			state = "default_in_progress";
		} else if (isOk()) {
			state = "default_ok";
		} else if (isError()) {
			state = "default_error";
		} else {
			state = "default";
		}
	}

	public void setEnabledState() {
		// переключить состояние на включенное не меняя состояние готовности или ошибки
		if (isInProgress()) {
			state = "enabled_in_progress";
		} else if (isOk()) {
			state = "enabled_ok";
		} else if (isError()) {
			state = "enabled_error";
		} else {
			state = "enabled";
		}
	}
	
	public void toggleError() {
		// Keeps the on/off prefix and replaces the status, so "enabled_ok" becomes "enabled_error"
		// and "default" becomes "default_error". toggleInProgress and toggleOk follow the same
		// rule.
		if (!state.equals("default_ok") && !state.equals("default") && !state.equals("default_error") && !state.equals("default_in_progress")) {
			state = "enabled_error";
		} else {
			state = "default_error";
		}
	}
	
	public void toggleInProgress() {
		if (!state.equals("default_ok") && !state.equals("default") && !state.equals("default_error") && !state.equals("default_in_progress")) {
			state = "enabled_in_progress";
		} else {
			state = "default_in_progress";
		}
	}
	
	public void toggleOk() {
		if (!state.equals("default_ok") && !state.equals("default") && !state.equals("default_error") && !state.equals("default_in_progress")) {
			state = "enabled_ok";
		} else {
			state = "default_ok";
		}
	}
	
}
