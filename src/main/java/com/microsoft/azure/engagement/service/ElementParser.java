/*
 * Reads one XML element from a string with an XmlPull parser and turns it into an XmlElement. The
 * element gets the root tag's name and attributes, then either a GeoPlace built from
 * geoloc-namespace children or the text collected from the rest of the input. An x child marks
 * that text as escaped, the same marker XmlElement.writeXml emits around escaped text.
 */
package com.microsoft.azure.engagement.service;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElementParser
{
    /**
     * Parse an xml string into an {@link XmlElement}
     * 
     * @param nodeAsXmlString an xml string describing an xml element
     * @return an xml element instance built from the first tag of the string
     * @throws XmlPullParserException
     * @throws IOException
     */
    public XmlElement parse(String nodeAsXmlString) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = XmlParserFactory.getFactory().newPullParser();
        parser.setInput(new StringReader(nodeAsXmlString));

        XmlElement instance = null;
        GeoPlace place = null;
        // nextTag skips leading whitespace and stops on the first start tag, so the root's name
        // and attributes are taken from there.
        int eventType = parser.nextTag();
        instance = new XmlElement(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            instance.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        StringBuilder text = new StringBuilder();
        boolean extrasDelimited = false;

        // Only END_DOCUMENT ends the loop; end tags are ignored, so the whole input is read.
        while (true)
        {
            eventType = parser.next();

            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    // An x child only sets the escaped flag; its content still reaches the text
                    // buffer through ordinary TEXT events.
                    if ("x".equals(parser.getName())) extrasDelimited = true;
                    else if ("http://jabber.org/protocol/geoloc".equals(parser.getNamespace()))
                    {
                        if ("geoloc".equals(parser.getName()))
                        {
                            place = new GeoPlace();
                        }
                        else if ("countrycode".equals(parser.getName()))
                        {
                            // nextText consumes the child's text and its end tag, so geoloc values
                            // never land in the shared text buffer.
                            place.setCountryCode(parser.nextText());
                        }
                        else if ("region".equals(parser.getName()))
                        {
                            place.setRegion(parser.nextText());
                        }
                        else if ("locality".equals(parser.getName()))
                        {
                            place.setLocality(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Every TEXT event is appended as is, including whitespace and newlines
                    // between tags.
                    text.append(parser.getText());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // A geoloc takes priority, and any collected text is then dropped; with
                    // neither, the element keeps only its name and attributes.
                    if (place != null)
                    {
                        instance.setGeoloc(place);
                    }
                    else if (text.length() > 0)
                    {
                        instance.setText(text.toString(), extrasDelimited);
                    }
                    return instance;
            }
        }
    }
}
