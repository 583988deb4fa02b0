/*
 * Builds RssNewsItem objects from the item elements of an RSS feed during a SAX parse.
 * startDocument creates the list and text buffer, startElement clears the buffer and opens a new
 * item on "item", characters collects text, and endElement copies that text into the open item's
 * title, link or description, adding the item when "item" closes. Fields stay null until
 * startDocument runs, so the handler works only through a parse.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser.rss;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priridex.cesarcar_home.model.RssNewsItem;

public class NewsRssHandler extends DefaultHandler {

    public List<RssNewsItem> items;
    public RssNewsItem currentItem;
    public StringBuilder text;

    public List<RssNewsItem> getItems() {
        return items;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // One element's text can arrive in several chunks, so chunks are appended rather than
        // assigned.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Before the first item opens, currentItem is null, so the channel's own title, link and
        // description are skipped.
        if (this.currentItem != null) {
            if (localName.equalsIgnoreCase("title")) {
                currentItem.setTitle(text.toString());
            } else if (localName.equalsIgnoreCase("link")) {
                currentItem.setLink(text.toString());
            } else if (localName.equalsIgnoreCase("description")) {
                // Html.fromHtml turns markup and entities into text, e.g. "<b>A</b> &amp; B"
                // becomes "A & B".
                String htmlText = Html.fromHtml(text.toString()).toString();
                currentItem.setDescription(htmlText);
            } else if (localName.equalsIgnoreCase("item")) {
                items.add(currentItem);
            }
            text.setLength(0);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        items = new ArrayList<RssNewsItem>();
        text = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        text.setLength(0);
        if (localName.equalsIgnoreCase("item")) {
            this.currentItem = new RssNewsItem();
        }
    }

}
