/*
 * Renders one row of the service icon list: it inflates the row layout, keeps its Service as the
 * view tag, and switches between the service's on and off images. Selection is drawn across three
 * rows, so bind decorates a row differently when it is the selected one or sits directly above or
 * below it. One static current service is shared by all rows. The list's fragment sets it with
 * setCurrentService, and onClick replaces it after deselecting the row that held it.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.bean.Service;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class ServiceIconView extends FrameLayout implements GenericListElementView<Service>, View.OnClickListener {

    public interface BooleanTest {
        boolean test();
    }

    /**
     * Divider colour of an unselected row; resetViewSelection restores it, while selection paints
     * the divider black.
     */
    private static int _dividerColor = Color.parseColor("#888888");

    private static Service _currentSelecServ;

    public ServiceIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ServiceIconView(Context context) {
        super(context);
        init();
    }

    public ServiceIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.service_list_item, this);
    }

    /**
     * Needs bind to have run first, since the image comes from the Service stored as this view's
     * tag.
     */
    public void deselect() {
        ImageUtils.loadImageIntoView(getContext(), ((ImageView) findViewById(R.id.async)), ((Service) getTag()).getVisualOff());
        resetViewSelection();
    }

    @Override
    public void bind(Service bean, int position, int selectedPosition) {
        setTag(bean);

        // Clears any shadow or black divider left by an earlier call on this view before applying
        // this position's state. With row 3 selected, row 2 takes theOneUnderIsSelected, row 4
        // takes theOneAboveIsSelected and row 3 takes thisOneIsSelected, while every other row
        // keeps the reset state.
        resetViewSelection();
        if(position == (selectedPosition - 1)) {
            theOneUnderIsSelected();
        } else if(position == (selectedPosition + 1)) {
            theOneAboveIsSelected();
        } else if(position == selectedPosition) {
            thisOneIsSelected();
        }

        ImageUtils.loadImageIntoView(
                getContext(),
                ((ImageView) findViewById(R.id.async)),
                position == selectedPosition ? bean.getVisualOn() : bean.getVisualOff()
        );

    }

    public void resetViewSelection() {
        findViewById(R.id.topnextshadow).setVisibility(GONE);
        findViewById(R.id.bottompreviousshadow).setVisibility(GONE);
        findViewById(R.id.bottomDivider).setBackgroundColor(_dividerColor);
    }

    public void thisOneIsSelected() {
        findViewById(R.id.bottomDivider).setBackgroundColor(Color.BLACK);
    }

    public void theOneAboveIsSelected() {
        findViewById(R.id.bottompreviousshadow).setVisibility(VISIBLE);
    }

    public void theOneUnderIsSelected() {
        findViewById(R.id.topnextshadow).setVisibility(VISIBLE);
        findViewById(R.id.bottomDivider).setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        // Looks among the sibling rows for the one tagged with the previous current service and
        // deselects only the first match.
        ViewGroup vg = (ViewGroup) getParent();
        for(int i = 0; i < vg.getChildCount(); i++) {
            if(vg.getChildAt(i).getTag().equals(_currentSelecServ)) {
                ((ServiceIconView) vg.getChildAt(i)).deselect();
                break;
            }
        }

        _currentSelecServ = (Service) getTag();
        ImageUtils.loadImageIntoView(
                getContext(),
                ((ImageView) findViewById(R.id.async)),
                ((Service) v.getTag()).getVisualOn()
        );
    }

    public static void setCurrentService(Service serv) {
        _currentSelecServ = serv;
    }

}
