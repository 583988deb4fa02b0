/*
 * Builds OfficeItem objects from the item elements of an offices RSS feed during a SAX parse. The
 * lifecycle matches the news handler: startDocument creates the list and buffer, startElement
 * clears the buffer and opens an item, characters collects text, and endElement stores the text by
 * element name. Title, country, address and city are stored as text, latitude and longitude as
 * floats, phone after normalization, and description only as the work hours pulled from it.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser.rss;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priridex.cesarcar_home.model.OfficeItem;

public class OfficesRssHandler extends DefaultHandler {

    public List<OfficeItem> items;
    public OfficeItem currentItem;
    public StringBuilder text;
    /**
     * The greedy ".*" makes find() use the last "Часы работы: " label, and the group takes text up
     * to the next '<', e.g. "x<br>Часы работы: 9-18<br>" gives "9-18".
     */
    public Pattern workHoursPattern = Pattern.compile(".*Часы работы: ([^<]*)");

    public List<OfficeItem> getItems() {
        return items;
    }

    /**
     * Returns "" when the label is absent, so the office time is set to "" rather than null.
     */
    public final String parseWorkHours(String text) {
        Matcher matcher = workHoursPattern.matcher(text);
        String result = "";
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (this.currentItem != null) {
            if (localName.equalsIgnoreCase("title")) {
                currentItem.setTitle(text.toString());
            } else if (localName.equalsIgnoreCase("phone")) {
                String phonesHaystack = text.toString();
                // Drops parentheses and spaces and turns semicolons into commas so one split on
                // "," separates every number; empty text is left as is and splits to a single "".
                phonesHaystack = null != phonesHaystack && phonesHaystack.length() > 0 ? phonesHaystack.replace("(","")
                        .replace(")", "")
                        .replace(" ", "")
                        .replace(";", ",")//replace semicolons with commas for split with regexp
                        : phonesHaystack;
                String[] phones = phonesHaystack.split(",");
                // From the second number on, "+" is prepended unless the number already starts
                // with "+" or "8800"; the first number is never changed. Example: "+7 (495) 123; 7
                // (812) 456" becomes "+7495123,7812456", and then "+7495123,+7812456".
                for (int i = 1; i < phones.length; i++) {
                    String firstSymbol = phones[i].length() > 0 ? phones[i].substring(0, 1) : "";
                    String firstFourSymbols = phones[i].length() >= 4 ? phones[i].substring(0, 4) : phones[i];
                    if (!firstSymbol.equals("+") && !firstFourSymbols.equals("8800")) {
                        phones[i] = "+" + phones[i];
                    }
                }
                // Joins the numbers back with commas in their original order.
                String result = phones[0];
                for (int i = 1; i < phones.length; i++) {
                    result += "," + phones[i];
                }
                currentItem.setPhone(result);
            } else if (localName.equalsIgnoreCase("latitude")) {
                // Float.parseFloat throws NumberFormatException on empty or non-numeric text,
                // which ends the whole parse.
                currentItem.setLatitude(Float.parseFloat(text.toString()));
            } else if (localName.equalsIgnoreCase("longitude")) {
                currentItem.setLongitude(Float.parseFloat(text.toString()));
            } else if (localName.equalsIgnoreCase("country")) {
                currentItem.setCountry(text.toString());
            } else if (localName.equalsIgnoreCase("address")) {
                currentItem.setAddress(text.toString());
            } else if (localName.equalsIgnoreCase("city")) {
                currentItem.setCity(text.toString());
            } else if (localName.equalsIgnoreCase("item")) {
                items.add(currentItem);
            } else if (localName.equalsIgnoreCase("description")) {
                // The description itself is not stored; only the extracted work hours reach
                // setTime.
                String time = parseWorkHours(text.toString());
                currentItem.setTime(time);
            }
            text.setLength(0);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        items = new ArrayList<OfficeItem>();
        text = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing here keeps a parent's leading text out of the child's value.
        text.setLength(0);
        if (localName.equalsIgnoreCase("item")) {
            this.currentItem = new OfficeItem();
        }
    }

}
