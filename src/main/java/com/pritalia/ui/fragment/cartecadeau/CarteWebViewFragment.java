/*
 * Opens the gift-card purchase page in a WebView. The page URL is built from the quantity and
 * price arguments plus the gift-card menu label. JavaScript is enabled and the app's own user
 * agent is sent, and link navigation stays inside this view. Load progress is forwarded to the
 * host activity's progress bar.
 */
package com.pritalia.ui.fragment.cartecadeau;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.webservice.WebserviceUrlBuilder;

public class CarteWebViewFragment extends URContainerFragment {

    private WebView webview = null;

    @Override
    protected String getAnalyticsName() {
        return "Gift_Card/Buy";
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Gift Card Webview";
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void afterSetContentView() {
        webview = (WebView) findViewById(R.id.carte_webview);
        Bundle args = getArguments();
        // Both values come from the fragment arguments under "QUANTITY_KEY" and "PRICE_KEY" and go
        // straight into the URL builder.
        String quantite = args.getString("QUANTITY_KEY");
        String montant = args.getString("PRICE_KEY");

        WebserviceUrlBuilder.getInstance(getActivity()).getCarteCadeauBaseUrl();
        String url = WebserviceUrlBuilder.getInstance(getActivity())
                .getCarteCadeauWebviewUrl(quantite, montant, getString(R.string.menu_giftCard));

        // Replaces the default user agent, so pages can tell they are loaded from inside the app.
        webview.getSettings().setUserAgentString("Mozilla/5.0 (Android CarteCadeauApp CarteCadeauCentre)");
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setBackgroundColor(Color.BLACK);


        webview.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Loads the link in this same WebView instead of handing it to another app.
                webview.loadUrl(url);
                return false;
            }

        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                getActivity().setProgress(progress * 1000);
            }
        });

        // Called only after both clients are set, so the first page already uses them.
        webview.loadUrl(url);


    }


    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_carte_webview;
    }

}
