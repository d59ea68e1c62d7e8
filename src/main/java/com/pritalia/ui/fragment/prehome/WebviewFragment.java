/*
 * Shows one legal-terms page in a JavaScript-enabled WebView with a confirm button, reading its
 * URL and an optional follow-up URL from the fragment arguments. Confirming either pushes another
 * WebviewFragment for the follow-up URL or starts registration on the host FormActivity. The title
 * and button text switch to the second clause's strings when the URL equals the centre's specific
 * second terms URL.
 */
package com.pritalia.ui.fragment.prehome;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.StringUtils;

public class WebviewFragment extends URFragment {
	private static final Logger logger = Logger.getLogger(WebviewFragment.class);

	private String nextURL;

	// binders
	@BindView(R.id.prehome_webview)
	WebView mwebview;

	@BindView(R.id.prehome_loader)
	ProgressBar mloader;

	@BindView(R.id.prehome_confirm_button)
	Button mbutton;

	/**
	 * On after set content view
	 */
	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.bind(this, v);

		String title = getString(R.string.specific_legal_clause_title_1);
		String button = getString(R.string.specific_legal_clause_button_1);

		mwebview.getSettings().setJavaScriptEnabled(true);
		mwebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mloader.setVisibility(View.GONE);
			}
		});
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("URL")) {
				String url = b.getString("URL");

				CenterInfo centerInfo = Centre.getInstance().getInfos();
				// Every condition must hold; any null or empty value keeps the first clause's
				// title and button text.
				if (StringUtils.isNotEmpty(url) && centerInfo != null && centerInfo.hasSpecificTermsOfUseScreen2() &&
						StringUtils.isNotEmpty(centerInfo.getUrlTermsOfUseSpecificScreen2()) &&
						url.equals(centerInfo.getUrlTermsOfUseSpecificScreen2())) {
					title = getString(R.string.specific_legal_clause_title_2);
					button = getString(R.string.specific_legal_clause_button_2);
				}

				getActivity().setTitle(title);
				mbutton.setText(button);

				logger.d("loading the URL : " + url);
				mwebview.loadUrl(url);
			}
			if (b.containsKey("nextURL")) {
				nextURL = b.getString("nextURL");
			}
		}
	}

	/**
	 * Gets the starting layout
	 *
	 * @return R.layout.prehome_webview
	 */
	@Override
	public int getMainLayoutId() {
		return R.layout.prehome_webview;
	}

	/**
	 * On validate CGU
	 */
	@OnClick({ R.id.prehome_confirm_button })
	void confirmClick() {
		if (StringUtils.isNotEmpty(nextURL)) {
			URFragment fragment = new WebviewFragment();
			Bundle bundle = new Bundle();
			// Only the follow-up URL is passed on, so the new fragment has no nextURL and its
			// confirm button goes straight to registration.
			bundle.putString("URL", nextURL);
			fragment.setArguments(bundle);
			((FormActivity) getActivity()).changeMainFragment(fragment, true, true);
		} else {
			// The casts here require the host to be a FormActivity.
			showProgress();
			((FormActivity) getActivity()).register();
		}
	}
}
