/*
 * A listener with one method per choice; implementers act on whichever call arrives.
 */
package com.pritalia.datas.callback;

/**
 * The three answers of the login incitation overlay.
 */
public interface LoginIncitationCallback {

    void onCancel();

    void onRegister();

    void onLogin();
}
