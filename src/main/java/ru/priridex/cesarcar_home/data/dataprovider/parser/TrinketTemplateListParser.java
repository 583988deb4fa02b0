/*
 * Reads the xml/car_keys resource once, at construction, into a map from each CarKey element's
 * name to its resource attribute.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.priridex.cesarcar_home.utils.Utils;

public class TrinketTemplateListParser {
	public HashMap<String, String> carKeyResources = new HashMap<String, String>();
	
	
	public TrinketTemplateListParser(Context ctx) {
		int id = Utils.getResourceId(ctx, "xml/car_keys");		
		
		XmlResourceParser xml = ctx.getResources().getXml(id);
		int event=-1;
		// On a parse error the stack trace is printed and the map keeps the entries read before
		// it; the resource parser is closed either way.
		try {
			while (event != XmlPullParser.END_DOCUMENT) {
				event = xml.getEventType();
				
				if (xml.getEventType()==XmlPullParser.START_TAG) {
					String name = xml.getName();
					if (name.equals("CarKey")) {
						String carKey = xml.getAttributeValue(null, "name");
						String resource = xml.getAttributeValue(null, "resource");
						// Elements missing either attribute are skipped, and a repeated name keeps
						// the last resource seen.
						if (carKey!=null && resource!=null) {
							carKeyResources.put(carKey, resource);
						}
					}
				}
				xml.next();				
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xml.close();
		}
	}
	
	public HashMap<String,String> getCarKeyResources() {
		return carKeyResources;
	}
}
