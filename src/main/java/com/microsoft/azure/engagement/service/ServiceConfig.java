/*
 * Parses a connection string of semicolon-separated Name=Value entries into an endpoint, an app id
 * and an SDK key. Configs compare equal and hash alike by those three values only; the raw string
 * is kept just for toString.
 */
package com.microsoft.azure.engagement.service;

import android.text.TextUtils;

public class ServiceConfig
{
    private final String connectionString;

    private String      endpoint;
    private String      appId;
    private String      sdkKey;

    public ServiceConfig(final String connectionString)
    {
        this.connectionString = connectionString;
        // A null connection string leaves all three fields null.
        if (connectionString != null)
        {
            TextUtils.SimpleStringSplitter entrySplitter = new TextUtils.SimpleStringSplitter(';');
            TextUtils.SimpleStringSplitter valueSplitter = new TextUtils.SimpleStringSplitter('=');
            entrySplitter.setString(connectionString);
            // For example, "Endpoint=e;AppId=a1;SdkKey=k1" fills all three fields. Entries without
            // '=' are skipped, unknown names are ignored, names are case-sensitive, and a repeated
            // name keeps its last value.
            for (String entry : entrySplitter)
            {
                valueSplitter.setString(entry);
                String name = valueSplitter.next();
                if (valueSplitter.hasNext()) // there is one
                {
                    // Only the text up to the next '=' is kept, so "SdkKey=ab=cd" gives "ab".
                    String value = valueSplitter.next();
                    if ("Endpoint".equals(name))
                    {
                        this.endpoint = value;
                    }
                    else if ("AppId".equals(name))
                    {
                        this.appId = value;
                    }
                    else if ("SdkKey".equals(name))
                    {
                        this.sdkKey = value;
                    }
                }
            }
        }
    }

    public String getEndpoint()
    {
        return endpoint;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getSdkKey()
    {
        return sdkKey;
    }

    @Override
    public int hashCode()
    {
        // Built from the same three fields as equals, so the raw string plays no part;
        // "AppId=a;SdkKey=k" and "SdkKey=k;AppId=a" hash and compare the same.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appId == null) ? 0 : appId.hashCode());
        result = prime * result + ((endpoint == null) ? 0 : endpoint.hashCode());
        result = prime * result + ((sdkKey == null) ? 0 : sdkKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // ServiceConfig.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ServiceConfig other = (ServiceConfig) obj;
        if (appId == null)
        {
            if (other.appId != null)
            {
                return false;
            }
        }
        else if (!appId.equals(other.appId))
        {
            return false;
        }
        if (endpoint == null)
        {
            if (other.endpoint != null)
            {
                return false;
            }
        }
        else if (!endpoint.equals(other.endpoint))
        {
            return false;
        }
        if (sdkKey == null)
        {
            if (other.sdkKey != null)
            {
                return false;
            }
        }
        else if (!sdkKey.equals(other.sdkKey))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // String.valueOf turns a null connection string into "null".
        return String.valueOf(connectionString);
    }
}
