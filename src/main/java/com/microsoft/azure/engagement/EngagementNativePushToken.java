package com.microsoft.azure.engagement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A native push registration token and the push service it belongs to, sent to the engagement
 * server's token path.
 */
public class EngagementNativePushToken implements Parcelable
{
    /** Push services a token can come from; the name is what the server receives as type. */
    public enum Type
    {
        GCM
    }

    private final String token;
    private final Type type;

    public EngagementNativePushToken(String token, Type type)
    {
        this.token = token;
        this.type = type;
    }

    public static final Creator<EngagementNativePushToken> CREATOR = new Creator<EngagementNativePushToken>()
    {
        @Override
        public EngagementNativePushToken createFromParcel(Parcel in)
        {
            String token = in.readString();
            String type = in.readString();
            return new EngagementNativePushToken(token, type == null ? null : Type.valueOf(type));
        }

        @Override
        public EngagementNativePushToken[] newArray(int size)
        {
            return new EngagementNativePushToken[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(token);
        out.writeString(type == null ? null : type.name());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getToken()
    {
        return token;
    }

    public Type getType()
    {
        return type;
    }
}
