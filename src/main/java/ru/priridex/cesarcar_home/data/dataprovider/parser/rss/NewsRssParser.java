/*
 * Contract for reading an RSS news stream into RssNewsItem objects, passing I/O and SAX errors on.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser.rss;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

import ru.priridex.cesarcar_home.model.RssNewsItem;

public interface NewsRssParser {
    List<RssNewsItem> parse(InputStream is) throws IOException, SAXException;
}
