/*
 * Creates one shared pull-parser factory on first use and returns it on every later call.
 */
package com.microsoft.azure.engagement.service;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The namespace-aware pull parser factory the service parses its XML with.
 */
public class XmlParserFactory
{
    private static XmlPullParserFactory factory;

    /**
     * Synchronized so that concurrent first calls still create only one factory.
     */
    public static synchronized XmlPullParserFactory getFactory() throws XmlPullParserException
    {
        if (factory == null)
        {
            factory = XmlPullParserFactory.newInstance();
            // With namespace awareness, the parsers report namespace URIs and local names instead
            // of raw prefixed tags.
            factory.setNamespaceAware(true);
        }
        return factory;
    }
}
