package com.fenvenex.sdk.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fenvenex.sdk.R;
import com.fenvenex.sdk.fragments.FenvenexConversationFragment;

/**
 * Asks where an attachment comes from (camera, gallery or files) and hands the choice to the
 * conversation fragment shown beside it.
 */
public class UploadSourceDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.fenvenex_upload_source_title)
				.setItems(R.array.fenvenex_upload_sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FenvenexConversationFragment conversation = (FenvenexConversationFragment) getFragmentManager()
								.findFragmentByTag(FenvenexConversationFragment.TAG_CONVERSATION_FRAGMENT);
						if (which == 0) {
							conversation.onCameraPressed();
						} else if (which == 1) {
							conversation.onPickGalleryPressed();
						} else {
							conversation.onPickFilePressed();
						}
					}
				})
				.create();
	}
}
