/*
 * Implements NewsRssParser by running Android's SAX parser over the stream as UTF-8 with a
 * NewsRssHandler and returning the items it collected.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser.rss;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

import ru.priridex.cesarcar_home.model.RssNewsItem;

public class NewsRssSaxParserImpl implements NewsRssParser {
    @Override
    public List<RssNewsItem> parse(InputStream is) throws IOException, SAXException {
        // A new handler per call keeps each parse's list and buffer separate.
        NewsRssHandler handler = new NewsRssHandler();
        Xml.parse(is, Xml.Encoding.UTF_8, handler);
        return handler.getItems();
    }
}
