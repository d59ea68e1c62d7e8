/*
 * The common type for every item a LogMessage writes inside its log root.
 */
package com.microsoft.azure.engagement.service;

import org.xmlpull.v1.XmlSerializer;

/**
 * Something that writes itself into a log message.
 */
public abstract class ElementBase
{
    public abstract void writeXml(XmlSerializer serializer) throws Exception;
}
