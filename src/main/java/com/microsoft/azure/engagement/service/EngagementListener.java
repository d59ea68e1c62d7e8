/*
 * Callbacks from an engine to the service that owns it: one when the engine closes, and one with
 * its configuration.
 */
package com.microsoft.azure.engagement.service;

/**
 * What the engine tells the service that owns it.
 */
public interface EngagementListener
{
    void onEngineClosed(EngagementEngine engine);

    void onEngineConfigured(EngagementEngine engine, ServiceConfig config);
}
