/*
 * Lets the user choose an app to share content with, and logs which kind of app was picked.
 * onCreateDialog builds a plain dialog holding a list of the apps passed in the arguments. A tap
 * either opens FBShareDialog or sends a text ACTION_SEND intent aimed at the chosen package, then
 * dismisses the dialog. onDismiss reads the eventName left by that tap and logs it. onCreateDialog
 * must run first, because it sets the activity that both steps use.
 */
package com.pritalia.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.giftfinder.GiftFinderWishListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialog extends DialogFragment {

    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private static final List<String> PERMISSIONS = Arrays.asList(new String[]{"publish_actions"});
    private boolean pendingPublishReauthorization = false;
    /**
     * Set in onCreateDialog and cast to ContainerActivity on click and on dismiss, so the host
     * must be a ContainerActivity.
     */
    private Activity activity;

    /**
     * Shared between the click handler, which sets it, and onDismiss, which logs it. It is null
     * when the chosen app matched no known kind.
     */
    private String eventName = null;


    /**
     * Lists the ResolveInfo entries it is given, one text row per app, with the app's label and
     * its icon on the left.
     */
    public static class AppsAdapter extends BaseAdapter {
        ArrayList<ResolveInfo> _appsInfos = null;

        public AppsAdapter(ArrayList<ResolveInfo> appsInfos) {
            this._appsInfos = appsInfos;
        }

        @Override
        public int getCount() {
            return _appsInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the ResolveInfo; the click handler looks the app up in
            // appsInfos by position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PackageManager pckM = parent.getContext().getPackageManager();
            TextView txt = new TextView(parent.getContext());

            txt.setText(_appsInfos.get(position).loadLabel(pckM));

            txt.setTextColor(0xff000000);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setCompoundDrawablesWithIntrinsicBounds(_appsInfos.get(position).loadIcon(pckM), null, null, null);
            txt.setCompoundDrawablePadding(20);

            return txt;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        activity = getActivity();
        final Dialog dial = new Dialog(activity);
        dial.setTitle(getString(R.string.android_share_dialog_title));
        ListView lv = new ListView(getActivity());
        lv.setBackgroundColor(0xFFFFFFFF);
        dial.setContentView(lv);

        // All six values come from the arguments bundle, which must be set before the dialog is
        // shown. Only the subject is checked for null below.
        final ArrayList<ResolveInfo> appsInfos = (ArrayList<ResolveInfo>) getArguments().getSerializable("SHARE_APPS_LIST");
        final String shareTextCommun = getArguments().getString("SHARE_TEXT_COMMUN");
        final String shareTextFacebook = getArguments().getString("SHARE_TEXT_FACEBOOK");
        final String shareSubject = getArguments().getString("SHARE_SUBJECT");
        final String shareImage = getArguments().getString("SHARE_IMG");
        final String shareLink = getArguments().getString("SHARE_LINK");

        // On affiche la liste d'applis
        lv.setAdapter(new AppsAdapter(appsInfos));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On recheche si l'appli en question fait partie des applis nécessitant des traitements particuliers
                String pckName = appsInfos.get(position).activityInfo.packageName;

                // Reset on every tap, so an app of no known kind logs null rather than the
                // previous pick.
                eventName = null;
                boolean defaultShare = true;

                //FB : on appel le dialog qui gere le partage sur FB
                if (pckName.contains("katana")) {
                    eventName = "Share FB";
                    defaultShare = false;
                    // This branch gets its own dialog, which receives the Facebook text in place
                    // of the common one, and no ACTION_SEND intent is sent.
                    DialogFragment shareDial = new FBShareDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("SHARE_TEXT_COMMUN", shareTextFacebook);
                    bundle.putString("SHARE_IMG", shareImage);
                    bundle.putString("SHARE_LINK", shareLink);
                    bundle.putString("SHARE_SUBJECT", shareSubject);
                    shareDial.setArguments(bundle);
                    shareDial.show(((ContainerActivity) activity).getSupportFragmentManager(), "");
                    //SMS : partage dans le bloc par defaut
                } else if (pckName.contains("message") || pckName.contains("mms")) {
                    eventName = "Share sms";
                    // Le reste : on gere dans le bloc par defaut
                } else if (pckName.contains("twitter")) {
                    eventName = "Share Twitter";

                } else if (pckName.contains("mail") || pckName.contains(".gm")) {
                    eventName = "Share email";
                }


                // Traitement par defaut si on ne veut pas passer par un traitement particulier (voir FB au dessus)
                if (defaultShare) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareTextCommun);
                    if (shareSubject != null) {
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                    }
                    // Restricting the intent to the picked package sends the text straight to that
                    // app.
                    shareIntent.setPackage(pckName);
                    startActivity(shareIntent);
                }


                // Dismissing triggers onDismiss, which logs the event chosen above.
                dismiss();
            }
        });

        return dial;
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // Throws ClassCastException unless the current fragment is a URContainerFragment.
        URContainerFragment parent = (URContainerFragment) ((ContainerActivity) activity).getCurrentFragment();

        // When there is no current fragment, nothing is logged.
        if (parent != null) {
            // si parent est une instace WishList, alors, on MAJ les events avec le libelle de la maquette
            String finalEventName = eventName;
            // Wish-list screens log the short names, so a Facebook share logs "Facebook" instead
            // of "Share FB"; other screens keep the longer names.
            if (parent instanceof GiftFinderWishListFragment && eventName != null) {
                switch (eventName) {
                    case "Share FB":
                        finalEventName = "Facebook";
                        break;
                    case "Share sms":
                        finalEventName = "SMS";
                        break;
                    case "Share Twitter":
                        finalEventName = "Twitter";
                        break;
                    case "Share email":
                        finalEventName = "Email";
                        break;

                }
            }
            // Also runs when the dialog is closed without a pick. In that case it passes eventName
            // as the last tap left it, which is null for a fresh dialog.
            Utils.logEvent(activity, finalEventName, null);
        }

    }
}
