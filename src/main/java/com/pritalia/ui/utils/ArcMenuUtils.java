/*
 * Drives a floating arc menu whose state is all static, so only one activity, menu and dimming
 * layer are held at a time. initArcMenu must run before fillArcMenu, fadeIn or fadeOut do anything
 * useful. The control button and the layer toggle the menu and keep the layer visible only while
 * the menu is open. updateArcMenu picks three shortcut keys from the user's situation, and
 * fillArcMenu turns each key into an icon whose click opens the matching menu entry and sends an
 * analytics event. fadeIn and fadeOut hide and restore the menu, using two flags so that a pending
 * fade-in can be cancelled.
 */
package com.pritalia.ui.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.widget.ArcMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArcMenuUtils {

    /**
     * Keys for the six shortcuts. fillArcMenu maps each key to an icon, and its click handler maps
     * each key to a menu-map key and an analytics label.
     */
    public static final String CARTE_FID = "cartefid";
    public static final String PLAN = "plan";
    public static final String MEETME = "meetme";
    public static final String BOUTIQUES = "boutiques";
    public static final String INFOS = "infos";
    public static final String RESTAURANTS = "restaurants";

    private static ContainerActivity mactivity;
    private static ArcMenu marcMenu;
    private static View mlayer;
    /**
     * Rebuilt on every updateArcMenu call. Item click handlers read it by position at click time.
     */
    private static List<String> buttons;

    /**
     * True only between the start and end of fadeIn's one-second wait, which lets fadeOut cancel
     * that wait.
     */
    private static boolean isWaitingAnimation;
    /**
     * Set when fadeOut starts hiding the menu and cleared when fadeIn's wait ends. fadeIn does
     * nothing unless this flag is set.
     */
    public static boolean isHidden;
    /**
     * Guards fadeIn and fadeOut so they do nothing before initArcMenu has bound the views.
     */
    public static boolean arcMenuInitialized = false;

    public static void initArcMenu(ContainerActivity activity, ArcMenu arcMenu, View arcMenuLayer) {
        mactivity = activity;
        mlayer = arcMenuLayer;
        marcMenu = arcMenu;
        // Resetting both flags makes a repeated init start from a visible, idle menu.
        isWaitingAnimation = false;
        isHidden = false;

        setButtonClickListener();
        // A press on the layer collapses the menu: the layer is hidden if the menu is open, then
        // switchState toggles the menu. Returning false leaves the event unconsumed, so the view's
        // own touch handling still runs.
        mlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (marcMenu.isExpanded()) {
                        mlayer.setVisibility(View.INVISIBLE);
                    }
                    marcMenu.switchState(true);
                }
                return false;
            }
        });

        // The items are built immediately so the menu works as soon as it is bound.
        // arcMenuInitialized is set only after that.
        ArcMenuUtils.updateArcMenu();
        arcMenuInitialized = true;
    }

    /**
     * Each press on the control area logs an "Open" event and sets the layer to match the state
     * switchState is about to produce: visible when opening, invisible when closing. fadeOut
     * removes this listener and fadeIn reattaches it, so a hidden menu cannot be opened.
     */
    private static void setButtonClickListener() {
        FrameLayout button = (FrameLayout) marcMenu.findViewById(R.id.control_layout);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "Quickaccess", "Open", "");
                    if (marcMenu.isExpanded()) {
                        mlayer.setVisibility(View.INVISIBLE);
                    }
                    else {
                        mlayer.setVisibility(View.VISIBLE);
                    }
                    marcMenu.switchState(true);
                }
                return false;
            }
        });
    }

    public static void updateArcMenu() {
        // Before initArcMenu, marcMenu is still null and this method does nothing.
        if (marcMenu != null) {
            //Change button icon in hint place above
            CircleImageView buttonIcon = (CircleImageView) marcMenu.findViewById(R.id.control_hint);
            buttonIcon.setImageResource(R.drawable.arc_button_cross);

            marcMenu.setHasPlusIcon(true);

            buttons = new ArrayList<>();
            //insite
            if (ContainerActivity.getUserSituation().equals("insite")) {
                buttons.add(CARTE_FID);
                buttons.add(PLAN);
                buttons.add(MEETME);
            }
            else {
                buttons.add(BOUTIQUES);
                buttons.add(INFOS);
                buttons.add(RESTAURANTS);
            }

            ArcMenuUtils.fillArcMenu();
        }
    }

    /**
     * Precondition: updateArcMenu has already filled buttons, otherwise the loop dereferences a
     * null list. Existing items are removed first, so repeated calls replace the items rather than
     * append to them.
     */
    public static void fillArcMenu() {
        marcMenu.removeAllItem();

        ImageView item;
        for (int i = 0; i < buttons.size(); i++) {
            item = new ImageView(mactivity);
            item.setBackgroundResource(R.drawable.arc_button_item);
            switch (buttons.get(i)) {
                case CARTE_FID:
                    item.setImageResource(R.drawable.arc_button_carte_fid);
                    break;

                case PLAN:
                    item.setImageResource(R.drawable.arc_button_plan);                	
                    break;

                case MEETME:
                    item.setImageResource(R.drawable.arc_button_meetme);
                    break;

                case BOUTIQUES:
                    item.setImageResource(R.drawable.arc_button_boutiques);
                    break;

                case INFOS:
                    item.setImageResource(R.drawable.arc_button_infos);
                    break;

                case RESTAURANTS:
                    item.setImageResource(R.drawable.arc_button_restaurants);
                    break;

                // A key outside the six constants still gets an item, shown with the generic icon.
                default:
                    item.setImageResource(R.drawable.arc_button);
                    break;
            }

            // The index is copied into a final local because the anonymous listener can only
            // capture effectively final variables. The key itself is looked up only when the item
            // is clicked.
            final int position = i;
            marcMenu.addItem(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, MenuItem> map = MenuUtils.getMapMenuItem(mactivity);
                    MenuItem menuItem;

                    // The layer is hidden before the key is examined, so the overlay is gone even
                    // when an unknown key makes the handler return early.
                    mlayer.setVisibility(View.INVISIBLE);

                    String key = buttons.get(position);
                    String gaActionLabel;
                    // Shortcut keys differ from menu-map keys; for example, BOUTIQUES looks up
                    // "stores" and logs the label "shops". The default branch returns without
                    // logging or navigating.
                    switch (key) {

                        case BOUTIQUES:
                            menuItem = map.get("stores");
                            gaActionLabel = "shops";
                            break;

                        case CARTE_FID:
                            menuItem = map.get("loyaltyCard");
                            gaActionLabel = "loyalty";
                            break;

                        case PLAN:
                            menuItem = map.get("map");
                            gaActionLabel = "plan";
                            break;

                        case INFOS:
                            menuItem = map.get("practicalInformation");
                            gaActionLabel = "information";
                            break;

                        case RESTAURANTS:
                            menuItem = map.get("restaurants");
                            gaActionLabel = "restaurants";
                            break;

                        case MEETME:
                            menuItem = map.get("meetMe");
                            gaActionLabel = "meetme";
                            break;

                        default:
                            return;
                    }

                    GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "Quickaccess", "Choose", gaActionLabel);
                    mactivity.clickAndSelectMenuItem(menuItem);
                }
            });
        }
    }

    /**
     * Runs only when the menu is initialized and hidden. It plays one set containing a one-second
     * no-op translation used as a timer and a 250 ms fade from 0 to 1 that starts after a 1000 ms
     * offset, so the menu is fully back about 1.25 s after the call. fillBefore keeps alpha at 0
     * during the offset, and fillAfter keeps it at 1 afterwards.
     */
    public static void fadeIn() {
        if (arcMenuInitialized && isHidden) {
            Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setStartOffset(1000);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setFillAfter(true);
            Animation timerAnimation = new TranslateAnimation(0, 0, 0, 0);
            timerAnimation.setDuration(1000);
            // When the timer ends, its listener makes the menu visible, restores the control
            // listener and clears isHidden. isWaitingAnimation is true only during this wait.
            timerAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isWaitingAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isWaitingAnimation = false;
                    marcMenu.setVisibility(View.VISIBLE);
                    ArcMenuUtils.setButtonClickListener();
                    isHidden = false;
                }
            });
            AnimationSet anim = new AnimationSet(true);
            anim.addAnimation(timerAnimation);
            anim.addAnimation(alphaAnimation);
            marcMenu.startAnimation(anim);
        }
    }

    public static void fadeOut() {
        if (arcMenuInitialized) {
            // A fadeOut during fadeIn's wait cancels it: the menu is kept invisible, the animation
            // is cleared and isHidden stays true, so a later fadeIn can run again.
            if (isWaitingAnimation) {
                marcMenu.setVisibility(View.INVISIBLE);
                marcMenu.clearAnimation();
                isWaitingAnimation = false;
            }
            else if (!isHidden) {
                isHidden = true;
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(250);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        marcMenu.setVisibility(View.INVISIBLE);
                        marcMenu.findViewById(R.id.control_layout).setOnTouchListener(null);
                    }
                });
                marcMenu.startAnimation(anim);
                mlayer.setVisibility(View.INVISIBLE);
            }
        }
    }

}
