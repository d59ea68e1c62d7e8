package com.fenvenex.sdk.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvenex.sdk.FenvenexSharedAPI;

/**
 * Stand-alone chat screen started by FenvenexUIManager.startConversationActivity: shows the
 * conversation of the signed-in user, with the title, subtitle, prefill and hint it was given.
 */
public class FenvenexConversationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("com.fenvenex.sdk.title");
		String subtitle = getIntent().getStringExtra("com.fenvenex.sdk.subtitle");
		if (title != null) {
			setTitle(title);
		}
		if (subtitle != null && getActionBar() != null) {
			getActionBar().setSubtitle(subtitle);
		}
		if (savedInstanceState == null) {
			new FenvenexSharedAPI(this).getUIManager()
					.prefillMessage(getIntent().getStringExtra("com.fenvenex.sdk.prefill"))
					.hint(getIntent().getStringExtra("com.fenvenex.sdk.hint"))
					.attachFragmentToActivity(this, android.R.id.content);
		}
	}
}
