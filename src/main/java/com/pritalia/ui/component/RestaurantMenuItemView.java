/*
 * Shows one menu entry as a row with title, description and price, filled in by bind. Tapping the
 * row opens an alert dialog that repeats those three texts.
 */
package com.pritalia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.bean.Menu;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class RestaurantMenuItemView extends RelativeLayout implements GenericListElementView<Menu> {

    @BindView(R.id.resto_menu_item_title)
    TextView title;

    @BindView(R.id.resto_menu_item_desc)
    TextView description;

    @BindView(R.id.resto_menu_item_price)
    TextView price;

    public RestaurantMenuItemView(Context context) {
        super(context);

        inflate(context, R.layout.resto_menu_item, this);
        // Bind only after inflating, because the annotated fields are looked up inside this view.
        ButterKnife.bind(this);
    }

    @Override
    public void bind(Menu item, int position, int realPosition) {
        title.setText(item.getName());
        description.setText(item.getContent());
        price.setText(item.getPrice());
    }

    @OnClick(R.id.resto_menu_item_layout)
    void itemClick() {
        // Reads the texts back from the views, so the dialog shows whatever the last bind put
        // there, with the price on its own line under the description.
        new AlertDialog.Builder(getContext()).setTitle(title.getText()).setMessage(description.getText() + "\n" + price.getText()).show();
    }
}
