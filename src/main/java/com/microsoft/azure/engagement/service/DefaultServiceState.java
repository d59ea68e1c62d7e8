/*
 * Forms the base of the state machine: every event returns this, so the state does not change.
 * Subclasses override only the events they react to.
 */
package com.microsoft.azure.engagement.service;

/**
 * A state that ignores every event and stays as it is; states override what they handle.
 */
public class DefaultServiceState implements ServiceState
{
    @Override
    public ServiceState onIntentRegistered()
    {
        return this;
    }

    @Override
    public ServiceState onIntentUnregistered()
    {
        return this;
    }

    @Override
    public ServiceState onChannelFlushed()
    {
        return this;
    }

    @Override
    public ServiceState onNetworkStateUpdated()
    {
        return this;
    }

    @Override
    public ServiceState onLocationChanged(GeoPlace geoloc, String locid)
    {
        return this;
    }

    @Override
    public ServiceState kill()
    {
        return this;
    }
}
