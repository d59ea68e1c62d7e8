/*
 * A multi-choice spinner like the timeline one, but it exchanges the selection with callers as a
 * map from category name to true rather than as a positional array. Internally it keeps a boolean
 * array aligned with mItems, and getMapFromArray and getArrayFromMap convert at the boundaries, so
 * a selection carries over by name when the list changes. Entry 0 is an "all" choice that excludes
 * the others. A tap does nothing until setItems has set both items and flags, and the listener is
 * set separately through setListener.
 */
package com.pritalia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pritalia.R;
import com.pritalia.datas.bean.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferMultiSpinner extends Spinner {

    /**
     * Starts empty rather than null, so before the first setItems the name comparison sees an
     * empty string.
     */
    private List<Category> mItems = new ArrayList<>();
    private boolean[] selected;
    private MultiSpinnerListener listener;

    public OfferMultiSpinner(Context context) {
        super(context);
    }

    public OfferMultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfferMultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {

        // Both items and flags must be set; otherwise no dialog opens and the click is reported as
        // not handled.
        if (mItems == null || selected == null) {
            return false;
        }
        // The dialog writes checks straight into the array, so keep a copy to restore on cancel
        final boolean[] selectedSaved = selected != null ? selected.clone() : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getContext().getString(R.string.label_filter));

        List<String> items = new ArrayList<>();
        for (Category category : mItems) {
            items.add(category.getName());
        }
        builder.setMultiChoiceItems(
                items.toArray(new CharSequence[items.size()]), selected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // Checking "all" clears the other entries in the array and on screen;
                            // checking another entry clears "all".
                            if (which == 0) {
                                for (int i = 1; i < selected.length; i++) {
                                    selected[i] = false;
                                    ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                                }
                            } else {
                                selected[0] = false;
                                ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                            }
                            selected[which] = true;
                        } else {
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
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                getContext(),
                                R.layout.spinnertext,
                                new String[]{getDisplayedValue()});
                        OfferMultiSpinner.this.setAdapter(adapter);
                        if (listener != null) {
                            // The map holds only checked names; for example, names [All, A, B]
                            // with flags [false, true, false] give {A=true}.
                            listener.onItemsSelected(getMapFromArray(selected, mItems));
                        }
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Restores the snapshot, because the dialog had already written the toggles into
                // the previous array.
                selected = selectedSaved;
            }
        });

        builder.show();
        return true;
    }

    /**
     * Same summary rules as the timeline spinner: "all" wins, more than one flag gives the
     * "several" string, one flag gives that name, and none gives entry 0's name and checks it.
     */
    private String getDisplayedValue() {
        String spinnerText = "";
        int cptSelected = 0;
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
            for (int i = 1; i < selected.length; i++) {
                if (selected[i]) {
                    spinnerText = mItems.get(i).getName();
                    break;
                }
            }
        } else {
            spinnerText = mItems.get(0).getName();
            // The fallback to "all" is written back into the array.
            selected[0] = true;
        }
        return spinnerText.toUpperCase();
    }

    /**
     * Loops over mItems.size() rather than the size of categories, so callers pass mItems.
     * Unchecked entries are left out, so every value in the map is true, and duplicate names
     * collapse into one key.
     */
    private Map<String, Boolean> getMapFromArray(boolean[] array, List<Category> categories) {
        Map<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (array[i]) {
                map.put(categories.get(i).getName(), array[i]);
            }
        }
        return map;
    }

    /**
     * A name missing from the map counts as false; for example, {B=true} over [All, A, B] gives
     * [false, false, true]. An empty map gives all false, which getDisplayedValue later turns into
     * "all".
     */
    private boolean[] getArrayFromMap(Map<String, Boolean> map, List<Category> categories) {
        boolean[] array = new boolean[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            array[i] = map.containsKey(categories.get(i).getName()) ? map.get(categories.get(i).getName()) : false;
        }
        return array;
    }

    /**
     * Rebuilds only when nothing is set yet, the count differs, or the joined names differ;
     * otherwise the current selection is kept. selectedTmp is read on every path, so it must not
     * be null.
     */
    public void setItems(List<Category> itemsTmp, boolean[] selectedTmp) {
        if (selected == null || selectedTmp.length != selected.length || !listToString(itemsTmp).equals(listToString(mItems))) {
            mItems = new ArrayList<>(itemsTmp);
            selected = new boolean[selectedTmp.length];
            System.arraycopy(selectedTmp, 0, selected, 0, selectedTmp.length);

            String defaultText = getDisplayedValue();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    getContext(),
                    R.layout.spinnertext,
                    new String[]{defaultText});
            OfferMultiSpinner.this.setAdapter(adapter);
        }
    }

    /**
     * Converts the name map to flags in the order of the new list, then applies the array version.
     */
    public void setItems(List<Category> itemsTmp, Map<String, Boolean> selectedMap) {
        boolean[] selectedTmp = getArrayFromMap(selectedMap, itemsTmp);
        setItems(itemsTmp, selectedTmp);
    }

    /**
     * Joins the names with no separator, for the change check in setItems; null gives the empty
     * string.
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
     * Re-applies the current selection to the new items, matched by category name; an empty list
     * keeps the current items, since the displayed value needs a first entry.
     */
    public void updateItems(List<Category> items) {
        if(items != null && !items.isEmpty())
            setItems(items, getMapFromArray(selected, mItems));
    }

    /**
     * Null arguments are ignored.
     */
    public void updateItems(List<Category> newItems, Map<String, Boolean> selectedFilter) {
        if(newItems != null && selectedFilter != null)
            setItems(newItems, selectedFilter);
    }

    /**
     * Builds a new map on each call, so later changes to the selection are not seen through it.
     */
    public Map<String, Boolean> getSelected() {
        return getMapFromArray(selected, mItems);
    }

    public MultiSpinnerListener getListener() {
        return listener;
    }

    /**
     * May be null; confirm then only updates the label.
     */
    public void setListener(MultiSpinnerListener listener) {
        this.listener = listener;
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(Map<String, Boolean> selected);
    }
}
