/*
 * A ListView adapter over its own copy of a user list, which refresh replaces and addItem and
 * removeItem edit, notifying only on a real change. getView recycles item views and loads each
 * avatar with a fallback drawable. It also sets a click that passes the user, and a Location built
 * from their coordinates, to the MeetMeFragment.
 */
package com.pritalia.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One floor's column of the meet-me map footer: the avatars of the contacts on that floor,
 * stacked. Tapping an avatar selects the contact and centres the map on them.
 */
public class PuissanceQuatreAdapter extends BaseAdapter {

    private final Context mContext;
    private final MeetMeFragment mMeetMeFragment;
    private final List<User> mUsers;

    public PuissanceQuatreAdapter(Context context, List<User> users, MeetMeFragment meetMeFragment) {
        mContext = context;
        // Copied so that later changes to the caller's list do not alter the adapter without a
        // notification.
        mUsers = new ArrayList<>(users);
        mMeetMeFragment = meetMeFragment;
    }

    public void refresh(List<User> users) {
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    public void addItem(User user) {
        // The duplicate check uses User.equals; an equal user already present is not added, and
        // nothing is redrawn.
        if (!mUsers.contains(user)) {
            mUsers.add(user);
            notifyDataSetChanged();
        }
    }

    public void removeItem(User user) {
        // Removes only the first equal user and notifies only when one was found.
        if (mUsers.remove(user)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a user across a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; its avatar and click listener are reset below for the current
        // user.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.puissance_quatre_item, parent, false);
        }
        final User user = mUsers.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.puissance_quatre_avatar);
        // A user with no profile picture passes a null URL to the loader.
        String url = user.getProfilePicture() != null ? user.getProfilePicture().getUrl() : null;
        ImageUtils.loadImageIntoView(mContext, avatar, url, R.drawable.avatar_fantome);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMeetMeFragment.setSelectedContact(user);
                // The Location's provider name is left empty and only its coordinates are used: x
                // becomes longitude, y latitude and z altitude.
                Location location = new Location("");
                location.setLongitude(user.getX());
                location.setLatitude(user.getY());
                location.setAltitude(user.getZ());
                mMeetMeFragment.centerMapToPosition(location);
            }
        });
        return convertView;
    }
}
