/*
 * Reads one XML element's name and up to eight state-named attributes into a map, so a caller can
 * look up an image value by a button's current state string.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser;

import android.content.res.XmlResourceParser;

import java.util.HashMap;

public class TrinketButtonImagesParser {
	public String name;
	public HashMap<String,String> params = new HashMap<String,String>();
	
	public TrinketButtonImagesParser(XmlResourceParser xml) {
		name = xml.getAttributeValue(null, "name");
		
		readAttribute(xml, "default");
		readAttribute(xml, "default_in_progress");
		readAttribute(xml, "default_ok");
		readAttribute(xml, "default_error");
		
		readAttribute(xml, "enabled");
		readAttribute(xml, "enabled_in_progress");
		readAttribute(xml, "enabled_ok");
		readAttribute(xml, "enabled_error");
	}
	
	
	/**
	 * Absent attributes are not stored, so containsKey tells whether the element defines that
	 * state.
	 */
	public final void readAttribute(XmlResourceParser xml, String attributeName) {
		String value = xml.getAttributeValue(null, attributeName);
		if (value!=null) {
			params.put(attributeName, value);
		}
	}
	
	public HashMap<String,String> getParams() {
		return params;
	}
	
	public String getName() {
		return name;
	}
}
