/*
 * Holds up to three place fields and writes them as children of a geoloc element in the geoloc
 * namespace. For example, country code "FR" with no region or locality writes a geoloc element
 * holding only a countrycode child with "FR".
 */
package com.microsoft.azure.engagement.service;

import org.xmlpull.v1.XmlSerializer;

/**
 * A place by country code, region and locality, written as a geoloc element (read back by
 * ElementParser).
 */
public class GeoPlace extends ElementBase
{
    private static final String NAMESPACE = "http://jabber.org/protocol/geoloc";

    private String countryCode;
    private String region;
    private String locality;

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getLocality()
    {
        return locality;
    }

    public void setLocality(String locality)
    {
        this.locality = locality;
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws Exception
    {
        // The namespace is declared with an empty prefix, so the tags are written without a
        // prefix.
        serializer.setPrefix("", NAMESPACE);
        serializer.startTag(NAMESPACE, "geoloc");
        writeChild(serializer, "countrycode", countryCode);
        writeChild(serializer, "region", region);
        writeChild(serializer, "locality", locality);
        serializer.endTag(NAMESPACE, "geoloc");
    }

    private static void writeChild(XmlSerializer serializer, String name, String value) throws Exception
    {
        // A null field writes no child element at all, rather than an empty one.
        if (value != null)
        {
            serializer.startTag(NAMESPACE, name).text(value).endTag(NAMESPACE, name);
        }
    }
}
