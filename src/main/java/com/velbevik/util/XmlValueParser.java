/*
 * Collects key/value pairs from an XML document by pairing the text of each key element with the
 * text of the next value element. The whole SAX parse runs inside the constructor, with this
 * object as content handler. startElement decides from each element's name whether its text is a
 * key, a value or ignored; characters gathers that text, and endElement stores it. getValues then
 * returns the pairs in document order.
 */
package com.velbevik.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XmlValueParser extends XmlHandlerBase
{
    final String            keyTag;
    final String            valueTag;
    private boolean         expectingKey;
    private boolean         expectingValue;
    private String          currentKey;
    private final StringBuilder text = new StringBuilder ();
    /**
     * Insertion order follows the document; a repeated key overwrites its value but keeps its
     * first position.
     */
    private final LinkedHashMap<String, String> values;

    public XmlValueParser (final InputSource source, final String root, final String value)
    {
        values = new LinkedHashMap<String, String> ();
        keyTag = root;
        valueTag = value;
        final SAXParserFactory spf = SAXParserFactory.newInstance ();
        SAXParser sp;
        try
        {
            sp = spf.newSAXParser ();
            final XMLReader xr = sp.getXMLReader ();
            try
            {
                // external entities are not resolved
                xr.setFeature ("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (final SAXException e)
            {
                // parser does not support these features
            }
            // Any parser error is swallowed, so values holds whatever pairs were stored before the
            // failure.
            xr.setContentHandler (this);
            xr.parse (source);
        }
        catch (final ParserConfigurationException e)
        {
            // NOP
        }
        catch (final SAXException e)
        {
            // NOP
        }
        catch (final IOException e)
        {
            // NOP
        }
    }

    public final HashMap<String, String> getValues ()
    {
        return values;
    }

    @Override
    public final void startDocument () throws SAXException
    {
        super.startDocument ();
    }

    @Override
    public final void startElement (final String uri, final String localName, final String qName,
            final Attributes attributes)
    {
        // Each start tag discards collected text and decides from this element's name alone
        // whether its text will be a key, a value or ignored.
        text.setLength (0);
        if (localName.equals (keyTag))
        {
            expectingKey = true;
            expectingValue = false;
        }
        else if (localName.equals (valueTag)
                || ("integer".equalsIgnoreCase (valueTag) && "real".equalsIgnoreCase (localName)))
        {
            expectingKey = false;
            expectingValue = true;
        }
        else
        {
            expectingKey = false;
            expectingValue = false;
        }
    }

    @Override
    public final void endElement (final String uri, final String localName, final String qName)
    {
        // An element with no collected text stores nothing and clears both expectations, so a
        // pending key stays set for the next value element.
        if (text.length () == 0)
        {
            expectingKey = false;
            expectingValue = false;
        }
        else if (expectingKey)
        {
            currentKey = text.toString ();
            expectingKey = false;
        }
        else if (expectingValue)
        {
            values.put (currentKey, text.toString ());
            // After a value, the key is reset to an empty string, so a second value with no key
            // between is stored under ""; a value before any key is stored under null.
            currentKey = "";
            expectingValue = false;
        }
        text.setLength (0);
    }

    @Override
    public final void characters (final char[] ch, final int start, final int length)
    {
        // All characters() chunks of a key or value element are collected and stored at its end tag.
        if (expectingKey || expectingValue)
        {
            text.append (ch, start, length);
        }
    }
}
