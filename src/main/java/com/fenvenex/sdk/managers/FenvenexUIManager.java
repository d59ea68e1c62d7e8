/*
 * Opens the conversation UI either embedded as a fragment in a caller's container or as its own
 * activity. The title, subtitle, prefill message and hint are set through chaining methods that
 * return this. They are read only when a fragment is attached or the activity is started, so they
 * must be set beforehand. The fragment receives the stored auth token and business id plus the
 * prefill and hint, but not the title or subtitle. The activity receives only the options that are
 * non-null, as intent extras.
 */
package com.fenvenex.sdk.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.fenvenex.sdk.FenvenexSharedAPI;
import com.fenvenex.sdk.activities.FenvenexConversationActivity;
import com.fenvenex.sdk.fragments.FenvenexConversationFragment;

public class FenvenexUIManager {
    private FenvenexSharedAPI fenvenexSharedAPI;
    private String activityTitle;
    private String activitySubtitle;
    private String prefillMessage;
    private String hint;

    public FenvenexUIManager(FenvenexSharedAPI fenvenexSharedAPI) {
        this.fenvenexSharedAPI = fenvenexSharedAPI;
    }

    public void attachFragmentToActivity(FragmentActivity fragmentActivity, int containerId){
        FenvenexAccountManager accountManager = getFenvenexSharedAPI().getAccountManager();
        Bundle args = new Bundle();
        // The token and business id are read at attach time, so a later login does not update an
        // already attached fragment.
        args.putString("com.fenvenex.sdk.auth_token", accountManager.getAuthToken());
        args.putString("com.fenvenex.sdk.business_id", accountManager.getBusinessId());
        args.putString("com.fenvenex.sdk.prefill", prefillMessage);
        args.putString("com.fenvenex.sdk.hint", hint);
        // The new fragment is created before the check below and is simply dropped when the
        // existing one is kept.
        FenvenexConversationFragment fenvenexConversationFragment = FenvenexConversationFragment.getInstance(args);
        // A conversation already shown in this container stays (its pickers' results go to it); one
        // left in a container that is gone is replaced.
        Fragment shown = fragmentActivity.getSupportFragmentManager().findFragmentByTag("com.fenvenex.sdk.fragment_conversation");
        // A tagged fragment with no view yet is treated as absent and replaced. The parent is
        // compared by reference with the container's view.
        if (shown != null && shown.getView() != null && shown.getView().getParent() == fragmentActivity.findViewById(containerId)) return;
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container holds and adds the new one under the
        // fixed tag that the lookup above relies on.
        ft.replace(containerId,fenvenexConversationFragment,
                "com.fenvenex.sdk.fragment_conversation");
        // A plain commit throws IllegalStateException if the activity has already saved its
        // instance state.
        ft.commit();
    }
    public void startConversationActivity(Context context){
        Intent i = new Intent(context, FenvenexConversationActivity.class);
        // Unset options are left out instead of being put as null extras, so the activity can tell
        // "absent" by the missing key.
        if(null!= activityTitle)
            i.putExtra("com.fenvenex.sdk.title", activityTitle);
        if(null!= activitySubtitle)
            i.putExtra("com.fenvenex.sdk.subtitle", activitySubtitle);
        if(null!= prefillMessage)
            i.putExtra("com.fenvenex.sdk.prefill", prefillMessage);
        if(null!= hint)
            i.putExtra("com.fenvenex.sdk.hint", hint);
        context.startActivity(i);
    }


    /**
     * Returns this so calls chain, for example activityTitle("Help").hint("Type
     * here").startConversationActivity(context).
     */
    public FenvenexUIManager activityTitle(String activityTitle){
        this.activityTitle =activityTitle;
        return this;
    }

    public FenvenexUIManager activitySubtitle(String activitySubtitle){
        this.activitySubtitle =activitySubtitle;
        return this;
    }

    public FenvenexUIManager prefillMessage(String prefillMessage){
        this.prefillMessage =prefillMessage;
        return this;
    }
    public FenvenexUIManager hint(String hint){
        this.hint =hint;
        return this;
    }
    public String getPrefillMessage(){
        return prefillMessage;
    }
    public String getActivitySubtitle(){
        return activitySubtitle;
    }
    public String getActivityTitle(){
        return activityTitle;
    }

    public FenvenexSharedAPI getFenvenexSharedAPI() {
        return fenvenexSharedAPI;
    }
}
