/*
 * Keeps the user on a dialog announcing a new center application, which offers to open the
 * download page in a browser or to quit. The dialog cannot be dismissed with back or an outside
 * touch. Because it is shown from onResume, it appears each time the activity comes to the
 * foreground, including on return from the browser.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pritalia.R;
import com.pritalia.helper.Logger;

public class MigrationActivity extends Activity {
    // Logger
    private static final Logger LOGGER = Logger.getLogger(MigrationActivity.class);
    // Context
    private final Context context = this;

    @Override
    protected void onResume() {
        super.onResume();
        showDialog();
    }

    public void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.android_new_center_application_title));
        // set dialog message
        alertDialogBuilder
                .setMessage(context.getString(R.string.android_new_center_application_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.android_new_center_download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The link comes from a string resource; this activity stays open behind
                        // the browser, so the dialog is shown again when the user returns.
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.centre_migre_url)));
                        startActivity(browserIntent);
                    }
                })
                .setNegativeButton(context.getString(R.string.android_new_center_quit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Quitting finishes only this activity.
                        finish();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
}
