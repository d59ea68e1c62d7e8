/*
 * Gives its subclasses one main container whose fragments form a per-activity stack.
 * changeMainFragment pushes or replaces, popLastFragment and onBackPressed walk back, and every
 * change ends in the subclass hook onChangeMainFragment. The static fragmentStack is repointed to
 * this instance's list in onCreate and onResume, so it refers to the stack of whichever URActivity
 * last ran one of those. Injection happens in onCreate through a lazily built ActivityComponent.
 * Small helpers toggle an error view, set the action bar title and keep a searching flag.
 */
package com.pritalia.ui.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.DataManager;
import com.pritalia.injection.component.ActivityComponent;
import com.pritalia.injection.component.DaggerActivityComponent;
import com.pritalia.injection.module.ActivityModule;
import com.pritalia.ui.URScreenComponent;
import com.pritalia.ui.fragment.common.URFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base of the activities that show one main fragment at a time (pre-home, form, container). Each
 * keeps its own stack of fragments; the static fragmentStack points at the stack of the activity
 * created or resumed last, which is the one the fragments read.
 */
public abstract class URActivity extends AppCompatActivity implements URScreenComponent {

	/**
	 * Assigned by reference, not copied, so readers see the live list, including later pushes and
	 * pops.
	 */
	public static List<URFragment> fragmentStack = new ArrayList<>();

	/**
	 * True when another screen of the app opened this one for a reason (pre-home login or sign-up).
	 */
	protected boolean hasOtherActivity;

	@Inject
	protected DataManager mDataManager;

	/**
	 * Fragments added to main_container, oldest first; the last entry is the one the latest change
	 * shows or will show.
	 */
	private final List<URFragment> stack = new ArrayList<>();
	private ActivityComponent mActivityComponent;
	private boolean actionBarSearchingMode;

	/**
	 * The argument is addToStack after a change, and after a pop whether more than one fragment
	 * remains.
	 */
	public abstract void onChangeMainFragment(boolean fromFragment);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentStack = stack;
		setContentView(getMainLayoutId());
		// mDataManager stays null until this line runs.
		activityComponent().inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this activity from another URActivity points the static reference back at
		// this one's stack.
		fragmentStack = stack;
	}

	/**
	 * Built lazily once and cached, as in the splash screen.
	 */
	public ActivityComponent activityComponent() {
		// Created on the first call with this activity in its module and the application's
		// component as parent; later calls, such as the one in OfferAdapter's constructor, reuse
		// it.
		if (mActivityComponent == null) {
			mActivityComponent = DaggerActivityComponent.builder()
					.activityModule(new ActivityModule(this))
					.applicationComponent(URApplication.get(this).getComponent())
					.build();
		}
		return mActivityComponent;
	}

	public void changeMainFragment(URFragment fragment, boolean addToStack) {
		changeMainFragment(fragment, addToStack, false);
	}

	/**
	 * Shows the fragment in the main container. Without addToStack it becomes the only fragment
	 * of the stack (a screen opened from the menu); with it, back returns to the one below.
	 */
	public void changeMainFragment(URFragment fragment, boolean addToStack, boolean animate) {
		FragmentTransaction transaction = beginTransaction(animate);
		// Fragments left on the stack are detached, as the system's back stack keeps them: their
		// state and child fragments (a pager's pages) stay for their return. The others go.
		for (URFragment left : stack) {
			if (addToStack) {
				transaction.detach(left);
			} else {
				transaction.remove(left);
			}
		}
		// The stack is cleared only after the loop has queued removal of every old entry, which it
		// needed to read.
		if (!addToStack) {
			stack.clear();
		}
		stack.add(fragment);
		// commitAllowingStateLoss lets the change run even after the activity's state has been
		// saved.
		transaction.add(R.id.main_container, fragment).commitAllowingStateLoss();
		onChangeMainFragment(addToStack);
	}

	private FragmentTransaction beginTransaction(boolean animate) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (animate) {
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		return transaction;
	}

	/**
	 * The fragment shown in the main container. As on Android a commit is asynchronous: a changed
	 * fragment becomes current when its transaction runs, so a caller right after a change still
	 * reads the fragment it came from.
	 */
	public URFragment getCurrentFragment() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
		return shown instanceof URFragment ? (URFragment) shown : null;
	}

	private URFragment top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/**
	 * Leaves the current fragment and shows the one below; returns false when there is none.
	 */
	public boolean popLastFragment() {
		// With one fragment or none there is nothing below to show, so nothing changes.
		if (stack.size() < 2) {
			return false;
		}
		// Removes the top from both the list and the container, then reattaches the new top that
		// the earlier push detached. For example, [A, B, C] becomes [A, B] with B shown again.
		beginTransaction(true).remove(stack.remove(stack.size() - 1)).attach(top()).commitAllowingStateLoss();
		onChangeMainFragment(stack.size() > 1);
		return true;
	}

	/**
	 * Goes back n fragments and returns the fragment then shown.
	 */
	public URFragment getFragmentFromTop(int n) {
		// Stops early once one fragment is left. For example, n = 5 on [A, B, C] pops twice and
		// returns A, while n <= 0 pops nothing.
		for (int i = 0; i < n && popLastFragment(); i++) {
			// each step pops one fragment
		}
		return top();
	}

	/**
	 * The current fragment may keep the back press for itself; otherwise back walks the stack,
	 * and at its end leaves this activity (the app, when it is the first one).
	 */
	@Override
	public void onBackPressed() {
		URFragment current = getCurrentFragment();
		if (current != null && current.overrideBackPressed()) {
			return;
		}
		// With nothing below, the list is emptied before finishing, so the static reference, if it
		// still points here, lists nothing.
		if (!popLastFragment()) {
			stack.clear();
			finish();
		}
	}

	public void showErrorView() {
		// Layouts without an error_view are left unchanged, here and in hideErrorView.
		View errorView = findViewById(R.id.error_view);
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	public void hideErrorView() {
		View errorView = findViewById(R.id.error_view);
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	public boolean getActionBarSearchingMode() {
		return actionBarSearchingMode;
	}

	public void setActionBarSearchingMode(boolean searchingMode) {
		actionBarSearchingMode = searchingMode;
		// Rebuilds the options menu so it can reflect the new flag.
		supportInvalidateOptionsMenu();
	}
}
