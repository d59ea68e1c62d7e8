/*
 * Entry screen for signed-out users. It clears the session token, sets up a toolbar that starts
 * hidden and picks the first fragment from the prehomeReason extra. prehomeRegister opens the
 * register form, prehomeLogin opens the login form, and a missing or empty reason opens the
 * tutorial. showActionBar and hideActionBar let callers toggle the bar.
 */
package com.pritalia.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.prehome.LoginFragment;
import com.pritalia.ui.fragment.prehome.RegisterFragment;
import com.pritalia.ui.fragment.prehome.TutoFragment;
import com.pritalia.ui.utils.StringUtils;

public class PreHomeActivity extends URActivity {
	
	private static final Logger LOGGER = Logger.getLogger(PreHomeActivity.class);
	private ActionBar mActionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Remove session token in app (No user is logged in)
		ContainerActivity.setToken(null);
		
		// Action Bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.container_toolbar);
		setSupportActionBar(toolbar);
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			// With animations off, the initial hide and any later show take effect at once instead
			// of sliding.
			mActionBar.setShowHideAnimationEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Hide action bar only for tuto. It will be shown for others
		hideActionBar();
		
		String reason = getIntent().getStringExtra("prehomeReason");
		
		boolean hasReason = false;
		
		// Any non-empty reason sets hasReason, even one matching neither value, so an unknown
		// reason leaves no fragment set instead of falling back to the tutorial.
		if (StringUtils.isNotEmpty(reason)) {
			
			hasReason = true;
			// Set for every non-empty reason, before the value is checked.
			hasOtherActivity = true;
			if (reason.equals("prehomeRegister")) {
				
				changeMainFragment(new RegisterFragment(), false);
			} else if (reason.equals("prehomeLogin")) {
				
				changeMainFragment(new LoginFragment(), false);
			}
		}
		
		if (!hasReason) {
			
			changeMainFragment(new TutoFragment(), false);
		}
	}
	
	@Override
	public int getMainLayoutId() {
		
		return R.layout.activity_pre_home;
	}
	
	@Override
	public void onChangeMainFragment(boolean fromFragment) {
	}
	
	@Override
	public void onBackPressed() {
		
		// The keyboard is hidden before the default back handling, while the focused view and its
		// window token still exist.
		final InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && this.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
		
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true with no items shows an empty menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result;
		switch (item.getItemId()) {
			
			// Up goes through onBackPressed, so it also hides the keyboard.
			case android.R.id.home:
				// hide keyboard when back action
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Both toggles do nothing when no support action bar is set; showing also turns the home and
	 * up arrow back on.
	 */
	public void showActionBar() {
		
		if (mActionBar != null) {
			
			mActionBar.show();
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	public void hideActionBar() {
		
		if (mActionBar != null) {
			mActionBar.hide();
		}
	}
}
