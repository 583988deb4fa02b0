/*
 * Implements OfficesRssParser by running Android's SAX parser over the stream as UTF-8 with an
 * OfficesRssHandler and returning the offices it collected.
 */
package ru.priridex.cesarcar_home.data.dataprovider.parser.rss;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

import ru.priridex.cesarcar_home.model.OfficeItem;

public class OfficesRssSaxParserImpl implements OfficesRssParser {
    @Override
    public List<OfficeItem> parse(InputStream is) throws IOException, SAXException {
        // A new handler per call keeps each parse's list and buffer separate.
        OfficesRssHandler handler = new OfficesRssHandler();
        Xml.parse(is, Xml.Encoding.UTF_8, handler);
        return handler.getItems();
    }
}
