/*
 * Wraps an Intent so it can serve as a map or set key by its filter fields (action, data, type,
 * component and categories), ignoring extras.
 */
package com.microsoft.azure.engagement.service;

import android.content.Intent;

public class IntentWrapper
{
    private Intent filter;

    public IntentWrapper(Intent intent)
    {
        filter = intent.cloneFilter();
    }

    public Intent getIntentCopy()
    {
        // Returns a new copy on each call, so callers cannot change the stored filter.
        return filter.cloneFilter();
    }

    @Override
    public boolean equals(Object another)
    {
        if (another instanceof IntentWrapper)
        {
            IntentWrapper other = (IntentWrapper)another;
            return filter.filterEquals(other.getIntentCopy());
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // filterHashCode matches filterEquals, so equal wrappers always hash alike.
        return filter.filterHashCode();
    }
}
