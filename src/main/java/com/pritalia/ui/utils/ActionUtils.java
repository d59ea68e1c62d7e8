/*
 * Opens the app's share dialog. It finds the activities that can receive a plain-text ACTION_SEND
 * and drops those whose package name contains a fixed excluded package string. It then hands the
 * remaining list to ShareDialog as fragment arguments, together with the share texts, subject,
 * image URL and link.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.ShareDialog;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class ActionUtils {

	/**
	 * Precondition: mcontext must be a ContainerActivity, because the dialog is shown through that
	 * activity's support fragment manager.
	 */
	public static void share(final Context mcontext, String shareTextCommun, String shareTextFacebook, String shareSubject, String shareImage, String shareLink) {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");

		PackageManager pm = mcontext.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

		// When no activity can handle the intent, nothing is shown and the method returns without
		// any feedback.
		if (!resInfo.isEmpty()) {
			ArrayList<ResolveInfo> appsInfos = new ArrayList<ResolveInfo>();
			for (ResolveInfo resolveInfo : resInfo) {

				if (!resolveInfo.activityInfo.packageName.contains("com.facebook.katana")) {
					appsInfos.add(resolveInfo);
				}
			}

			ShareDialog shareDial = new ShareDialog();
			Bundle bundle = new Bundle();
			bundle.putSerializable("SHARE_APPS_LIST", appsInfos);
			bundle.putString("SHARE_TEXT_COMMUN", shareTextCommun);
			bundle.putString("SHARE_TEXT_FACEBOOK", shareTextFacebook);
			// shareImage is turned into a full media URL by WebserviceUrlBuilder before being
			// stored under SHARE_IMG.
			String urlImage = WebserviceUrlBuilder.getInstance(mcontext).getMediaUrl(shareImage);
			bundle.putString("SHARE_IMG", urlImage);
			bundle.putString("SHARE_LINK", shareLink);
			// A null subject leaves the SHARE_SUBJECT key absent, so the dialog sees no subject
			// rather than a null value.
			if (shareSubject != null) {
				bundle.putString("SHARE_SUBJECT", shareSubject);
			}

			shareDial.setArguments(bundle);

			// Showing a dialog on a destroyed fragment manager would throw, so the dialog is
			// skipped in that case.
			if (!((ContainerActivity) mcontext).getSupportFragmentManager().isDestroyed()) {
				shareDial.show(((ContainerActivity) mcontext).getSupportFragmentManager(), "");
			}
		}

	}
}
