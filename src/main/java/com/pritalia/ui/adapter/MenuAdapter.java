/*
 * Feeds a navigation drawer list made of one header row at position 0, then the menu items, then
 * the footer links. getData builds that combined order fresh on each call, and getItemCount,
 * getItemViewType and both bind paths index into it, so every position counts the header and the
 * first menu item is position 1. The header's kind depends on the activity: a bare placeholder
 * when hasGigyaKey is false, otherwise a connected or not-connected header chosen by
 * ContainerActivity.isUserConnected. Clicking a row navigates through the ContainerActivity,
 * closes the drawer and stores the clicked position in selectedPosition, which the item and footer
 * binds read to style the selected row; header clicks reset it to -1.
 */
package com.pritalia.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.component.MenuItemView;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch
     * on these same values, so each code must map to exactly one holder class.
     */
    public static final int MENU_HEADER_EMPTY = 12;
    public static final int MENU_HEADER_CONNECTED = 10;
    public static final int MENU_HEADER_NOTCONNECTED = 11;
    public static final int MENU_ITEM = 20;

    public static final int MENU_FOOTER = 30;

    private List<MenuItem> items;
    private List<FooterBean> footer;
    private ContainerActivity mActivity;
    /**
     * Position of the highlighted row in the combined list from getData, or -1 for none; with the
     * header at 0, the second menu item is position 2.
     */
    private int selectedPosition;

    /**
     * Starts with empty item and footer lists and no selection, so the first draw shows only the
     * header row.
     */
    public MenuAdapter(ContainerActivity parent) {
        this.mActivity = parent;
        this.items = new ArrayList<>();
        this.footer = new ArrayList<>();
        selectedPosition = -1;
    }

    /**
     * Rebuilds the combined list on every call: the current user first, added even when null so
     * position 0 always exists, then items, then footer. With two items and one footer the size is
     * 4 and the footer sits at position 3.
     */
    public List<Object> getData() {
        List<Object> dataList = new ArrayList<>();
        dataList.add(ContainerActivity.getCurrentUser());
        dataList.addAll(items);
        dataList.addAll(footer);
        return dataList;
    }

    /**
     * Keeps the caller's list itself and redraws every row; footer positions shift by the change
     * in item count.
     */
    public void setMenuItems(List<MenuItem> data) {
        this.items = data;
        this.notifyDataSetChanged();
    }

    public void setFooter(List<FooterBean> data) {
        this.footer= data;
        this.notifyDataSetChanged();
    }

    /**
     * Views are inflated with no parent, which drops the root's layout attributes, so each row is
     * given explicit match-parent width and wrap-content height. A viewType other than the five
     * codes leaves holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == MENU_HEADER_CONNECTED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_header_connected, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            holder = new HeaderConnectedViewHolder(v);
        } else if (viewType == MENU_HEADER_NOTCONNECTED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_header_not_connected, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            holder = new HeaderNotConnectedViewHolder(v);
        } else if (viewType == MENU_HEADER_EMPTY) {
            // Placeholder header: a bare View with no content, there only so that position 0 stays
            // occupied and item positions do not move.
            holder = new HeaderEmptyViewHolder(new View(mActivity));
        } else if (viewType == MENU_ITEM) {
            View v = new MenuItemView(parent.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            holder = new MenuItemViewHolder(v);
        } else if (viewType == MENU_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_footer, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            holder = new FooterViewHolder(v);
        }

        return holder;
    }

    /**
     * Recomputes the view type and casts both the holder and the getData entry to match it; the
     * empty header has no bind step.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == MENU_HEADER_CONNECTED) {
            HeaderConnectedViewHolder headerViewHolder = (HeaderConnectedViewHolder) holder;
            headerViewHolder.bind(ContainerActivity.getCurrentUser());
        } else if (type == MENU_HEADER_NOTCONNECTED) {
            HeaderNotConnectedViewHolder headerViewHolder = (HeaderNotConnectedViewHolder) holder;
            headerViewHolder.bind();
        } else if (type == MENU_ITEM) {
            MenuItemViewHolder menuItemsViewHolder = (MenuItemViewHolder) holder;
            menuItemsViewHolder.bind((MenuItem) getData().get(position), position);
        } else if (type == MENU_FOOTER) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.bind((FooterBean) getData().get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    /**
     * Position 0 is always a header; any other row is a menu item when its object is a MenuItem
     * and a footer otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if(position == 0) {
            // Without the key no account header is shown, whether or not a user is connected.
            if (!mActivity.hasGigyaKey()) {
                type = MENU_HEADER_EMPTY;
            } else{
                type = ContainerActivity.isUserConnected()? MENU_HEADER_CONNECTED : MENU_HEADER_NOTCONNECTED;
            }
        } else {
            if (getData().get(position) instanceof MenuItem){
                type = MENU_ITEM;
            } else {
                type = MENU_FOOTER;
            }
        }
        return type;
    }

    /**
     * Redraws every row so the old highlight is removed and the new one applied; -1 clears the
     * highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Shows one footer link as text; padding, text style and click handler are all set again on
     * each bind because holders are recycled.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            textView = ((TextView) itemView.findViewById(R.id.menu_item_txtName));
        }

        public void bind(final FooterBean bean, final int position) {
            int paddingInPX = mActivity.getResources().getDimensionPixelSize(R.dimen.menu_footer_space);
            textView.setText(bean.getTitle());
            textView.setContentDescription(bean.getContentDescription());

            // The first footer entry gets space above as well as below, setting it apart from the
            // menu items; matching is by title through Objects.equals, so any entry whose title
            // equals the first one's, null included, is padded the same way.
            if (Objects.equals(bean.getTitle(), footer.get(0).getTitle())) {
                itemView.setPadding(0, paddingInPX, 0, paddingInPX);
            } else {
                itemView.setPadding(0, 0, 0, paddingInPX);
            }

            // Selection compares adapter positions, so a footer is highlighted only after its own
            // click stored its position.
            if (position == selectedPosition) {
                textView.setTextAppearance(mActivity, R.style.MenuItemTxtSelected);
            } else {
                textView.setTextAppearance(mActivity, R.style.MenuFooterLegal);
            }

            // With no URL the listener is cleared, so a recycled view keeps none from an earlier
            // bind.
            if (StringUtils.isNotEmpty(bean.getUrl())) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time; setSelectedPosition rebinds all rows,
                        // which rebuilds these listeners with current positions.
                        mActivity.goToURL(bean.getUrl());
                        mActivity.closeMenuDrawer();
                        setSelectedPosition(position);
                    }
                });
            } else {
                textView.setOnClickListener(null);
            }
        }
    }

    /**
     * mView stays null when the view is not a MenuItemView; onCreateViewHolder always creates one
     * for MENU_ITEM.
     */
    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        MenuItemView mView;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof MenuItemView) {
                mView = (MenuItemView) itemView;
            }
        }

        public void bind(final MenuItem item, final int position) {
            // The view receives both its own position and the selected one to decide its
            // highlight.
            mView.bind(item, position, selectedPosition);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics label joins the item's generic name and its adapter position, e.g.
                    // name "news" at position 3 gives "news/Place_3"; positions include the
                    // header, so the first item is Place_1.
                    String label = item.getGenericName() + "/" + "Place_" + position;
                    GAUtils.sendEvent(((URApplication) mActivity.getApplicationContext()).getGATrackers(), "Menu", "Select", label);
                    mActivity.goToURL(item.getUrl());
                    mActivity.closeMenuDrawer();
                    setSelectedPosition(position);
                }
            });
        }
    }

    /**
     * Holds the placeholder header; it has nothing to bind.
     */
    private class HeaderEmptyViewHolder extends RecyclerView.ViewHolder {

        public HeaderEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header for a signed-out user: a tap logs a Connect event, opens PreHomeActivity and closes
     * the drawer.
     */
    private class HeaderNotConnectedViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public HeaderNotConnectedViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void bind() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAUtils.sendEvent(((URApplication) mActivity.getApplicationContext()).getGATrackers(), "Menu", "Connect", "");
                    Intent intent = new Intent(mActivity, PreHomeActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.closeMenuDrawer();
                    // No row stays highlighted after leaving the menu for another activity.
                    setSelectedPosition(-1);
                }
            });
        }
    }

    /**
     * Header for a connected user showing nickname, active sticker and picture; a tap opens
     * AccountFragment.
     */
    private class HeaderConnectedViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView name;
        final CircleImageView profileImage;
        final ImageView noImage;
        ImageView sticker;

        public HeaderConnectedViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            name = ((TextView) itemView.findViewById(R.id.header_name));
            profileImage = ((CircleImageView) itemView.findViewById(R.id.header_image));
            noImage = ((ImageView) itemView.findViewById(R.id.header_no_image));
            sticker = ((ImageView) itemView.findViewById(R.id.header_sticker));
        }


        /**
         * Expects a non-null user; the caller passes ContainerActivity.getCurrentUser().
         */
        public void bind(User user) {
            name.setText(user.getNickname());

            if (user.isActive())
                sticker.setVisibility(View.VISIBLE);
            else
                sticker.setVisibility(View.GONE);

            // The profile picture is preferred; the original is used only when there is no profile
            // picture.
            Picture profile = user.getProfilePicture();
            Picture original = user.getOriginalPicture();
            if (profile == null && original == null) {
                noImage.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.INVISIBLE);
            } else {
                final String url = profile != null ? profile.getUrl() : original.getUrl();
                // The placeholder stays visible until the load reports ready, so a failed or slow
                // load keeps showing it.
                noImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImageIntoView(mActivity, profileImage, url, 0, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        noImage.setVisibility(View.INVISIBLE);
                        profileImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            }

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.changeMainFragment(new AccountFragment(), false);
                    mActivity.closeMenuDrawer();
                    // Selection is cleared because the account screen is not one of the list rows.
                    setSelectedPosition(-1);

                }
            });
        }
    }

    /**
     * Mutable value for one footer row: title shown as text, contentDescription for accessibility
     * and url opened on tap; when StringUtils.isNotEmpty rejects the url the row gets no click
     * handler.
     */
    public static class FooterBean {
        private String title;
        private String contentDescription;
        private String url;

        public FooterBean(String title, String contentDescription, String url) {
            this.title = title;
            this.contentDescription = contentDescription;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContentDescription() {
            return contentDescription;
        }

        public void setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
