/*
 * Each event takes the current state and returns the next one, which the caller keeps in place of
 * the current state.
 */
package com.microsoft.azure.engagement.service;

/**
 * A state of the engine's binder; each event returns the state that follows it.
 */
public interface ServiceState
{
    ServiceState onIntentRegistered();

    ServiceState onIntentUnregistered();

    ServiceState onChannelFlushed();

    ServiceState onNetworkStateUpdated();

    /**
     * geoloc is the place resolved for the location identified by locid.
     */
    ServiceState onLocationChanged(GeoPlace geoloc, String locid);

    ServiceState kill();
}
