/*
 * Connects a CropActivity to its inflated layout. It stores the crop view in the activity's
 * mcropImage field and sends clicks on the crop and retake buttons to cropClick and retakeClick
 * through debouncing listeners. The constructor needs the layout already set, and unbind detaches
 * everything the constructor attached.
 */
package com.pritalia.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.ui.component.CropImageView;
import com.pritalia.R;

public class CropActivity_ViewBinding<T extends CropActivity> implements Unbinder {
	protected T target;

	private View view2131624251;

	private View view2131624250;

	@UiThread
	public CropActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// Required lookups throw an exception that names the field or method when the view id is
		// not found under source.
		target.mcropImage = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'mcropImage'", CropImageView.class);
		view = Utils.findRequiredView(source, R.id.cropButton, "method 'cropClick'");
		view2131624251 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cropClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.retake_button, "method 'retakeClick'");
		view2131624250 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.retakeClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind call throws, because the first one set target to null at its end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mcropImage = null;

		view2131624251.setOnClickListener(null);
		view2131624251 = null;
		view2131624250.setOnClickListener(null);
		view2131624250 = null;

		this.target = null;
	}
}
