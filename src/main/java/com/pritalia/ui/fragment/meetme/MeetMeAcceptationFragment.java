/*
 * Shows the MeetMe access-conditions screen: it sets the Bluetooth icon and text from the
 * adapter's current state, and a broadcast receiver registered in onCreate and removed in
 * onDestroy keeps them current. A terms-of-use panel slides in and out with two animations.
 * Accepting sends the disclaimer choice to the server and, only if the reply carries no error
 * message, stores two acceptance flags in the "appPreferences" shared preferences before switching
 * to a new MeetMeFragment. Denying switches back at once without touching preferences. Each tap
 * also sends an analytics event.
 */
package com.pritalia.ui.fragment.meetme;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

/**
 * Meetme - Access conditions fragment
 */
public class MeetMeAcceptationFragment extends URContainerFragment {
    /**
     * Used only in acceptClick, to log failed disclaimer updates.
     */
    private static final Logger logger = Logger.getLogger(MeetMeAcceptationFragment.class);



    /**
     * Bluetooth icon and message, first set in afterSetContentView and then rewritten by mReceiver
     * on each settled state change.
     */
    @BindView(R.id.meetme_bluetooth_image) ImageView mimage;
    @BindView(R.id.meetme_bluetooth_text) TextView mtext;
    /**
     * Terms link, filled from an HTML string resource; tapping it calls cguClick.
     */
    @BindView(R.id.meetme_cgu) TextView mlink;
    /**
     * Terms panel: cguClick makes it visible and slides it up, and closeCguClick slides it down.
     */
    @BindView(R.id.meetme_cgu_text) LinearLayout mcgu;

    /**
     * bluetooth state
     */
    private BroadcastReceiver mReceiver;

    /**
     * animation to hide CGU
     */
    private Animation toBottom;
    /**
     * animation to show CGU
     */
    private Animation toTop;

    /**
     * shared preferences
     */
    private SharedPreferences settings;

    /**
     * Runs once the main layout exists; settings is stored here because acceptClick's success
     * callback writes through it later.
     */
    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        // Fills the four view fields and attaches the click handlers, so it must come before any
        // step below that writes to mimage, mtext or mlink.
        ButterKnife.bind(this, v);
        // get prefs
        settings = getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        // get the bluetooth adapter
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // change CGU interface
        mlink.setText(Html.fromHtml(getString(R.string.meetmyfriends_terms_of_use_accept)));
        // on
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // Reached only when an adapter exists and is enabled.
            mimage.setImageResource(R.drawable.meetme_bluetooth_on);
            mtext.setText(getString(R.string.meetmyfriends_accept_bluetooth_on));
        }
        // off
        else {
            // A device with no adapter (null) shows the same "off" state as a disabled adapter.
            mimage.setImageResource(R.drawable.meetme_bluetooth_off);
            mtext.setText(getString(R.string.meetmyfriends_accept_bluetooth_off));
        }
        // GA
        GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Permissions", "");
    }

    @Override
    public int getMainLayoutId() {

        return R.layout.meetme_acceptation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two animations are loaded once here and reused for every open and close of the terms
        // panel.
        super.onCreate(savedInstanceState);
        // animation displaying CGU
        toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        // setFillAfter keeps the panel at the slide-up end position once the animation finishes
        // instead of snapping back.
        toTop.setFillAfter(true);
        // animation hiding CGU
        toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        // With fill-after the panel stays at the slide-down end position; its visibility is left
        // as VISIBLE, so this held position is what keeps it out of view.
        toBottom.setFillAfter(true);
        // bluetooth state receiver
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // bluetooth state changed
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra defaults to ERROR, which selects the error icon and text
                    // below.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // update the displayed state
                    switch(state) {
                        case BluetoothAdapter.STATE_OFF:
                            mimage.setImageResource(R.drawable.meetme_bluetooth_off);
                            mtext.setText(getString(R.string.meetmyfriends_accept_bluetooth_off));
                            break;
                        // Transitional states leave the previous icon and text showing until
                        // STATE_OFF or STATE_ON arrives; the same holds for STATE_TURNING_ON.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            mimage.setImageResource(R.drawable.meetme_bluetooth_on);
                            mtext.setText(getString(R.string.meetmyfriends_accept_bluetooth_on));
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        // Also reached when the intent carries no state extra, because of the
                        // ERROR default above.
                        case BluetoothAdapter.ERROR:
                            mimage.setImageResource(R.drawable.meetme_bluetooth_error);
                            mtext.setText(getString(R.string.meetmyfriends_accept_bluetooth_error));
                            break;
                    }
                }
            }
        };
        // this gives Android system events
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // set the receiver
        getActivity().registerReceiver(mReceiver, filter);
    }



    @Override
    public void onDestroy() {
        // Removes the same receiver instance registered in onCreate, so the listener lives from
        // fragment creation to destruction rather than following the view.
        super.onDestroy();
        // remove the receiver
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Replaces this screen with a fresh MeetMeFragment; no preference is written, so the
     * acceptance flags keep their earlier values.
     */
    @OnClick(R.id.meetme_deny)
    void denyClick() {
        // return to the MeetMe fragment
        ((ContainerActivity)this.getActivity()).changeMainFragment(new MeetMeFragment(), false);
        // GA
        GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Permissions/refuse", "");
    }

    /**
     * The API manager is built from the current user's customer id and the Gigya session token and
     * secret; the analytics event at the end fires on tap, before the server answers and whatever
     * the outcome.
     */
    @OnClick(R.id.meetme_accept)
    void acceptClick() {
        // Gigya session
        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        // API
        URAPIManager apiManager = new URAPIManager(getActivity(), ContainerActivity.getCurrentUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
        // update disclaimer on the server
        apiManager.changeUserDisclaimerPreferences(true, new DataAndErrorCallback<Preferences>() {
            // Network or loading failure: logged and shown as a toast, no flags saved, and the
            // user stays on this screen to try again.
            @Override
            public void dataLoadingFailed(boolean isInternetAvailable, String errorMessage) {
                // display error
                logger.e("Error changeUserDisclaimerPreferences : "+errorMessage);
                // This callback may run after the fragment has detached, hence the check.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
            }

            // A reply that arrives can still be a refusal, so an empty error message is what
            // counts as success.
            @Override
            public void dataLoaded(Preferences result) {
                // accepting the disclaimer worked
                if (StringUtils.isEmpty(result.getErrorMessage())) {
                    // save the state
                    SharedPreferences.Editor editor = settings.edit();
                    // Both flags are set together, so accepting here records the disclaimer and
                    // the localisation consent at once.
                    editor.putBoolean("mmDisclaimerAccepted", true);
                    editor.putBoolean("mmLocalisationAccepted", true);
                    // apply() updates the in-memory preferences immediately and writes to disk in
                    // the background.
                    editor.apply();
                    // launch the map again
                    if (getActivity() != null)
                        ((ContainerActivity)getActivity()).changeMainFragment(new MeetMeFragment(), false);
                }
                // accepting the disclaimer didn't work
                else {
                    // display error
                    logger.e("Error changeUserDisclaimerPreferences : "+result.getErrorMessage());
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // GA
        GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Permissions/accept", "");
    }

    /**
     * Visibility is set before starting the animation so the slide-up is actually drawn.
     */
    @OnClick(R.id.meetme_cgu)
    void cguClick() {
        mcgu.setVisibility(View.VISIBLE);
        mcgu.startAnimation(toTop);
        // GA
        GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Permissions/Terms/open", "");
    }

    @OnClick(R.id.meetme_close_cgu)
    void closeCguClick() {

        // Only animates; the panel stays VISIBLE and is held off-screen by toBottom's fill-after,
        // and a later cguClick slides it up again.
        mcgu.startAnimation(toBottom);
        // GA
        GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Permissions/Terms/close", "");
    }

}
