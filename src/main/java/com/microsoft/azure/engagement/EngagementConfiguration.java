package com.microsoft.azure.engagement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the application configures the engagement agent with: the connection string
 * ("Endpoint=...;AppId=...;SdkKey=..."), an optional device id and the location report flags.
 */
public class EngagementConfiguration implements Parcelable
{
    private String connectionString;
    private String deviceId;
    private boolean lazyAreaLocationReport;
    private boolean realtimeLocationReport;
    private boolean fineRealtimeLocationReport;
    private boolean backgroundRealtimeLocationReport;

    public static final Creator<EngagementConfiguration> CREATOR = new Creator<EngagementConfiguration>()
    {
        @Override
        public EngagementConfiguration createFromParcel(Parcel in)
        {
            EngagementConfiguration configuration = new EngagementConfiguration();
            configuration.connectionString = in.readString();
            configuration.deviceId = in.readString();
            configuration.lazyAreaLocationReport = in.readInt() != 0;
            configuration.realtimeLocationReport = in.readInt() != 0;
            configuration.fineRealtimeLocationReport = in.readInt() != 0;
            configuration.backgroundRealtimeLocationReport = in.readInt() != 0;
            return configuration;
        }

        @Override
        public EngagementConfiguration[] newArray(int size)
        {
            return new EngagementConfiguration[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(connectionString);
        out.writeString(deviceId);
        out.writeInt(lazyAreaLocationReport ? 1 : 0);
        out.writeInt(realtimeLocationReport ? 1 : 0);
        out.writeInt(fineRealtimeLocationReport ? 1 : 0);
        out.writeInt(backgroundRealtimeLocationReport ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getConnectionString()
    {
        return connectionString;
    }

    public void setConnectionString(String connectionString)
    {
        this.connectionString = connectionString;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public boolean isLazyAreaLocationReport()
    {
        return lazyAreaLocationReport;
    }

    public void setLazyAreaLocationReport(boolean enabled)
    {
        lazyAreaLocationReport = enabled;
    }

    public boolean isRealtimeLocationReport()
    {
        return realtimeLocationReport;
    }

    public void setRealtimeLocationReport(boolean enabled)
    {
        realtimeLocationReport = enabled;
    }

    public boolean isFineRealtimeLocationReport()
    {
        return fineRealtimeLocationReport;
    }

    public void setFineRealtimeLocationReport(boolean enabled)
    {
        fineRealtimeLocationReport = enabled;
    }

    public boolean isBackgroundRealtimeLocationReport()
    {
        return backgroundRealtimeLocationReport;
    }

    public void setBackgroundRealtimeLocationReport(boolean enabled)
    {
        backgroundRealtimeLocationReport = enabled;
    }
}
