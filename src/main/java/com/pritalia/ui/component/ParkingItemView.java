/*
 * A list row that shows one parking's zone, through a formatted string resource, and its number of
 * available places; the constructor inflates and binds the views, and bind refills them for each
 * item.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Parking;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class ParkingItemView extends LinearLayout implements GenericListElementView<Parking> {

    @BindView(R.id.parking_zone)
    TextView zone;

    @BindView(R.id.parking_place)
    TextView places;

    public ParkingItemView(Context context) {
        super(context);
        View view = inflate(context, R.layout.parking_item, this);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(Parking parking, int position, int selectedPosition) {
        zone.setText(getContext().getString(R.string.parking_zone_with_param, parking.getZone()));
        // Converted to text because setText with an int would treat the number as a string
        // resource id.
        places.setText(Integer.toString(parking.getAvailablePlaces()));
    }
}
