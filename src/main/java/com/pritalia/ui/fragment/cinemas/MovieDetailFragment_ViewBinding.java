/*
 * Wires MovieDetailFragment's view fields to views found in the inflated layout and attaches
 * debounced click handlers, then undoes all of it on unbind. The constructor looks up each
 * required view by id and casts it to the field's type, so a missing or wrongly typed view fails
 * at bind time rather than later. Two views get click listeners that call back into the fragment,
 * and their references are kept here only so unbind can detach those listeners. Unbind can run
 * only once, and afterwards the fragment holds none of these views.
 */
package com.pritalia.ui.fragment.cinemas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OptionFooterView;

public class MovieDetailFragment_ViewBinding<T extends MovieDetailFragment> implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    protected T target;
    /**
     * Kept only so unbind can remove the schedule click listener; the fragment also gets this same
     * view as calendarLayout.
     */
    private View calendarLayoutView;
    /**
     * The overlay has no field on the fragment, so this reference is the only handle for clearing
     * its listener.
     */
    private View videoOverlayView;

    @UiThread
    public MovieDetailFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoWebViewContainer, "field 'videoContainer'", RelativeLayout.class);
        target.videoWebview = Utils.findRequiredViewAsType(source, R.id.videoWebView, "field 'videoWebview'", WebView.class);
        target.videoShadow = Utils.findRequiredView(source, R.id.videoWebViewShadow, "field 'videoShadow'");
        target.visual = Utils.findRequiredViewAsType(source, R.id.visualImageView, "field 'visual'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'title'", TextView.class);
        target.releaseDate = Utils.findRequiredViewAsType(source, R.id.outdateTextView, "field 'releaseDate'", TextView.class);
        target.directors = Utils.findRequiredViewAsType(source, R.id.authorTextView, "field 'directors'", TextView.class);
        target.actors = Utils.findRequiredViewAsType(source, R.id.actorsTextView, "field 'actors'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.descriTextView, "field 'description'", TextView.class);
        target.nextSession = Utils.findRequiredViewAsType(source, R.id.nextTextView, "field 'nextSession'", TextView.class);
        // One lookup serves both the field and the click handler, so the description names both in
        // case the error message is needed for a missing id.
        View view = Utils.findRequiredView(source, R.id.calendarLayout, "field 'calendarLayout' and method 'launchScheduleDialog'");
        target.calendarLayout = Utils.castView(view, R.id.calendarLayout, "field 'calendarLayout'", RelativeLayout.class);
        calendarLayoutView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // opens the schedule dialog once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.launchScheduleDialog();
            }
        });
        target.calendarDate = Utils.findRequiredViewAsType(source, R.id.calendarToday, "field 'calendarDate'", TextView.class);
        target.summary = Utils.findRequiredViewAsType(source, R.id.summaryTextView, "field 'summary'", TextView.class);
        target.footer = Utils.findRequiredViewAsType(source, R.id.optionfooter, "field 'footer'", OptionFooterView.class);
        target.schedulesLayout = Utils.findRequiredViewAsType(source, R.id.schedulesLayout, "field 'schedulesLayout'", LinearLayout.class);
        target.schedulesScrollViewContainer = Utils.findRequiredViewAsType(source, R.id.schedulesContainer, "field 'schedulesScrollViewContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.videoWebViewOverlay, "method 'videoOverlayClicked'");
        videoOverlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.videoOverlayClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Unbind is one-shot: after the first call target is null, and any later call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.videoContainer = null;
        target.videoWebview = null;
        target.videoShadow = null;
        target.visual = null;
        target.title = null;
        target.releaseDate = null;
        target.directors = null;
        target.actors = null;
        target.description = null;
        target.nextSession = null;
        target.calendarLayout = null;
        target.calendarDate = null;
        target.summary = null;
        target.footer = null;
        target.schedulesLayout = null;
        target.schedulesScrollViewContainer = null;

        // Each anonymous listener captures the fragment, so detaching them means these views no
        // longer reference it once unbound.
        calendarLayoutView.setOnClickListener(null);
        calendarLayoutView = null;
        videoOverlayView.setOnClickListener(null);
        videoOverlayView = null;

        this.target = null;
    }
}
