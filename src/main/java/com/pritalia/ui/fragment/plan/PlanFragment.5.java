package com.pritalia.ui.fragment.plan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.PuissanceQuatreAdapter;
import com.pritalia.ui.animation.ResizeAnimation;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.SearchUtils;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener,
		VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {
	private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

	public static HashMap<Integer, String> layerNames;

	protected int currentFloor = -1;

	private int nbFloors;

	private ArrayList<Button> mapButtons;

	private ArrayList<View> mapUnderline;

	private float btnFloorSelectorInitialWidth;

	private float btnFloorSelectorInitialHeight;

	private View meetMeActivation;

	protected HashMap<String, PuissanceQuatreAdapter> puissanceQuatreAdapters = new HashMap<String, PuissanceQuatreAdapter>();

	protected VgMyBasicApplicationController mBasicAppController;

	@BindView(R.id.map_footer)
	protected LinearLayout mapFooter;

	@BindView(R.id.map_footer_floors)
	protected LinearLayout mapFooterFloors;

	@BindView(R.id.floor_selector)
	protected RelativeLayout floorSelector;
	@BindView(R.id.background_translucent)
	protected View puissanceQuatreBackground;
	@BindView(R.id.puissance_quatre_layout)
	protected LinearLayout puissanceQuatreLayout;

	@BindView(R.id.btn_floor_selector)
	protected ImageView btnFloorSelector;
	@BindView(R.id.btn_contact)
	protected ImageView mcontactBtn;
	@BindView(R.id.btn_visible)
	protected ImageView mvisibleBtn;
	@BindView(R.id.btn_position_center)
	protected ImageView mcenterBtn;
	@BindView(R.id.btn_ok)
	protected ImageView btnOk;
	@BindView(R.id.btn_cancel)
	protected ImageView btnCancel;
	@BindView(R.id.txt_floor_selector)
	protected TextView txtFloorSelector;

	@BindView(R.id.meetme_activation_layer)
	protected View meetmeActivationLayer;

	protected boolean hasAccepted;

	/**
	 * The map SurfaceView which will handle OpenGL rendering
	 */
	@BindView(R.id.visio_mapview)
	protected VgMySurfaceView mSurfaceView;

	/**
	 * Rolls the floor footer in (rolledIn true: the selector fades out toward the destination
	 * button while the footer fades in) or out (the reverse), then shows floorTo on the selector.
	 * A floorTo of -1, or one at or beyond mapButtons.size(), uses the stack button as the target;
	 * if that is also absent, its width and height count as 0.
	 */
	public void animateFloorButtons(final boolean rolledIn, int floorTo) {
		// Floor name: layerNames.get(floor)
		if (!rolledIn && meetMeActivation != null && meetMeActivation.getVisibility() == View.VISIBLE) {
			meetMeActivation.setVisibility(View.GONE);
			meetmeActivationLayer.setVisibility(View.GONE);
		}
		final int floorTo2 = floorTo;
		float alphaStart;
		float alphaEnd;
		if (rolledIn) {
			alphaStart = 1f;
			alphaEnd = 0f;
		} else {
			alphaStart = 0f;
			alphaEnd = 1f;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Get the location of the floor button matching the destination floor
		// (the stack button for -1 or an unknown floor)
		View btnFloorSelectorTo = btnFloorSelector;
		int[] locationFromFlootButton = new int[2];
		int[] locationToFlootButton = new int[2];
		View btnFloorSelectorFrom;
		if (floorTo == -1) {
			btnFloorSelectorFrom = findViewById(R.id.stack_button);
			if (btnFloorSelectorFrom != null) {
				// The stack button may not have been measured yet. Without this, its measured size
				// could be 0 and the resize would collapse the selector.
				btnFloorSelectorFrom.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} else {
			if (floorTo < mapButtons.size()) {
				btnFloorSelectorFrom = mapButtons.get(floorTo);
			} else {
				btnFloorSelectorFrom = findViewById(R.id.stack_button);
				if (btnFloorSelectorFrom != null) {
					btnFloorSelectorFrom.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}
		btnFloorSelectorTo.getLocationOnScreen(locationFromFlootButton);
		if (btnFloorSelectorFrom != null) {
			btnFloorSelectorFrom.getLocationOnScreen(locationToFlootButton);
		}
		float heightFrom = btnFloorSelectorTo.getMeasuredHeight();
		float widthFrom = btnFloorSelectorTo.getMeasuredWidth();
		float heightTo = btnFloorSelectorFrom != null ? btnFloorSelectorFrom.getMeasuredHeight() : 0;
		float widthTo = btnFloorSelectorFrom != null ? btnFloorSelectorFrom.getMeasuredWidth() : 0;

		// Animation for floor selector
		AnimationSet animationSetForFloorSelector = new AnimationSet(true);
		// Translation animation for floor selector
		TranslateAnimation translateAnimationFloorSelector;
		// X distance between the centers of the floor button and the floor
		// selector; rolling in and out use it in opposite directions
		float translateValueForFloorSelector = locationToFlootButton[0] + widthTo / 2.0f
				- (locationFromFlootButton[0] + widthFrom / 2.0f);
		if (rolledIn) {
			translateAnimationFloorSelector = new TranslateAnimation(0, translateValueForFloorSelector, 0, 0);
		} else {
			translateAnimationFloorSelector = new TranslateAnimation(translateValueForFloorSelector, 0, 0, 0);
		}
		// when rolling in we have an alpha of 1 to 0 else 0 to 1
		AlphaAnimation alphaAnimationFloorSelector = new AlphaAnimation(alphaStart, alphaEnd);
		ResizeAnimation resizeAnimationFloorSelector;
		if (rolledIn) {
			// Save first the (initial) size of the floor selector
			this.btnFloorSelectorInitialWidth = widthFrom;
			this.btnFloorSelectorInitialHeight = heightFrom;
			// the floor selector takes the width of one of the "nbFloors + 1"
			// footer buttons and the height of the destination button
			resizeAnimationFloorSelector = new ResizeAnimation(btnFloorSelector, widthFrom, widthFrom,
					metrics.widthPixels / (nbFloors + 1), heightTo);
		} else {
			resizeAnimationFloorSelector = new ResizeAnimation(btnFloorSelector, widthFrom, heightFrom,
					btnFloorSelectorInitialWidth, btnFloorSelectorInitialHeight);
		}
		// add translation animation
		animationSetForFloorSelector.addAnimation(translateAnimationFloorSelector);
		// add alpha animation
		animationSetForFloorSelector.addAnimation(alphaAnimationFloorSelector);
		// add resize animation
		animationSetForFloorSelector.addAnimation(resizeAnimationFloorSelector);
		animationSetForFloorSelector.setDuration(500);
		// Fill-after keeps the selector at its final alpha and size once the set ends. Without it,
		// the selector would jump back to its pre-animation state.
		animationSetForFloorSelector.setFillAfter(true);
		animationSetForFloorSelector.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
				// disable user interaction to avoid animation bugs
				ContainerActivity.blockInterraction = true;
				if (rolledIn) {
					btnFloorSelector.setEnabled(false);
				} else {
					if (floorTo2 == -1) {
						btnFloorSelector.setImageResource(R.drawable.ico_stair);
						txtFloorSelector.setVisibility(View.GONE);
					} else {
						btnFloorSelector.setImageResource(R.drawable.ico_floor);
						// Rolling out updates the icon and label at the start, so the selector
						// fades in already showing the new floor. Rolling in updates them at the
						// end, while the selector is invisible.
						txtFloorSelector.setText(layerNames.get(floorTo2));
						txtFloorSelector.setVisibility(View.VISIBLE);
					}
				}
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				if (rolledIn) {
					if (floorTo2 == -1) {
						btnFloorSelector.setImageResource(R.drawable.ico_stair);
						txtFloorSelector.setVisibility(View.GONE);
					} else {
						btnFloorSelector.setImageResource(R.drawable.ico_floor);
						txtFloorSelector.setText(layerNames.get(floorTo2));
						txtFloorSelector.setVisibility(View.VISIBLE);
					}
				} else {
					btnFloorSelector.setEnabled(true);
				}
				// reenable user interaction
				ContainerActivity.blockInterraction = false;
			}
		});

		// Get the screen location of the floor selector button
		int[] locationFloorSelector = new int[2];
		btnFloorSelector.getLocationOnScreen(locationFloorSelector);
		// Animation for floor footer
		// translation + fade
		AnimationSet animationSetForFloorFooter = new AnimationSet(true);
		// Translation animation for floor footer
		TranslateAnimation translateAnimationFooter;
		// opposite X distance of the floor selector translation
		float translateValueForFloorFooter = locationFromFlootButton[0] + widthFrom / 2.0f
				- (locationToFlootButton[0] + widthTo / 2.0f);
		if (rolledIn) {
			translateAnimationFooter = new TranslateAnimation(translateValueForFloorFooter, 0, 0, 0);
		} else {
			translateAnimationFooter = new TranslateAnimation(0, translateValueForFloorFooter, 0, 0);
		}
		// when rolling in we have an alpha of 0 to 1 else 1 to 0 -- inverted
		// alpha values
		AlphaAnimation alphaAnimationFooter = new AlphaAnimation(alphaEnd, alphaStart);
		// add translation animation for floor footer
		animationSetForFloorFooter.addAnimation(translateAnimationFooter);
		// add alpha animation for floor footer
		animationSetForFloorFooter.addAnimation(alphaAnimationFooter);
		// The footer set has no fill-after. Its final visibility comes from setVisibility in the
		// listener, with VISIBLE set at the start when rolling in and GONE set at the end when
		// rolling out.
		animationSetForFloorFooter.setDuration(500);
		animationSetForFloorFooter.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
				if (rolledIn) {
					mapFooterFloors.setVisibility(View.VISIBLE);
				}
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				if (!rolledIn) {
					mapFooterFloors.setVisibility(View.GONE);
				}
			}
		});
		// Fade animation for the map action buttons
		AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		// A SmartParkFragment that is also a MeetMeFragment would run both branches. The centre
		// button animates for every fragment type.
		if (this instanceof SmartParkFragment) {
			btnOk.startAnimation(alphaAnimation);
			btnCancel.startAnimation(alphaAnimation);
		}
		if (this instanceof MeetMeFragment) {
			mcenterBtn.startAnimation(alphaAnimation);
			mvisibleBtn.startAnimation(alphaAnimation);
			mcontactBtn.startAnimation(alphaAnimation);
		} else {
			mcenterBtn.startAnimation(alphaAnimation);
		}
		floorSelector.startAnimation(animationSetForFloorSelector);
		mapFooterFloors.startAnimation(animationSetForFloorFooter);

	}

	public void animatePuissanceQuatre(boolean expand) {
		SearchUtils.fadeView(getActivity(), puissanceQuatreLayout, expand);
		SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, expand);
	}

	/**
	 * Rebuilds the floor footer on the UI thread: it adds an optional stack button tagged -1, then
	 * one button per floor tagged with its index, plus one Puissance Quatre column per floor for
	 * connected MeetMe users who have accepted. Any exception is logged and swallowed, so a
	 * failure can leave the footer partly built.
	 */
	protected void initFloorFooter() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					mapFooterFloors.removeAllViews();
					puissanceQuatreLayout.removeAllViews();
					View.OnClickListener buttonFloorOnClickListener = new View.OnClickListener() {
						public void onClick(View v) {
							LOGGER.d("click on button floor");
							if (PlanFragment.this instanceof MeetMeFragment
									&& ContainerActivity.isUserConnected() && hasAccepted) {
								animatePuissanceQuatre(false);
								reinitializePuissanceQuatreAdapters();
							}
							// Tag -1 switches to the global view, and only if the view is not
							// already global. Tags from 0 to nbFloors - 1 select a floor. Any
							// other Integer tag only rolls the footer out.
							if (v.getTag() instanceof Integer) {
								int touchedFloor = ((Integer) v.getTag()).intValue();
								if (touchedFloor == -1) {
									if (!mBasicAppController.isGlobalView()) {
										// Controller calls are queued onto the surface view's
										// rendering thread rather than run on the UI thread.
										mSurfaceView.queueEvent(new Runnable() {
											@Override
											public void run() {
												mBasicAppController.switchToGlobalView(true);
											}
										});
										GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Floor/Cancel", "");
									}
								} else if (touchedFloor >= 0 && touchedFloor < nbFloors) {
									changeFloor(touchedFloor, true, true);
									if (mBasicAppController.isGlobalView()) {
										mSurfaceView.queueEvent(new Runnable() {
											@Override
											public void run() {
												mBasicAppController.switchToDetailedView(true);
											}
										});
									}

									disableMapCenteringOnUserLocation();
									int cpt = 0;
									for (Button buttonFloor : mapButtons) {
										// mapUnderline is filled in the same loop as mapButtons,
										// so index cpt refers to the same floor in both lists.
										View floorSelector = mapUnderline.get(cpt);
										if (cpt == touchedFloor) {
											buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
											floorSelector.setVisibility(View.VISIBLE);
										} else {
											buttonFloor.setTextColor(Color.parseColor("#777777"));
											floorSelector.setVisibility(View.INVISIBLE);
										}
										cpt++;
									}
									// GA event
									GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Floor/Choose", String.valueOf(touchedFloor));
								}
								animateFloorButtons(false, touchedFloor);
							}
						}
					};

					// These lists are replaced, not cleared, so references taken before a rebuild
					// still point at the old buttons.
					mapButtons = new ArrayList<Button>();
					mapUnderline = new ArrayList<View>();

					// SmartPark has no stack button, so the global view cannot be reached from its
					// footer.
					if (!(PlanFragment.this instanceof SmartParkFragment)) {
						View planButtonStackLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_button_stack,
								mapFooterFloors, false);
						final ImageView buttonStack = (ImageView) planButtonStackLayout.findViewById(R.id.stack_button);
						buttonStack.setTag(-1);
						buttonStack.setOnClickListener(buttonFloorOnClickListener);
						mapFooterFloors.addView(planButtonStackLayout);
					}

					// Set a dummy ontouch listener for the translucent
					// background to prevent any interaction with the map when
					// the puissance quatre is being displayed
					puissanceQuatreBackground.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					// Get screen size
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int width = displaymetrics.widthPixels;
					// Add a margin to the puissance quatre layout and give the
					// available space to the footer
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) puissanceQuatreLayout.getLayoutParams();
					// The left margin reserves the first of the nbFloors + 1 equal slots, which is
					// where the stack button sits. nbFloors = -1 would divide by zero, and that
					// exception would be caught below.
					params.setMargins(width / (nbFloors + 1), 0, 0, 0); // left, top, right, bottom
					puissanceQuatreLayout.requestLayout();
					SharedPreferences prefs = getActivity().getSharedPreferences("smartparkPreferences",
							Context.MODE_MULTI_PROCESS);
					prefs.getString("floorsWithParking", null);
					// Display button footer
					for (int i = 0; i < nbFloors; i++) {
						View planButtonLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_button,
								mapFooterFloors, false);

						Button buttonFloor = (Button) planButtonLayout.findViewById(R.id.floor_button);
						buttonFloor.setOnClickListener(buttonFloorOnClickListener);

						buttonFloor.setTag(Integer.valueOf(i));
						buttonFloor.setText(layerNames.get(i));

						mapButtons.add(buttonFloor);
						View floorSelector = planButtonLayout.findViewById(R.id.floor_selector);
						// Only the current floor is highlighted here. The other buttons keep their
						// layout defaults until the next click recolours every button.
						if (currentFloor == i) {
							buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
							floorSelector.setVisibility(View.VISIBLE);
						}
						mapUnderline.add(floorSelector);
						mapFooterFloors.addView(planButtonLayout);

						if (PlanFragment.this instanceof MeetMeFragment && ContainerActivity.isUserConnected()
								&& hasAccepted) {
							// Put a puissance quatre view per floor
							View puissanceQuatreFloor = getActivity().getLayoutInflater().inflate(
									R.layout.plan_puissance_quatre, puissanceQuatreLayout, false);
							LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) puissanceQuatreFloor
									.getLayoutParams();
							params2.width = width / (nbFloors + 1);
							puissanceQuatreFloor.setLayoutParams(params2);

							ListView puissanceQuatreList = (ListView) puissanceQuatreFloor
									.findViewById(R.id.puissance_quatre_column);

							List<User> listUserFloor = new ArrayList<User>();
							listUserFloor.add(new User());

							PuissanceQuatreAdapter adapter = new PuissanceQuatreAdapter(getActivity(),
									new ArrayList<>(), (MeetMeFragment) PlanFragment.this);

							puissanceQuatreList.setAdapter(adapter);
							// The adapters are keyed by floor name, so two floors with the same
							// name share one entry, and the later floor replaces the earlier one.
							puissanceQuatreAdapters.put(layerNames.get(i), adapter);

							puissanceQuatreLayout.addView(puissanceQuatreFloor);
						}

					}
					mapFooter.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					LOGGER.e("Erreur lors de l'inialisation de la barre d'étage", e);
				}
			}
		});
	}

	/**
	 * Empties each floor's column by refreshing it with an empty list. A floor with no adapter is
	 * skipped.
	 */
	protected void reinitializePuissanceQuatreAdapters() {
		if (puissanceQuatreAdapters != null) {
			for (int i = 0; i < nbFloors; i++) {
				if (puissanceQuatreAdapters.get(layerNames.get(i)) != null) {
					puissanceQuatreAdapters.get(layerNames.get(i)).refresh(new ArrayList<>());
				}
			}
		}
	}

	public void changeFloor(final int f) {
		changeFloor(f, true);
	}

	public void changeFloor(final int f, final boolean animate) {
		changeFloor(f, animate, false);
	}

	/**
	 * Both events go into the same rendering queue, so the camera reset runs after the layer
	 * change.
	 */
	public void changeFloor(final int f, final boolean animate, final boolean resetCamera) {
		LOGGER.d("appel de changeFloor(" + f + ")");
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mBasicAppController.gotoLayer(f, animate);
			}
		});

		if (resetCamera) {
			mSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					mBasicAppController.animateCameraToViewPoint(mBasicAppController.getCameraStartViewPoint(), 1.0f, true);
				}
			});
		}
	}

}
