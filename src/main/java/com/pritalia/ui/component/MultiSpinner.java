/*
 * A Spinner that, when tapped, opens a multi-choice dialog over a list of categories and then
 * shows one summary label instead of a dropdown. Entry 0 acts as an "all" choice: checking it
 * clears every other entry, and checking any other entry clears it. The boolean array `selected`
 * is shared by setItems, the dialog callbacks and getDisplayedValue. The dialog writes into it
 * directly, cancel puts back a saved copy, and confirm rebuilds the one-entry adapter and hands
 * the array to the listener. setItems must run before a tap does anything, and most steps also
 * send a tracking event through GAUtils.
 */
package com.pritalia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.ui.utils.GAUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinner extends Spinner {

    /**
     * Categories shown in the dialog, in the same order as `selected`; index 0 is treated as the
     * "all" entry.
     */
    private List<Category> mItems;
    /**
     * One flag per category; setItems and cancel replace it with a new array, so a reference
     * obtained earlier from getSelected or the listener stops following later changes.
     */
    private boolean[] selected;
    private MultiSpinnerListener listener;
    /**
     * Adapter built by setItems; the confirm button builds its own local adapter and does not
     * update this field.
     */
    ArrayAdapter<String> adapter;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {

        // The event is sent before the null check, so it is sent even when no items are set and
        // the tap does nothing.
        GAUtils.sendEvent(((URApplication) getContext().getApplicationContext()).getGATrackers(), "Timeline", "Filter/Edit", "");
        // Returning false reports the click as not handled when there is nothing to show.
        if (mItems == null) {
            return false;
        }
        // The dialog writes checks straight into the array, so keep a copy to restore on cancel
        final boolean[] selectedSaved = selected != null ? selected.clone() : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getContext().getString(R.string.label_filter));

        // Labels are built in mItems order, so a position in the dialog is the same index in
        // `selected`.
        List<String> items = new ArrayList<>();
        for (Category category : mItems) {
            items.add(category.getName());
        }
        // Passing `selected` as the checked-items array lets the dialog show the current state and
        // write each toggle straight into it.
        builder.setMultiChoiceItems(
                items.toArray(new CharSequence[items.size()]), selected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // Checking entry 0 clears entries 1 to n-1 in the array and in the
                            // list view, so the checkboxes on screen match the array.
                            if (which == 0) {
                                GAUtils.sendEvent(((URApplication) getContext().getApplicationContext()).getGATrackers(), "Timeline", "Filter/Reset", "");
                                for (int i = 1; i < selected.length; i++) {
                                    selected[i] = false;
                                    ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                                }
                            } else {
                                String txt = "";
                                // A non-negative code uses the category's generic name as the
                                // event label; a negative code is turned into a label through
                                // NewsType.
                                if (mItems.get(which).getCode() >= 0) {
                                    txt = mItems.get(which).getGenericName();
                                } else {
                                    txt = NewsType.getByCode(mItems.get(which).getCode()).toStringGA();
                                }
                                GAUtils.sendEvent(((URApplication) getContext().getApplicationContext()).getGATrackers(),  "Timeline", "Filter/Select", txt + "/on");
                                // Any specific entry unchecks "all"; for example [true, false,
                                // false] with index 2 checked becomes [false, false, true].
                                selected[0] = false;
                                ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                            }
                            // Recorded after the clearing above, so the tapped entry always ends
                            // up checked.
                            selected[which] = true;
                        } else {
                            // Unchecking entry 0 sends no event; only specific entries report
                            // "/off".
                            if (which != 0) {
                                String txt = "";
                                if (mItems.get(which).getCode() >= 0) {
                                    txt = mItems.get(which).getGenericName();
                                } else {
                                    // Here negative codes map to fixed labels, unlike the "on"
                                    // branch, which uses NewsType; a code outside -1 to -7 leaves
                                    // the label empty.
                                    switch (mItems.get(which).getCode()) {
                                        case -1:
                                            txt = "Unknown";
                                            break;
                                        case -2:
                                            txt = "Food teaser";
                                            break;
                                        case -3:
                                            txt = "Movies";
                                            break;
                                        case -4:
                                            txt = "Parking";
                                            break;
                                        case -5:
                                            txt = "SmartPark";
                                            break;
                                        case -6:
                                            txt = "MMF Notification";
                                            break;
                                        case -7:
                                            txt = "Birthday";
                                            break;
                                    }
                                }
                                GAUtils.sendEvent(((URApplication) getContext().getApplicationContext()).getGATrackers(), "Timeline", "Filter/Select", txt + "/off");
                            }
                            // Unchecking can leave nothing checked; on confirm, getDisplayedValue
                            // then checks entry 0 again.
                            selected[which] = false;
                        }
                    }
                });

        builder.setPositiveButton(getContext().getString(R.string.label_validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GAUtils.sendEvent(((URApplication) getContext().getApplicationContext()).getGATrackers(), "Timeline", "Filter/Confirm", "");
                        // The spinner holds a single text entry, the summary, so a new one-item
                        // adapter replaces the current one.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                getContext(),
                                R.layout.spinnertext,
                                new String[]{getDisplayedValue()});
                        MultiSpinner.this.setAdapter(adapter);
                        if (listener != null) {
                            // The listener receives the live array, not a copy.
                            listener.onItemsSelected(selected);
                        }
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GAUtils.sendEvent(((URApplication) getContext().getApplicationContext()).getGATrackers(), "Timeline", "Filter/Cancel", "");
                // Restores the snapshot taken before the dialog opened, because the dialog had
                // already written the toggles into the previous array.
                selected = selectedSaved;
            }
        });

        builder.show();
        return true;
    }

    /**
     * Builds the summary label, which is returned in upper case. With [true, ...] it is entry 0's
     * name. With [false, true, true] it is the "several" string. With [false, false, true] it is
     * entry 2's name. With all false it is entry 0's name, and selected[0] is set to true. It
     * needs a non-null `selected` and a non-empty mItems.
     */
    private String getDisplayedValue() {
        String spinnerText = "";
        int cptSelected = 0;
        // Entry 0 takes priority even if other flags are also set.
        boolean allSelected = selected[0];
        for (boolean aSelected : selected) {
            if (aSelected) {
                cptSelected++;
            }
        }
        if (allSelected) {
            spinnerText = mItems.get(0).getName();
        } else if (cptSelected > 1) {
            spinnerText = getContext().getString(R.string.label_filter_several);
        } else if (cptSelected == 1) {
            // The scan starts at 1 because entry 0 is known to be false on this branch.
            for (int i = 1; i < selected.length; i++) {
                if (selected[i]) {
                    spinnerText = mItems.get(i).getName();
                    break;
                }
            }
        } else {
            // An empty selection falls back to "all", and that choice is written back into the
            // array.
            spinnerText = mItems.get(0).getName();
            selected[0] = true;
        }
        return spinnerText.toUpperCase();
    }

    /**
     * A null listener keeps the existing one. A null flag array with a non-empty list defaults to
     * only entry 0 checked; for example, 3 items give [true, false, false]. The call does nothing
     * when items or flags are null, or when the flag count and the joined names match what is
     * already set, so passing the same list again keeps the user's current selection.
     */
    public void setItems(List<Category> itemsTmp, boolean[] selectedTmp, MultiSpinnerListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if(selectedTmp == null && itemsTmp != null && itemsTmp.size() > 0){
            selectedTmp = new boolean[itemsTmp.size()];
            selectedTmp[0] = true;
        }
        if (itemsTmp == null || selectedTmp == null || (selected != null && selectedTmp.length == selected.length && listToString(itemsTmp).equals(listToString(mItems)))) {
            return;
        }
        mItems = new ArrayList<>(itemsTmp);
        // The caller's array is copied, so dialog toggles never write into it.
        selected = new boolean[selectedTmp.length];
        System.arraycopy(selectedTmp, 0, selected, 0, selectedTmp.length);

        String defaultText = getDisplayedValue();
        adapter = new ArrayAdapter<>(getContext(), 
            R.layout.spinnertext,
            new String[] { defaultText }
        );
        setAdapter(adapter);
    }

    /**
     * Joins the category names with no separator; setItems compares these strings to decide
     * whether the list changed, and null gives the empty string.
     */
    private String listToString(List<Category> list){
        if(list == null)
            return "";
        String returnString = "";
        for(Category category : list)
            returnString+=category.getName();
        return returnString;
    }

    /**
     * Passes the current flags; if the count and names are unchanged, setItems does nothing, and
     * otherwise the flags are carried over by position.
     */
    public void updateItems(List<Category> items) {
        if(items != null)
            setItems(items, selected, null);
    }

    /**
     * Both arguments must be non-null; the existing listener is kept.
     */
    public void updateItems(List<Category> newItems, boolean[] selectedFilter) {
        if(newItems != null && selectedFilter != null)
            setItems(newItems, selectedFilter, null);
    }

    /**
     * Returns the live array, which the dialog changes in place while it is open.
     */
    public boolean[] getSelected() {
        return selected;
    }

    /**
     * Called on confirm with one flag per category, in mItems order.
     */
    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
