/*
 * Serialises one batch of elements into a UTF-8 XML document. Each element writes itself inside a
 * single log root in the ermin namespace.
 */
package com.microsoft.azure.engagement.service;

import android.util.Xml;

import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * One upload to the log path: the queued elements inside a log root of the ermin namespace.
 */
public class LogMessage
{
    private static final String NAMESPACE = "urn:ubikod:ermin:0";

    private final List<? extends ElementBase> elements;

    public LogMessage(List<? extends ElementBase> elements)
    {
        // The list is kept as given, not copied; ConnectionTracker passes it a fresh batch.
        this.elements = elements;
    }

    public String toXml()
    {
        try
        {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            // The root namespace is declared as the default one, so the log tag has no prefix.
            serializer.setPrefix("", NAMESPACE);
            serializer.startTag(NAMESPACE, "log");
            for (ElementBase element : elements)
            {
                element.writeXml(serializer);
            }
            serializer.endTag(NAMESPACE, "log");
            serializer.endDocument();
            return writer.toString();
        }
        catch (Exception e)
        {
            // Any failure, whether from the serializer or from an element's writeXml, is rethrown
            // unchecked.
            throw new IllegalStateException("Cannot write log message", e);
        }
    }
}
