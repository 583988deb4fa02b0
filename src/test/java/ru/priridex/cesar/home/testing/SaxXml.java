package ru.priridex.cesar.home.testing;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * The phone's XML parser: android.util.Xml parses with the native Expat library, which Robolectric
 * doesn't have; the JDK's SAX parser does that work here.
 */
@Implements(Xml.class)
public class SaxXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
        InputSource source = new InputSource(in);
        source.setEncoding(encoding.name().replace('_', '-'));
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(source);
    }
}
