/*
 * Binds ScheduleDialogFragment's spinner and schedules container from its inflated layout, failing
 * at bind time if either id is missing or the view has another type, and clears both fields on
 * unbind, which can run only once.
 */
package com.pritalia.ui.fragment.cinemas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ScheduleDialogFragment_ViewBinding<T extends ScheduleDialogFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ScheduleDialogFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.spinner = Utils.findRequiredViewAsType(source, R.id.dayspinner, "field 'spinner'", Spinner.class);
        target.schedulesContainer = Utils.findRequiredViewAsType(source, R.id.schedulesContainer, "field 'schedulesContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.spinner = null;
        target.schedulesContainer = null;

        this.target = null;
    }
}
