package com.fenvenex.sdk.fragments.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fenvenex.sdk.R;
import com.fenvenex.sdk.fragments.FenvenexConversationFragment;

/**
 * Shown while an attachment uploads; its button cancels the upload.
 */
public class FileUploadProgressDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.fenvenex_uploading));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						((FenvenexConversationFragment) getFragmentManager().findFragmentByTag(
								FenvenexConversationFragment.TAG_CONVERSATION_FRAGMENT)).cancelUpload();
					}
				});
		return dialog;
	}
}
