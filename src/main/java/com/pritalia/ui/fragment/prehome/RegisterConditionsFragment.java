/*
 * Shows a page whose address comes in the "URL" argument inside the shared WebView layout.
 */
package com.pritalia.ui.fragment.prehome;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URFragment;

/**
 * Terms of use or privacy policy (the "URL" argument), read from the sign-up form; back returns to
 * the form.
 */
public class RegisterConditionsFragment extends URFragment {

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void afterSetContentView() {
		WebView webview = (WebView) findViewById(R.id.webview_content);
		// With a WebViewClient set, links in the page load inside this WebView instead of being
		// handed to another app.
		webview.setWebViewClient(new WebViewClient());
		Bundle args = getArguments();
		// With no arguments or no URL, nothing is loaded and the WebView stays blank.
		if (args != null && args.getString("URL") != null) {
			webview.loadUrl(args.getString("URL"));
		}
	}
}
