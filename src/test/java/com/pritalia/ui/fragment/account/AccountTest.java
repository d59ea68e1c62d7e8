/*
 * Drives the account screens through a Robolectric activity, with a stub backend started before
 * each test and stopped after it, and a customer signed in through the pre-home login helper. A
 * helper opens the own account from the first entry of the menu list and returns whatever fragment
 * is then current. Small lookups read the account list's rows past its header views and find the
 * header's action button and tabs, each checked to be on screen. The one test goes from the
 * loyalty card tab to the contacts tab, opens the first contact, and steps that contact through
 * remove, add and a pending request.
 */
package com.pritalia.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;

import com.pritalia.AppTestSupport;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.fragment.prehome.PreHomeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account screens of a customer signed in from the start, from the main screen's drawer header. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ContainerActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // Every test starts signed in, and the returned activity is the one the helpers later
        // search for views and fragments.
        main = PreHomeTest.login("alice@pritalia.example", "secret1001");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /**
     * Package-visible so that other tests in this package can open the own account the same way.
     * The half-second idle lets the fragment transaction finish before the current fragment is
     * read.
     */
    static AccountFragment openOwnAccount(ContainerActivity main) {
        RecyclerView menu = main.findViewById(R.id.menu_list);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppTestSupport.idle(500);
        return (AccountFragment) main.getCurrentFragment();
    }

    private static ListView rows(AccountFragment account) {
        return AppTestSupport.shown((ListView) account.getView().findViewById(R.id.account_view));
    }

    /** The rows of the list, without its header. */
    private static AccountRowBean row(AccountFragment account, int index) {
        ListView list = rows(account);
        // Header views take the first adapter positions, so index 0 maps to position
        // getHeaderViewsCount(); with one header, row 0 is adapter item 1.
        return (AccountRowBean) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
    }

    private static int rowCount(AccountFragment account) {
        ListView list = rows(account);
        // Uses the same offset as row: an adapter of 3 items with one header gives 2 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static Button action(AccountFragment account) {
        return AppTestSupport.shown((Button) account.getView().findViewById(R.id.header_localiser));
    }

    /** A tab of the account header, on screen with its name. */
    private static Button tab(AccountFragment account, int id, int name) {
        Button tab = AppTestSupport.shown((Button) account.getView().findViewById(id));
        assertEquals(account.getString(name), tab.getText().toString());
        return tab;
    }

    @Test
    public void ownProfileShowsTheCardAndContactsAndAnotherProfileAddsAndRemovesTheContact() {
        AccountFragment account = openOwnAccount(main);
        assertEquals(Const.ACCOUNT_LOYALTY_CARD, row(account, 0).getType());
        assertTrue(tab(account, R.id.header_account_card, R.string.menu_loyaltyCard).isSelected());

        // the tab takes a tap once the card has loaded
        Button contacts = tab(account, R.id.header_account_contacts, R.string.label_friends);
        assertTrue(AppTestSupport.waitFor(() -> {
            // Tapping only while the tab is unselected stops later polls from tapping again once
            // it has taken. The wait ends when the list holds exactly two contact rows.
            if (!contacts.isSelected()) contacts.performClick();
            return rowCount(account) == 2 && row(account, 0).getType() == Const.ACCOUNT_CONTACTS;
        }, 10000));
        assertEquals("1002", row(account, 0).getRequestedUser().getCustomerId());

        ListView list = rows(account);
        AppTestSupport.idle(300);
        // getChildAt counts the views laid out, headers included, so this is the first contact row
        // while the list sits at its top.
        AppTestSupport.shown(list.getChildAt(list.getHeaderViewsCount())).performClick();
        AppTestSupport.idle(500);
        AccountFragment contact = (AccountFragment) main.getCurrentFragment();
        assertTrue(AppTestSupport.waitFor(() ->
                main.getString(R.string.meetmyfriends_remove_from_mmf).equals(action(contact).getText().toString()), 5000));

        // Each tap on the action opens a confirmation, and its positive button carries the action
        // out. The label moves from remove to add, then to request sent, rather than straight back
        // to remove.
        action(contact).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() ->
                main.getString(R.string.meetmyfriends_add_to_mmf).equals(action(contact).getText().toString()), 5000));

        action(contact).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() ->
                main.getString(R.string.meetmyfriends_request_has_been_sent).equals(action(contact).getText().toString()), 5000));
    }
}
