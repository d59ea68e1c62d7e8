/*
 * Sends the application's own broadcasts announcing a received app id or push message, each
 * delivered only within the app's package.
 */
package com.microsoft.azure.engagement.service;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class PushBroadcaster
{
    private static final EngagementLogger logger = new EngagementLogger();

    private static void sendBroadcast(Intent intent)
    {
        Context context = AppContextHolder.getContext();
        // setPackage limits delivery to receivers inside this application's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void broadcastAppId(String appId)
    {
        Intent intent = new Intent("com.microsoft.azure.engagement.intent.action.APPID_GOT");
        intent.putExtra("appId", appId);
        PushBroadcaster.sendBroadcast(intent);
    }

    public static void broadcastMessage(String id, JSONObject payload)
    {
        Intent intent = new Intent("com.microsoft.azure.engagement.intent.action.MESSAGE");
        intent.putExtra("type", "dlc");
        intent.putExtra("id", id);
        // The payload extra is added only when a payload exists, as a JSON string.
        if (payload != null)
        {
            intent.putExtra("payload", payload.toString());
        }

        logger.info("Received push message id=" + id);
        PushBroadcaster.sendBroadcast(intent);
    }
}
