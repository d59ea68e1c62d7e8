/*
 * Builds the page lists for the login incitation pager, one LoginIncitationPageBean per page, from
 * the app's drawables and string resources; each call returns a new mutable list.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.ui.bean.LoginIncitationPageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the login incitation pager, shown when a feature needs a signed-in user.
 */
public class LoginIncitationPageUtils {

    /** Pages for the chat with the centre's services. */
    public static List<LoginIncitationPageBean> createFenvenexPages(Context context) {
        List<LoginIncitationPageBean> pages = new ArrayList<>();
        // A single page: the fenvenex icon, the menu title and its subtitle, with the fourth
        // argument left null.
        pages.add(new LoginIncitationPageBean(R.drawable.menu_ico_fenvenex_on,
                context.getString(R.string.menu_fenvenex),
                context.getString(R.string.login_incitation_fenvenex_subtitle), null));
        return pages;
    }

    /** Pages for Meet my friends. */
    public static List<LoginIncitationPageBean> createMeetMyFriendsPages(Context context) {
        List<LoginIncitationPageBean> pages = new ArrayList<>();
        // Two pages that share icon and title and differ only in subtitle, the locate page first
        // and the visible page second.
        pages.add(new LoginIncitationPageBean(R.drawable.menu_ico_meetme_on,
                context.getString(R.string.menu_meetmyfriends),
                context.getString(R.string.login_incitation_meetmyfriends_subtitle_locate), null));
        pages.add(new LoginIncitationPageBean(R.drawable.menu_ico_meetme_on,
                context.getString(R.string.menu_meetmyfriends),
                context.getString(R.string.login_incitation_meetmyfriends_subtitle_visible), null));
        return pages;
    }
}
