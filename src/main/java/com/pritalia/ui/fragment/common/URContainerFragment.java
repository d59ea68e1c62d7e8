/*
 * Base fragment for screens in a container activity, with shared helpers that drive overlay views
 * owned by that activity: a login incitation panel, a notification banner, a multi-choice link
 * dialog and an arc menu. The helpers look these views up by id in getActivity() rather than in
 * the fragment's own view, so the host layout must contain them. The lifecycle hooks tie them
 * together: onCreate hides a visible banner, onResume sets the action bar title from getTitle,
 * onPause hides the error view, and onDestroyView slides away a login panel that is still visible.
 * Subclasses can react to transition animations through three empty hooks, and to the incitation's
 * ok button through delegateAction.
 */
package com.pritalia.ui.fragment.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.LoginIncitationCallback;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.NotifSwiper;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.ArcMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * onResume casts the host to URActivity without a check, and showLoginIncitation casts it to
 * ContainerActivity without a check, so those paths assume that kind of host; getTitle,
 * showErrorView and hideErrorView test the host type first.
 */
public abstract class URContainerFragment extends URFragment
{
	// ================================================
	// LifeCycle
	// ================================================

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
        super.onResume();

        // PagerFragment instances skip the title update and leave the action bar title unchanged.
        if(!(this instanceof PagerFragment))
        {
	        //update actionBar's title
	        URActivity act = (URActivity) getActivity();
	        // getActivity() is not null-checked here; the fragment is attached while it resumes.
	        act.setActionBarTitle(getTitle(getActivity()));
        }
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The error view belongs to the activity, so without this it would stay on screen after
		// this fragment pauses.
		hideErrorView();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// The result of findViewById is used directly, so the host layout must include
		// R.id.login_incitation. Only a visible panel triggers the slide-down; a hidden one is
		// left alone.
		FrameLayout loginIncitationLayout = (FrameLayout) getActivity().findViewById(R.id.login_incitation);
		if(loginIncitationLayout.getVisibility() == View.VISIBLE)
		{
			hideLoginIncitation();
		}
	}

	/**
	 * Titre de l'actionBar, par défaut le libellé du menu courant.
	 */
	public String getTitle(Context ctx)
	{
			// Returns the host's current menu label when the host is a ContainerActivity and the
			// label is non-null; in every other case it returns an empty string.
			if(getActivity() != null && getActivity() instanceof ContainerActivity)
			{
                				ContainerActivity containerActivity = (ContainerActivity) getActivity();

                				if(containerActivity.getCurrentMenuLabel() != null)
                        			return containerActivity.getCurrentMenuLabel();
                			}

		return "";
	}

	@Override
	protected void showErrorView()
	{
		// The loader is removed before the host shows its error view, so the two are not displayed
		// together. A host that is not a ContainerActivity gets neither call.
		if(getActivity() != null && getActivity() instanceof ContainerActivity)
		{
			removeLoader();
	        ((ContainerActivity) getActivity()).showErrorView();
		}
	}

	@Override
	protected void hideErrorView()
	{
		if(getActivity() != null && getActivity() instanceof ContainerActivity)
	        ((ContainerActivity) getActivity()).hideErrorView();
	}

	/**
	 * Returning false means this fragment never consumes a back press, so the host handles it.
	 */
	@Override
	public boolean overrideBackPressed()
	{
        return false;
	}

	@Override
	public void onDrawerMenuClosed()
	{
		super.onDrawerMenuClosed();
	}

	public void onDrawerMenuOpen()
	{
		super.onDrawerMenuOpened();
	}

	/**
	 * These three empty hooks are called by the listener installed in onCreateAnimation;
	 * subclasses override them to react to transition animations.
	 */
	@Override
	protected void onAnimationStarted()
	{

	}

	@Override
	protected void onAnimationEnded()
	{

	}

	@Override
	protected void onAnimationRepeated()
	{

	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		// When the superclass supplies no animation but a resource id was given, the animation is
		// loaded here so the hooks still fire. With no superclass animation and nextAnim 0, null
		// is returned and no hook runs.
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		if(anim == null && nextAnim != 0)
		{
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}

		if (anim != null)
		{
			// The Animation holds a single listener, so this replaces any listener already set on
			// the animation.
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
					onAnimationStarted();
				}

				public void onAnimationEnd(Animation animation)
				{
					onAnimationEnded();
				}

				public void onAnimationRepeat(Animation animation)
				{
					onAnimationRepeated();
				}
			});
		}

		return anim;
	}

	/**
	 * Life cycle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//hide notif if displayed
		if(hasNotif())
		{
			hideNotif();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected String getAnalyticsActivityName()
	{
		// Builds the analytics name from the concrete subclass, so each screen reports under its
		// own name.
		return EngagementAgentUtils.buildEngagementActivityName(this.getClass());
	}

	@Override
	protected Bundle getAnalyticsActivityExtra()
	{
		// The extras are the geolocation bundle from the shared provider singleton.
		return AnalyticsLocationProvider.getInstance().getGeolocBundle();
	}

	// ================================================
	// Bean logic
	// ================================================

	public User getUtilisateur()
	{
		// Reads the user from a static on ContainerActivity, so it does not depend on this
		// fragment's host.
		return ContainerActivity.getCurrentUser();
	}

	// ================================================
	// Login incitation
	// ================================================

	public void showLoginIncitation(List<LoginIncitationPageBean> pages, int incitationType)
	{
		// Passes a null callback; the button handlers then skip every callback call.
		showLoginIncitation(pages, incitationType, null);
	}

	public void showLoginIncitation(final List<LoginIncitationPageBean> pages, final int incitationType, final LoginIncitationCallback callback)
	{
		//slide-up animation
		Animation toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		// setFillAfter keeps the panel at its final animated position after the slide-up ends.
		toTop.setFillAfter(true);

		//display layout with a onClickListener to prevent actions on underlying views
		final FrameLayout loginIncitationLayout = (FrameLayout) getActivity().findViewById(R.id.login_incitation);
		loginIncitationLayout.setOnClickListener(null);

		//blur the background
		((ContainerActivity) getActivity()).setBlurredBackground(loginIncitationLayout);

		//and animate
		loginIncitationLayout.setVisibility(View.VISIBLE);
		// The visibility is set before the animation starts so the slide-up is drawn.
		loginIncitationLayout.startAnimation(toTop);

		//init pager
		ViewPager pager = (ViewPager) getActivity().findViewById(R.id.login_incitation_pager);
		// A new adapter is installed on each call, replacing the pages from any earlier showing.
		// Pages are inflated on demand, one per position.
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return pages.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				View pageView = getActivity().getLayoutInflater().inflate(R.layout.login_incitation_page, null);

				// The background image and the layer are looked up in the activity layout, not in
				// the page, so they are shared; each instantiated page overwrites them with its
				// own settings.
				ImageView backgroundView = (ImageView) getActivity().findViewById(R.id.background_image);
				LinearLayout layerView = (LinearLayout) getActivity().findViewById(R.id.layer);

				ImageView imageView = (ImageView) pageView.findViewById(R.id.login_incitation_image);
				TextView titleView = (TextView) pageView.findViewById(R.id.login_incitation_title);
				TextView subtitleView = (TextView) pageView.findViewById(R.id.login_incitation_subtitle);

				LoginIncitationPageBean page = pages.get(position);

				imageView.setImageResource(page.getImageResource());

				titleView.setText(page.getTitle());
				subtitleView.setText(page.getSubtitle());

				// A page with a background drawable shows it over a transparent layer (color 0); a
				// page without one clears the image and uses the BLACK_BACKGROUND color on the
				// layer.
				if(page.getBackgroundImage() != null)
				{
					backgroundView.setImageDrawable(page.getBackgroundImage());
					layerView.setBackgroundColor(0);//0 is transparent color
				}
				else
				{
					backgroundView.setImageDrawable(null);
					layerView.setBackgroundColor(getResources().getColor(R.color.BLACK_BACKGROUND));
				}

				// The view is added to the container and also returned as the page key, which is
				// what lets isViewFromObject match by identity and destroyItem remove it with a
				// cast.
				container.addView(pageView);

				return pageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		});

		// The indicator is bound only when there are two or more pages; with one page it is left
		// unbound.
		if(pages.size() > 1)
		{
			CirclePageIndicator circles = (CirclePageIndicator) getActivity().findViewById(R.id.login_incitation_circles);
			circles.setViewPager(pager);
		}

		//init close and ok buttons
		ImageView close = (ImageView) getActivity().findViewById(R.id.login_incitation_close);
		Button okButton = (Button) getActivity().findViewById(R.id.login_incitation_ok_button);

		LinearLayout footer = (LinearLayout) getActivity().findViewById(R.id.login_incitation_footer);
		LinearLayout prehomeActionsLayout = (LinearLayout) getActivity().findViewById(R.id.login_incitation_prehome_actions);

		Button registerButton = (Button) getActivity().findViewById(R.id.login_incitation_register_button);
		Button loginButton = (Button) getActivity().findViewById(R.id.login_incitation_login_button);
		TextView laterButton = (TextView) getActivity().findViewById(R.id.login_incitation_later_button);

		final LinearLayout layer = (LinearLayout) getActivity().findViewById(R.id.layer);
		final LinearLayout smartSelfie = (LinearLayout) getActivity().findViewById(R.id.login_incitation_smart_selfie);

		// Close hides the panel and reports a cancel; only the meet-my-friends type also logs a
		// cancel event.
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hideLoginIncitation();
				if(callback != null)
					callback.onCancel();

				if(incitationType == Const.LOGIN_MEET_MY_FRIENDS)
				{
					GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Prehome/Cancel", "");
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegateAction();
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The register and login handlers differ only in the prehomeReason extra
				// ("prehomeRegister" or "prehomeLogin"), the callback method and the event label.
				// Each starts PreHomeActivity before hiding the panel.
				Intent intent = new Intent(getActivity(), PreHomeActivity.class);
				intent.putExtra("prehomeReason", "prehomeRegister");
				startActivity(intent);
				hideLoginIncitation();

				if(callback != null)
					callback.onRegister();

				if(incitationType == Const.LOGIN_MEET_MY_FRIENDS)
				{
					GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Prehome/Sign_Up", "");
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), PreHomeActivity.class);
				intent.putExtra("prehomeReason", "prehomeLogin");
				startActivity(intent);
				hideLoginIncitation();

				if(callback != null)
					callback.onLogin();

				if(incitationType == Const.LOGIN_MEET_MY_FRIENDS)
				{
					GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Prehome/Login", "");
				}
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The skip event is sent for every incitation type; after that the handler acts
				// like close.
				GAUtils.sendEvent(getGATrackers(), "My_Account", "Skip", "Prehome");

				hideLoginIncitation();

				if(callback != null)
					callback.onCancel();

				if(incitationType == Const.LOGIN_MEET_MY_FRIENDS)
				{
					GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Prehome/Cancel", "");
				}
			}
		});

		//set options according to the type of the incitation
		switch (incitationType)
		{
			// Each branch chooses which of the layer or smart selfie view, the ok button, the
			// footer and the prehome actions are shown. These views sit in the activity layout, so
			// a type that matches no case keeps the state left by the previous showing. Only
			// LOGIN_FENVENEX sends a screen view.
			case Const.LOGIN_FENVENEX:
				layer.setVisibility(View.VISIBLE);
				smartSelfie.setVisibility(View.GONE);

				okButton.setVisibility(View.GONE);
				footer.setVisibility(View.VISIBLE);
				prehomeActionsLayout.setVisibility(View.VISIBLE);

                GAUtils.sendView(mGATrackers, "Question/Prehome", mOldGATracker, getAnalyticsActivityName());
				break;
			case Const.LOGIN_MEET_MY_FRIENDS:
				layer.setVisibility(View.VISIBLE);
				smartSelfie.setVisibility(View.GONE);

				okButton.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
				prehomeActionsLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				//only the ok button, no close and no prehome actions
				layer.setVisibility(View.VISIBLE);
				smartSelfie.setVisibility(View.GONE);

				okButton.setVisibility(View.VISIBLE);
				close.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
				prehomeActionsLayout.setVisibility(View.GONE);
				break;
			case Const.LOGIN_SMARTSELFIE:
				//smart selfie layout instead of the layer
				layer.setVisibility(View.GONE);
				smartSelfie.setVisibility(View.VISIBLE);

				okButton.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
				prehomeActionsLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	public void hideLoginIncitation()
	{
		// With no activity the fragment is detached, and there is nothing to hide.
		if(getActivity() != null)
		{
			ImageView close = (ImageView) getActivity().findViewById(R.id.login_incitation_close);
			// With the close listener cleared first, a second tap on close during the slide-down
			// does nothing.
			close.setOnClickListener(null);

			final FrameLayout loginIncitationLayout = (FrameLayout) getActivity().findViewById(R.id.login_incitation);

			//slide-down animation
			Animation toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
			// Fill-after holds the panel off-screen until the end listener runs; clearAnimation
			// then resets the transform and GONE hides the panel, so the next showing starts from
			// a clean state.
			toBottom.setFillAfter(true);
			toBottom.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					loginIncitationLayout.clearAnimation();
					loginIncitationLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});

			loginIncitationLayout.startAnimation(toBottom);
		}
	}

	// ================================================
	// Notification
	// ================================================

	public void showNotif(int imgResource, String titleText, String subtitleText)
	{
		if(getActivity() != null)
		{
			LinearLayout notif = (LinearLayout) getActivity().findViewById(R.id.notification);
			ImageView img = (ImageView) getActivity().findViewById(R.id.notification_image);
			TextView title = (TextView) getActivity().findViewById(R.id.notification_title);
			TextView subtitle = (TextView) getActivity().findViewById(R.id.notification_subtitle);

			// An empty subtitle is hidden, but its text is still set below.
			if(StringUtils.isEmpty(subtitleText))
				subtitle.setVisibility(View.GONE);
			else
				subtitle.setVisibility(View.VISIBLE);

			img.setImageResource(imgResource);
			title.setText(titleText);
			subtitle.setText(subtitleText);

			notif.setVisibility(View.VISIBLE);

			// A new NotifSwiper is attached on every show, replacing the previous touch listener.
			notif.setOnTouchListener(new NotifSwiper(notif));
		}
	}

	public void hideNotif()
	{
		if(getActivity() != null)
		{
			LinearLayout notif = (LinearLayout) getActivity().findViewById(R.id.notification);

			if(notif != null)
			{
				// Any running animation on the banner is cleared before hiding it, so it cannot
				// keep the banner drawn.
				notif.clearAnimation();
				notif.setVisibility(View.GONE);
			}
		}
	}

	public boolean hasNotif()
	{
		boolean result = false;

		if(getActivity() != null)
		{
			LinearLayout notif = (LinearLayout) getActivity().findViewById(R.id.notification);

			// True only when attached, when the banner exists and when it is VISIBLE; an INVISIBLE
			// banner counts as hidden.
			if(notif != null && notif.getVisibility() == View.VISIBLE)
				result = true;
		}

		return result;
	}

	// ================================================
	// Actions
	// ================================================

	protected void delegateAction()
	{
		/* empty implementation */
	}

	// ================================================
	// Dialogs
	// ================================================

	public void showMultiChoicesDialog(String title, Map<String, String> choices)
	{
		// Keys become the dialog labels and values the URLs, in the map's iteration order. Both
		// arrays are filled in one loop, so the tapped index maps back to its URL: for {"A"→"u1",
		// "B"→"u2"} in that order, tapping the second item (which = 1) opens "u2".
		String[] names = new String[choices.size()];
		final List<String> urls = new ArrayList<>();

		int i = 0;

		for(Map.Entry<String, String> choice : choices.entrySet())
		{
			names[i] = choice.getKey();
			urls.add(choice.getValue());
			i++;
		}

		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity())
		        .setTitle(title)
		        .setNegativeButton(R.string.profile_picture_cancel, null)
		        .setItems(names, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						((ContainerActivity) getActivity()).goToURL(urls.get(which), true);
					}
				});

		alertdialogbuilder.show();
	}

	// ================================================
	// Arc menu
	// ================================================

	public void showArcMenu()
	{
		// The menu content is refreshed first, and a menu left expanded is collapsed, so the menu
		// always reappears closed.
		ArcMenuUtils.updateArcMenu();

		ArcMenu arcMenu = (ArcMenu) getActivity().findViewById(R.id.arc_menu);

		if(arcMenu.isExpanded())
			arcMenu.switchState(false);

		arcMenu.setVisibility(View.VISIBLE);
	}

	public void hideArcMenu()
	{
		ArcMenu arcMenu = (ArcMenu) getActivity().findViewById(R.id.arc_menu);
		// The animation is cleared before the visibility test, so a running animation cannot keep
		// the menu drawn. The arc_menu_layer is hidden only when the menu was visible.
		arcMenu.clearAnimation();

		if(arcMenu.getVisibility() == View.VISIBLE)
		{
			arcMenu.setVisibility(View.INVISIBLE);

			if(arcMenu.isExpanded())
				arcMenu.switchState(false);

			getActivity().findViewById(R.id.arc_menu_layer).setVisibility(View.INVISIBLE);
		}
	}
}
