/*
 * Builds a scrolling screen for a services space. afterSetContentView binds the views, inflates
 * the header layout chosen in onCreate, adds it as the first row of a parallax list, and sets the
 * activity toolbar to overlay it fully transparent. One scroll listener then uses the header's
 * position to drive three effects: the toolbar alpha, a swap between the header's actions bar and
 * a sticky copy under the toolbar, and, for ServicesSpaceFragment only, a footer that slides away
 * while scrolling and returns a second after scrolling stops. setActionsBar fills a given bar with
 * one button per enabled action. onPause hands the activity an opaque toolbar that no longer
 * overlays, and onResume restores the overlay with the last alpha.
 */
package com.pritalia.ui.fragment.services;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.ServicesSpaceArea;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.fenvenex.FenvenexFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.LoginIncitationPageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.ParallaxScrollListView;

import java.util.List;

/**
 * Base for the services-space screens: a parallax list with an inflated header, a toolbar that
 * fades in with scrolling, an actions bar that sticks under the toolbar, and an Fenvenex footer
 * that hides while the list scrolls.
 */
abstract public class ServicesSpaceAbstractFragment extends URContainerFragment {

    @BindView(R.id.services_space_list)
    ParallaxScrollListView mlist;
    @BindView(R.id.services_space_actions_sticky_wrapper)
    LinearLayout mstickyActionsBarWrapper;
    @BindView(R.id.services_space_actions_sticky_container)
    LinearLayout mstickyActionsBarContainer;
    /**
     * Optional, so this stays null in layouts without the footer; setActionsBar checks it before
     * showing it.
     */
    @Nullable @BindView(R.id.services_space_fenvenex_layout)
    FrameLayout minstaplyFooter;

    protected LinearLayout mactionsBarContainer;
    protected FrameLayout mactionsBarWrapper;
    /**
     * Looked up by the same id as minstaplyFooter in afterSetContentView; toTop and toBottom
     * animate this view without a null check, so they assume the layout has it.
     */
    protected FrameLayout minstaplyLayout;
    protected TextView minstaplyEditText;
    protected ServicesSpace servicesSpace;
    /**
     * Last toolbar alpha, from 0 to 255, computed in onScroll; onResume applies it again.
     */
    protected int alphaValue;
    protected ContainerActivity mactivity;
    protected View mheader;
    /**
     * Layout inflated as the list header; onCreate sets it for the two known subclasses.
     */
    protected int headerLayoutId;

    private int statusBarHeight;
    /**
     * True only during the 1000 ms delay of toTop, so that toBottom cancels a pending reveal
     * instead of starting a hide.
     */
    private boolean isWaitingAnimation;
    /**
     * True from the start of a hide until the reveal delay ends; it keeps toTop and toBottom from
     * restarting an animation already under way.
     */
    private boolean isHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The header is picked by concrete subclass; any other subclass keeps 0 unless it assigns
        // headerLayoutId itself before afterSetContentView inflates it.
        if (this instanceof ServicesSpaceFragment)
            headerLayoutId = R.layout.services_space_header;
        else if(this instanceof ServicesSpaceInfoFragment)
            headerLayoutId = R.layout.services_space_info_header;
    }

    @Override
    protected void afterSetContentView() {

        View v = getMainLayout();
        // Binding must come first, since mlist and mstickyActionsBarWrapper are used below.
        ButterKnife.bind(this, v);

        mactivity = (ContainerActivity) getActivity();

        minstaplyLayout = (FrameLayout) findViewById(R.id.services_space_fenvenex_layout);
        minstaplyEditText = (TextView) findViewById(R.id.services_space_fenvenex_edittext);
        mheader = getActivity().getLayoutInflater().inflate(headerLayoutId, null);
        mactionsBarWrapper = (FrameLayout) mheader.findViewById(R.id.services_space_actions_wrapper);
        mactionsBarContainer = (LinearLayout) mheader.findViewById(R.id.services_space_actions_container);

        // Added as the list's first row; onScroll reads its top and height to measure how far the
        // list has scrolled.
        mlist.addHeaderView(mheader);

        ImageView imageHeader = (ImageView) mheader.findViewById(R.id.services_space_header_image);
        mlist.setParallaxImageView(imageHeader);
        // The parallax container is the image's grandparent, so the header layout must nest the
        // image exactly two levels inside that container.
        mlist.setParallaxImageContainer((View) imageHeader.getParent().getParent());
        int height = (int) this.getResources().getDimension(R.dimen.services_space_header_height);
        mlist.setmImageViewHeight(height);

        /*
         * Set the Toolbar to be overlaying the Content
         */
        mactivity.setToolbarOverlay();
        // Alpha 0 makes the toolbar start fully transparent over the header image, matching the
        // ratio of 0 that onScroll computes at the top.
        mactivity.getToolbar().getBackground().setAlpha(0);

        // Registers the scroll listener, which relies on mheader and mactionsBarContainer being
        // assigned above.
        changeFixedHeader();

        // compute the StatusBarHeight
        statusBarHeight = 0;
        // From API 21 the height comes from the platform's status_bar_height dimen and pads the
        // sticky bar down below the status bar; below 21 it stays 0 and onScroll adds nothing for
        // it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
            }
            mstickyActionsBarWrapper.setPadding(0, statusBarHeight, 0, 0);
        }

    }

    @Override
    public int getMainLayoutId() {
        return 0;
    }

    /*
     * Generate the actions bar
     */
    public void setActionsBar(List<ServicesSpaceArea.ServicesSpaceActions> actions, LinearLayout container) {

        // Only enabled actions get a button, in list order, and weight 1 makes the buttons share
        // the container width equally. The click handlers read servicesSpace when tapped, so it
        // must be set by then, not when the bar is built.
        LinearLayout.LayoutParams params;

        for (ServicesSpaceArea.ServicesSpaceActions action : actions) {
            if (action.isEnable()) {
                final ImageButton button = new ImageButton(getActivity());
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                button.setLayoutParams(params);
                button.setBackgroundColor(Color.TRANSPARENT);

                // call
                if (action.getActionId().equals(ServicesSpaceArea.ACTION_CALL)) {
                    button.setImageResource(R.drawable.place_service_call);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The space's own number comes first and the centre's phone is the
                            // fallback; with neither, the tap hides the button instead of
                            // dialling.
                            String number = servicesSpace.getServicesArea().getPhoneNumber();
                            if (StringUtils.isEmpty(number))
                                number = Centre.getInstance().getInfos().getPhone();
                            if (StringUtils.isEmpty(number)) {
                                button.setVisibility(View.GONE);
                            } else {
                                // ACTION_DIAL opens the dialer with the number filled in and needs
                                // no call permission.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + number));
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                }
                // meetme
                else if (action.getActionId().equals(ServicesSpaceArea.ACTION_MEETME)) {
                    button.setImageResource(R.drawable.place_service_plan);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The place id goes to the new fragment in its arguments under
                            // MAP_PLACE_KEY.
                            bundle.putString("MAP_PLACE_KEY", servicesSpace.getServicesArea().getPlaceId());
                            MeetMeFragment planFragment = new MeetMeFragment();
                            planFragment.setArguments(bundle);
                            mactivity.changeMainFragment(planFragment, true, true);
                        }
                    });
                }
                // Fenvenex
                else if (action.getActionId().equals(ServicesSpaceArea.ACTION_FENVENEX)) {
                    // The footer is shown as soon as a Fenvenex action is present, whether or not
                    // the user is connected.
                    if (minstaplyFooter != null)
                        minstaplyFooter.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.place_service_fenvenex);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Signed-out users get the login incitation pages on the current
                            // fragment instead of the Fenvenex screen; the cast assumes that
                            // fragment is a URContainerFragment.
                            if (ContainerActivity.isUserConnected()) {
                                mactivity.changeMainFragment(new FenvenexFragment(), true, true);
                            } else {
                                List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createFenvenexPages(getActivity());
                                URContainerFragment fragment = (URContainerFragment) mactivity.getCurrentFragment();
                                fragment.showLoginIncitation(pages, Const.LOGIN_FENVENEX);
                            }
                        }
                    });
                }

                // Buttons are appended, so calling this twice on the same container adds a second
                // set.
                container.addView(button);
            }
        }
    }

    /**
     * Check the scrolling, update the toolbar transparency and show or hide the sticky actions bar.
     */
    private void changeFixedHeader() {

        // Replaces any scroll listener the list had; the same listener handles both the footer
        // animation and the toolbar and sticky bar.
        mlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only ServicesSpaceFragment animates the footer: the idle state reveals it, and
                // touch scrolling or a fling hides it.
                if (ServicesSpaceAbstractFragment.this instanceof ServicesSpaceFragment) {
                    if (scrollState == SCROLL_STATE_IDLE)
                        toTop();
                    else
                        toBottom();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // While the activity is in search mode, the toolbar and the sticky bar are left
                // untouched.
                if (!mactivity.getActionBarSearchingMode()) {
                    float headerTop = mheader.getTop();
                    float headerBottom = mheader.getHeight();

                    // The offset between 0 and the top of the list
                    float scrollY = mlist.getFirstVisiblePosition() * headerBottom - headerTop;
                    float toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
                    float actionsbarHeight = getResources().getDimensionPixelOffset(R.dimen.services_space_actions_height);

                    // Example: a 600 px header in position 0 with top -150 gives scrollY = 0*600 +
                    // 150 = 150 and ratio = min(750, max(0, 300)) / 750 = 0.4, so alpha is 102; at
                    // rest, top 0 gives ratio 0 and a transparent toolbar. The check skips the
                    // division when height minus top is 0, as for a header with both still 0.
                    if (headerBottom - headerTop != 0f) {
                        float ratio = Math.min(headerBottom - headerTop,
                                Math.max(0f, scrollY - headerTop)) / (headerBottom - headerTop);
                        alphaValue = (int) (255 * ratio);
                        mactivity.setToolbarTransparency(alphaValue);

                        /*
                         * SHOW STICKY ACTION'S LAYOUT
                         */
                        if ((mstickyActionsBarWrapper.getVisibility() != View.VISIBLE) &&
                                (scrollY + toolbarHeight + actionsbarHeight + statusBarHeight >= headerBottom)) {
                            // The sticky bar appears once scrollY plus the toolbar, actions bar
                            // and status bar heights reaches the header height, which is when the
                            // header's own bar would pass under the toolbar. With a 600 px header
                            // and bars of 56, 48 and 24 px, that is scrollY 472. Checking the
                            // current visibility first avoids setting it again on every scroll
                            // event.
                            mstickyActionsBarWrapper.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the header bar's space, so the list
                            // rows don't jump when the two bars swap.
                            mactionsBarContainer.setVisibility(View.INVISIBLE);
                        }
                        /*
                         * HIDE STICKY ACTION'S LAYOUT
                         */
                        else if ((mstickyActionsBarWrapper.getVisibility() != View.GONE) &&
                                (scrollY + toolbarHeight + actionsbarHeight + statusBarHeight < headerBottom)) {
                            // Same threshold in reverse: below it, the header's own bar is shown
                            // again.
                            mstickyActionsBarWrapper.setVisibility(View.GONE);
                            mactionsBarContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reveal the Fenvenex footer
     */
    protected void toTop() {

        // Starts a set of two animations on the footer. The first is a 1000 ms no-op translation
        // whose listener marks the waiting window. The second is a 250 ms slide up from one footer
        // height below to its place, delayed by 1000 ms.
        if (this.isHidden) {

            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            anim.setDuration(250);
            anim.setStartOffset(1000);
            // Fill before keeps the footer at its off-screen start during the delay, and fill
            // after leaves it in place at the end.
            anim.setFillBefore(true);
            anim.setFillAfter(true);

            // Déclenche une instruction après le défilement
            Animation timerAnim = new TranslateAnimation(0, 0, 0, 0);
            timerAnim.setDuration(1000);
            timerAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Opens the window in which toBottom cancels the reveal instead of hiding.
                    isWaitingAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fires after 1000 ms, just as the slide begins, so the footer is visible and
                    // counted as shown for the slide's 250 ms.
                    isWaitingAnimation = false;
                    minstaplyLayout.setVisibility(View.VISIBLE);
                    isHidden = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // true makes both animations share the set's interpolator.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(timerAnim);
            set.addAnimation(anim);
            minstaplyLayout.startAnimation(set);
        }
    }

    /**
     * Hide the Fenvenex footer
     */
    protected void toBottom() {

        // A scroll during the reveal delay cancels it: the footer turns invisible and its
        // animations are cleared. isHidden stays true, so the next idle state starts the reveal
        // again.
        if (isWaitingAnimation) {
            minstaplyLayout.setVisibility(View.INVISIBLE);
            minstaplyLayout.clearAnimation();
            isWaitingAnimation = false;

        } else if (!this.isHidden) {

            // Set before animating, so the many calls one scroll produces start only one hide.
            this.isHidden = true;
            // Slides the footer down by its own height over 250 ms; fill after holds it there
            // until it is set GONE at the end.
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);

            anim.setDuration(250);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    minstaplyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            minstaplyLayout.startAnimation(anim);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Returns the actions bars to their unscrolled state and gives the activity an opaque
        // toolbar that no longer overlays, for whatever screen comes next.
        mstickyActionsBarWrapper.setVisibility(View.GONE);
        mactionsBarContainer.setVisibility(View.VISIBLE);

        mactivity.removeToolbarOverlay();
        mactivity.getToolbarState().isOverlay = false;
        mactivity.setToolbarTransparency(255);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the overlay and the last alpha; setSelection(0) then brings the list back to
        // its first row.
        mactivity.setToolbarOverlay();
        mactivity.getToolbarState().isOverlay = true;
        mactivity.setToolbarTransparency(alphaValue);

        mlist.setSelection(0);
    }
}
