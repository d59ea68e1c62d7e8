/*
 * Builds the share dialog as an AlertDialog whose custom layout holds an editable text prefilled
 * from the SHARE_TEXT_COMMUN argument, with a share button, a cancel button and a title. The
 * created dialog is kept in a field so that the cancel listener can dismiss it, and touching
 * outside it does not close it. The fragment must be given an arguments bundle before
 * onCreateDialog runs, since every value here is read from getArguments.
 */
package com.pritalia.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pritalia.R;
import com.pritalia.helper.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FBShareDialog extends DialogFragment {
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final Logger logger = Logger.getLogger(FBShareDialog.class);
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private boolean pendingPublishReauthorization = false;
	/**
	 * Assigned in onCreateDialog before the dialog is returned, so it is set by the time either
	 * button can be pressed.
	 */
	private Dialog dialog;
	

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    super.onCreateDialog(savedInstanceState);

	    // the content
	    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    ViewGroup layout = (ViewGroup) View.inflate(getActivity(), R.layout.fb_share_dialog, null);
	    Activity activity = this.getActivity();
		final Dialog dial = new Dialog(activity);
		dial.setTitle(getString(R.string.android_share_dialog_title));
		ListView lv = new ListView(getActivity());
		lv.setBackgroundColor(Color.WHITE);
		dial.setContentView(lv);
	    
		@SuppressWarnings("unused")
		ArrayList appsList = (ArrayList) getArguments().getSerializable("SHARE_APPS_LIST");
		String txt = getArguments().getString("SHARE_TEXT_COMMUN");
		@SuppressWarnings("unused")
		String subject = getArguments().getString("SHARE_SUBJECT");
		@SuppressWarnings("unused")
		String img = getArguments().getString("SHARE_IMG");
		@SuppressWarnings("unused")
		String link = getArguments().getString("SHARE_LINK");
		@SuppressWarnings("unused")
		String analyticsParams[] = getArguments().getStringArray("SHARE_ANALYTICS_PARAMS");
		
		builder.setView(layout);
		
		EditText shareTextView = (EditText) layout.findViewById(R.id.fb_share_tv);
		// The user can edit this text inside the dialog.
		shareTextView.setText(txt);
		
		    // Set up the positive button listener
		    builder.setPositiveButton(getString(R.string.android_share_fb_button), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		    });

		    // Set up the negative button listener
		    builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	FBShareDialog.this.dialog.dismiss();
		        }
		    });

		    builder.setTitle(getString(R.string.label_share));

		    dialog = builder.create();
		    // A touch outside the dialog does not close it.
		    dialog.setCanceledOnTouchOutside(false);
		    return dialog;
	}
	
	/**
	 * Returns true when every element of subset is found through superset.contains; an empty
	 * subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
}
