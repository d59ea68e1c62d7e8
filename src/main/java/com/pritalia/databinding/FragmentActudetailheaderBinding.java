/*
 * Binds the news-detail header layout to a News and a User by caching its child views and pushing
 * values into them. Each setter stores its variable, ORs a bit into mDirtyFlags (1 for news, 2 for
 * user) and requests a rebind, while invalidateAll sets bit 4 to mean everything. executeBindings
 * later takes and clears those bits under the object's lock, reads both variables once, and
 * updates only the views whose mask matches: 5 for the news-driven views and 6 for the button
 * text. Instances come from the static inflate and bind methods, which accept only a root view
 * carrying this layout's tag.
 */
package com.pritalia.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.component.HtmlTextView;

import java.util.Date;

public class FragmentActudetailheaderBinding extends ViewDataBinding {
    /**
     * Passed to mapBindings as null, so no included layouts are resolved.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that have no binding expression to their slot in the bindings array, so
     * mapBindings can place them by id; they fill slots 8 and 9.
     */
    private static final SparseIntArray sViewsWithIds;
    public final Button actuFidButton;
    public final TextView dateTextView;
    public final HtmlTextView descriptionTextView;
    public final HtmlTextView headerTextView;
    private News mNews;
    private User mUser;
    /**
     * Bit set of pending work: 1 means news changed, 2 user changed, 4 rebind everything. It
     * starts at -1 (all bits) and the constructor's invalidateAll resets it to 4.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout mboundView0;
    public final TextView recommendationsTitleTextView;
    public final TextView titleTextView;
    public final FrameLayout visualContainer;
    public final ImageView visualImageView;
    public final WebView visualWebView;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.visualContainer, 8);
        sViewsWithIds.put(R.id.recommendationsTitleTextView, 9);
    }

    public FragmentActudetailheaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree into a 10-slot array, indexes 0 to 9. Slots 0 to 7 hold the bound
        // views and slots 8 and 9 hold the id-only views from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.actuFidButton = (Button) bindings[7];
        // Each bound view's tag is cleared once it has been located; the id-only views in slots 8
        // and 9 are left untouched.
        this.actuFidButton.setTag(null);
        this.dateTextView = (TextView) bindings[4];
        this.dateTextView.setTag(null);
        this.descriptionTextView = (HtmlTextView) bindings[6];
        this.descriptionTextView.setTag(null);
        this.headerTextView = (HtmlTextView) bindings[5];
        this.headerTextView.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recommendationsTitleTextView = (TextView) bindings[9];
        this.titleTextView = (TextView) bindings[3];
        this.titleTextView.setTag(null);
        this.visualContainer = (FrameLayout) bindings[8];
        this.visualImageView = (ImageView) bindings[1];
        this.visualImageView.setTag(null);
        this.visualWebView = (WebView) bindings[2];
        this.visualWebView.setTag(null);
        setRootTag(root);
        // Schedules a first full pass so the views reflect the variables before any setter runs.
        // With both variables null, the texts are given null, the web view is hidden and the
        // button shows the subscribe string.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: bit 4 alone satisfies both the 5 and the 6 masks in
            // executeBindings, so any earlier partial bits are covered.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change bit is still waiting for executeBindings to clear it.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 1 and 2 are the property ids the setters pass to notifyPropertyChanged. The cast
        // throws ClassCastException for an object of the wrong type, and any other id returns
        // false without touching state.
        switch (variableId) {
            case 1:
                setNews((News) variable);
                break;
            case 2:
                setUser((User) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setNews(News news) {
        // Null is accepted and blanks the news-driven views on the next pass.
        this.mNews = news;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Listeners hear of property 1 now; the views change only when the requested rebind runs.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public News getNews() {
        return this.mNews;
    }

    public void setUser(User user) {
        // Changing the user affects only the button text; the news views are left alone unless bit
        // 1 or 4 is also pending.
        this.mUser = user;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public User getUser() {
        return this.mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the super constructor is given 0 of them), so a field
        // change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String contentNews = null;
        String videoNews = null;
        String visualNews = null;
        Date publicationDateNews = null;
        String headNews = null;
        String nameNews = null;
        String fidButtonText = null;
        int newsVideoJavaLangObjectNull = 0;
        // Reads and clears the pending bits in one locked step, so a setter that runs after this
        // point sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Each variable is read once into a local, so one pass works from a single news and a
        // single user.
        News news = this.mNews;
        User user = this.mUser;
        // Mask 5 is news (1) or full rebind (4). For example, after setNews alone the flags are 1:
        // 1 & 5 = 1 reads the news values, while 1 & 6 = 0 skips the button block.
        if ((dirtyFlags & 5) != 0) {
            // With a null news every value stays null, which clears the texts and hides the web
            // view.
            if (!(news == null)) {
                contentNews = news.getContent();
            }
            if (!(news == null)) {
                videoNews = news.getVideo();
            }
            if (!(news == null)) {
                visualNews = news.getVisual();
            }
            if (!(news == null)) {
                publicationDateNews = news.getPublicationDate();
            }
            if (!(news == null)) {
                headNews = news.getHead();
            }
            if (!(news == null)) {
                nameNews = news.getName();
            }
            // Only a null video counts as having no video.
            boolean newsVideoJavaLangObjectNull2 = videoNews != null;
            if ((dirtyFlags & 5) != 0) {
                if (newsVideoJavaLangObjectNull2) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            // The web view is only shown when the news has a video
            if (newsVideoJavaLangObjectNull2) {
                // 0 and 8 are View.VISIBLE and View.GONE, so a missing video takes the web view
                // out of the layout instead of leaving blank space.
                newsVideoJavaLangObjectNull = 0;
            } else {
                newsVideoJavaLangObjectNull = 8;
            }
        }
        // Mask 6 is user (2) or full rebind (4). After setUser alone, 2 & 6 = 2 enters this block
        // while 2 & 5 = 0 skips the news views.
        if ((dirtyFlags & 6) != 0) {
            boolean userJavaLangObjectNull = user != null;
            if ((dirtyFlags & 6) != 0) {
                if (userJavaLangObjectNull) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // Only whether the user is null decides the label: any User gets the discover-all
            // string and null gets the subscribe string, both read from the button's own
            // resources.
            if (userJavaLangObjectNull) {
                fidButtonText = this.actuFidButton.getResources().getString(R.string.loyalty_discoverAll_button);
            } else {
                fidButtonText = this.actuFidButton.getResources().getString(R.string.loyalty_subscribe_button);
            }
        }
        if ((dirtyFlags & 6) != 0) {
            TextViewBindingAdapter.setText(this.actuFidButton, fidButtonText);
        }
        if ((dirtyFlags & 5) != 0) {
            // The date, image and video are handed to static helpers on News, each with a value
            // that may be null.
            News.setDateText(this.dateTextView, publicationDateNews);
            TextViewBindingAdapter.setText(this.descriptionTextView, contentNews);
            TextViewBindingAdapter.setText(this.headerTextView, headNews);
            TextViewBindingAdapter.setText(this.titleTextView, nameNews);
            News.loadImage(this.visualImageView, visualNews);
            this.visualWebView.setVisibility(newsVideoJavaLangObjectNull);
            News.loadVideo(this.visualWebView, videoNews);
        }
    }

    /**
     * The overloads without a component fall back to DataBindingUtil's default component. This one
     * inflates into root and attaches only when attachToRoot is true.
     */
    public static FragmentActudetailheaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentActudetailheaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentActudetailheaderBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_actudetailheader, root, attachToRoot, bindingComponent);
    }

    public static FragmentActudetailheaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentActudetailheaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.fragment_actudetailheader, null, false), bindingComponent);
    }

    public static FragmentActudetailheaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentActudetailheaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. Any other view, including one with a null tag,
        // ends in a RuntimeException rather than a half-built binding.
        if ("layout/fragment_actudetailheader_0".equals(view.getTag())) {
            return new FragmentActudetailheaderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
