/*
 * Connects seventeen views of a plan screen layout to fields of the target fragment. It also wires
 * two of them, the floor selector button and the center button, to the fragment's
 * floorSelectorClick() and centerClick() handlers. The constructor fills every field and attaches
 * both listeners. unbind() nulls the fields, detaches the listeners and marks the binding as
 * cleared. unbind() may be called once.
 */
package com.pritalia.ui.fragment.plan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.renlevex.VisioSample.VgMySurfaceView;

public class PlanFragment_ViewBinding<T extends PlanFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind() can remove the click listener from this button; the target's own
   * field is nulled first.
   */
  private View floorSelectorButtonView;

  /**
   * Same role as floorSelectorButtonView, for the center button.
   */
  private View centerButtonView;

  @UiThread
  public PlanFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mapFooter = Utils.findRequiredViewAsType(source, R.id.map_footer, "field 'mapFooter'", LinearLayout.class);
    target.mapFooterFloors = Utils.findRequiredViewAsType(source, R.id.map_footer_floors, "field 'mapFooterFloors'", LinearLayout.class);
    target.mapFooterContactActions = Utils.findRequiredViewAsType(source, R.id.map_footer_contact_actions, "field 'mapFooterContactActions'", LinearLayout.class);
    target.floorSelector = Utils.findRequiredViewAsType(source, R.id.floor_selector, "field 'floorSelector'", RelativeLayout.class);
    // A single lookup serves both the field and the click handler. The description names both, so
    // a missing view reports each binding that needed it.
    View view = Utils.findRequiredView(source, R.id.btn_floor_selector, "field 'btnFloorSelector' and method 'floorSelectorClick'");
    // castView checks the already found view against ImageView and throws with the field name if
    // the type differs.
    target.btnFloorSelector = Utils.castView(view, R.id.btn_floor_selector, "field 'btnFloorSelector'", ImageView.class);
    floorSelectorButtonView = view;
    // DebouncingOnClickListener ignores taps that follow too quickly after an accepted one, so a
    // fast double tap calls floorSelectorClick() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.floorSelectorClick();
      }
    });
    target.txtFloorSelector = Utils.findRequiredViewAsType(source, R.id.txt_floor_selector, "field 'txtFloorSelector'", TextView.class);
    target.blinking_notification = Utils.findRequiredViewAsType(source, R.id.meetme_info_message, "field 'blinking_notification'", TextView.class);
    // The local view variable is reused for the next view that needs both a field and a listener.
    view = Utils.findRequiredView(source, R.id.btn_position_center, "field 'mcenterBtn' and method 'centerClick'");
    target.mcenterBtn = Utils.castView(view, R.id.btn_position_center, "field 'mcenterBtn'", ImageView.class);
    centerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.centerClick();
      }
    });
    target.mvisibleBtn = Utils.findRequiredViewAsType(source, R.id.btn_visible, "field 'mvisibleBtn'", ImageView.class);
    target.mcontactBtn = Utils.findRequiredViewAsType(source, R.id.btn_contact, "field 'mcontactBtn'", ImageView.class);
    target.mcontactLayout = Utils.findRequiredViewAsType(source, R.id.layout_contact, "field 'mcontactLayout'", RelativeLayout.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", ImageView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", ImageView.class);
    target.puissanceQuatreLayout = Utils.findRequiredViewAsType(source, R.id.puissance_quatre_layout, "field 'puissanceQuatreLayout'", LinearLayout.class);
    // Bound as a plain View with no type check, unlike the typed lookups around it.
    target.puissanceQuatreBackground = Utils.findRequiredView(source, R.id.background_translucent, "field 'puissanceQuatreBackground'");
    target.meetmeActivationLayer = Utils.findRequiredView(source, R.id.meetme_activation_layer, "field 'meetmeActivationLayer'");
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.visio_mapview, "field 'mSurfaceView'", VgMySurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind() throws here, before the listener views below, which are already null by
    // then, are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mapFooter = null;
    target.mapFooterFloors = null;
    target.mapFooterContactActions = null;
    target.floorSelector = null;
    target.btnFloorSelector = null;
    target.txtFloorSelector = null;
    target.blinking_notification = null;
    target.mcenterBtn = null;
    target.mvisibleBtn = null;
    target.mcontactBtn = null;
    target.mcontactLayout = null;
    target.btnOk = null;
    target.btnCancel = null;
    target.puissanceQuatreLayout = null;
    target.puissanceQuatreBackground = null;
    target.meetmeActivationLayer = null;
    target.mSurfaceView = null;

    // Listeners are removed from the views kept by this binding. The views may outlive the
    // fragment, and a listener left on them would still call into it.
    floorSelectorButtonView.setOnClickListener(null);
    floorSelectorButtonView = null;
    centerButtonView.setOnClickListener(null);
    centerButtonView = null;

    this.target = null;
  }
}
