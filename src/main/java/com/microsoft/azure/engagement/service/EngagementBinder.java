package com.microsoft.azure.engagement.service;

/**
 * What the upload channel tells the engine.
 */
public interface EngagementBinder
{
    /** Everything queued before close() has been handed to the server. */
    void onChannelFlushed();
}
