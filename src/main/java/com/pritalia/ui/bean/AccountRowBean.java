/*
 * Row model for a list whose view type is an int. A row gets only its type, or its type plus a
 * requested user, at construction. The name and store are set afterwards by whoever builds the
 * row.
 */
package com.pritalia.ui.bean;

import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;

/**
 * One row of the account and meet-me lists. The type (0..9) is also the row's view type in
 * AccountAdapter; a row carries a user, a name, a store or a news item depending on it.
 */
public class AccountRowBean {

    /**
     * The only field every constructor sets; setType can still change it later.
     */
    private int type;
    private User requestedUser;
    private String name;
    private Store store;
    private News news;

    public AccountRowBean(int type) {
        this.type = type;
    }

    public AccountRowBean(User requestedUser, int type) {
        this.requestedUser = requestedUser;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getRequestedUser() {
        return requestedUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public News getNews() {
        return news;
    }
}
