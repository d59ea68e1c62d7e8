/*
 * Holds one XML element with its name, trimmed attributes, an optional timestamp, and either text
 * or a GeoPlace, and writes it in the urn:ubikod:ermin:0 namespace. Text and geoloc exclude each
 * other, since setting one clears the other. Escaped text, which includes extras, is wrapped in an
 * x child, the marker ElementParser reads back.
 */
package com.microsoft.azure.engagement.service;

import android.os.Bundle;

import com.microsoft.azure.engagement.utils.EngagementBundleToJSON;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class XmlElement extends ElementBase
{
    private final String name;
    private final Map<String, String> attributes;
    private String text;
    private boolean escaped;
    private GeoPlace geoloc;
    private Long timestamp;

    public XmlElement(String name)
    {
        attributes = new HashMap<String, String>();
        this.name = name;
    }

    public String getAttribute(String key)
    {
        return attributes.get(key);
    }

    /**
     * A null value removes the attribute; other values are stored trimmed, and one that is empty
     * after trimming throws.
     */
    public final void setAttribute(String key, String value)
    {
        if (value == null)
        {
            attributes.remove(key);
        }
        else
        {
            value = value.trim();
            if (value.length() <= 0)
            {
                throw new IllegalArgumentException("Whitespace only value is not allowed.");
            }

            attributes.put(key, value);
        }
    }

    public void setText(String text, boolean escaped)
    {
        this.text = text;
        this.escaped = escaped;
        geoloc = null;
    }

    /**
     * Extras become JSON text stored as escaped. The limit is checked against the JSON's character
     * length, and null extras leave the element unchanged.
     */
    public void setExtras(Bundle extras, int maximumTextSize)
    {
        if (extras != null)
        {
            String json = EngagementBundleToJSON.toString(extras);
            if (json.length() > maximumTextSize)
            {
                throw new IllegalArgumentException("extras are limited to " + maximumTextSize + " characters.");
            }
            setText(json, true);
        }
    }

    public void setGeoloc(GeoPlace geoloc)
    {
        setText(null, false);
        this.geoloc = geoloc;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Long value)
    {
        timestamp = value;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws Exception
    {
        serializer.setPrefix("", "urn:ubikod:ermin:0");
        serializer.startTag("urn:ubikod:ermin:0", getName());
        // Attributes are written without a namespace, in HashMap order, which is unspecified.
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            serializer.attribute(null, entry.getKey(), entry.getValue());
        }

        if (text != null)
        {
            // Newlines surround the text or its x wrapper, and a parser reading this back receives
            // them as text too.
            serializer.text("\n");
            if (escaped)
            {
                serializer.startTag(null, "x");
            }
            serializer.text(text);
            if (escaped)
            {
                serializer.endTag(null, "x");
            }
            serializer.text("\n");
        }
        else if (geoloc != null)
        {
            // The GeoPlace writes its own children; with neither text nor geoloc, the element is
            // written empty.
            geoloc.writeXml(serializer);
        }

        serializer.endTag("urn:ubikod:ermin:0", getName());
    }
}
