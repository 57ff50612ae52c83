/*
 * SAX handler base whose startDocument calls the superclass, then gives subclasses a fresh public
 * textBuffer for each parse.
 */
package com.velbevik.util;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlHandlerBase extends DefaultHandler
{
    public StringBuilder textBuffer;

    @Override
    public void startDocument () throws SAXException
    {
        super.startDocument ();
        textBuffer = new StringBuilder ();
    }
}
