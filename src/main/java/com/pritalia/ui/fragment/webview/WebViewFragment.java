/*
 * Shows the page from the "URL" argument in a JavaScript-enabled WebView, titled by the "Title"
 * argument when it is non-empty. A page-wide loader is shown from page start until page finish,
 * and the error view is shown on load errors or when no URL is given. Back presses step through
 * the page's history before leaving the screen.
 */
package com.pritalia.ui.fragment.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

/**
 * A web page shown in the app: the "URL" argument, under the "Title" argument (or the menu label).
 * Links of the app's own scheme in the page open their screen.
 */
public class WebViewFragment extends URContainerFragment {

	/**
	 * Null until afterSetContentView runs, which is why the back handler checks it.
	 */
	private WebView webview;

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_webview;
	}

	@Override
	public String getTitle(Context ctx) {
		Bundle args = getArguments();
		// An empty or missing title falls back to the inherited title.
		if (args != null && StringUtils.isNotEmpty(args.getString("Title"))) {
			return args.getString("Title");
		}
		return super.getTitle(ctx);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void afterSetContentView() {
		webview = (WebView) findViewById(R.id.webview_content);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link using the app's scheme opens its screen in the container activity, and
				// returning true stops the WebView from loading it. All other links return false
				// and load in place.
				if (url.startsWith(getString(R.string.app_scheme) + ":") && getActivity() instanceof ContainerActivity) {
					((ContainerActivity) getActivity()).goToURL(url, true);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoader();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				removeLoader();
			}

			// Any load error, including one for a sub-resource, replaces the page with the error
			// view.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showErrorView();
			}
		});

		Bundle args = getArguments();
		String url = args != null ? args.getString("URL") : null;
		// A missing arguments bundle or an empty URL shows the error view and never calls loadUrl.
		if (StringUtils.isEmpty(url)) {
			showErrorView();
		} else {
			webview.loadUrl(url);
		}
	}

	@Override
	public boolean overrideBackPressed() {
		// Back first walks the page's own history
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		// False when there is no history to go back to, so the caller handles the back press.
		return false;
	}
}
