/*
 * Reports each screen built on this class to the engagement agent, for as long as the screen is
 * visible. The name is built from the runtime class, so each subclass reports under its own name.
 * No extras are sent.
 */
package com.microsoft.azure.engagement.activity;

import android.app.Activity;

import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementAgentUtils;

/**
 * Activity that reports itself to the engagement agent while it is shown: started on resume,
 * ended on pause.
 */
public class EngagementActivity extends Activity
{
    @Override
    protected void onResume()
    {
        super.onResume();
        EngagementAgent.getInstance(this).startActivity(this, EngagementAgentUtils.buildEngagementActivityName(getClass()), null);
    }

    @Override
    protected void onPause()
    {
        // The platform pause runs first, and then the agent's current activity is ended.
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }
}
