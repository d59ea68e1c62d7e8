/*
 * Wires a SmartArtDetailsFragment to its layout. It looks up the parallax list, sticky action bar,
 * footer, play button and seek bar into the fragment's fields, and routes taps on the play, share
 * and map buttons to playClick, shareClick and mapClick. The constructor must run on the UI thread
 * once the layout exists. unbind undoes all of it and can run only once: a second call finds
 * target null and throws.
 */
package com.pritalia.ui.fragment.smartart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.widget.ParallaxScrollListView;

public class SmartArtDetailsFragment_ViewBinding<T extends SmartArtDetailsFragment> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here only so unbind can detach their listeners. Only the
   * play button is also stored on the fragment.
   */
  private View playButtonView;

  private View shareButtonView;

  private View mapButtonView;

  @UiThread
  public SmartArtDetailsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.parallaxHeader = Utils.findRequiredViewAsType(source, R.id.parallax_list, "field 'parallaxHeader'", ParallaxScrollListView.class);
    target.sticky_actionbar = Utils.findRequiredViewAsType(source, R.id.sticky_actionbar, "field 'sticky_actionbar'", LinearLayout.class);
    target.mfooter = Utils.findRequiredViewAsType(source, R.id.smartart_details_footer, "field 'mfooter'", LinearLayout.class);
    View view;
    // One lookup serves both the mbutton field and the playClick listener. The description string
    // names both uses, so a missing id yields an error message that mentions each.
    view = Utils.findRequiredView(source, R.id.smartart_details_play_button, "field 'mbutton' and method 'playClick'");
    target.mbutton = Utils.castView(view, R.id.smartart_details_play_button, "field 'mbutton'", ImageView.class);
    playButtonView = view;
    // The debouncing listener lets one tap through and drops further taps that arrive before it
    // re-enables, so playClick is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playClick();
      }
    });
    target.mseekBar = Utils.findRequiredViewAsType(source, R.id.smartart_details_seekbar, "field 'mseekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.smartart_details_share_button, "method 'shareClick'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.smartart_details_map_button, "method 'mapClick'");
    mapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mapClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Copying target to a local and checking it makes a second unbind fail with a clear message
    // rather than a NullPointerException on the already-cleared button views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.parallaxHeader = null;
    target.sticky_actionbar = null;
    target.mfooter = null;
    target.mbutton = null;
    target.mseekBar = null;

    // Removing the listeners releases the anonymous classes that hold target, so the views no
    // longer keep the fragment reachable.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    mapButtonView.setOnClickListener(null);
    mapButtonView = null;

    this.target = null;
  }
}
