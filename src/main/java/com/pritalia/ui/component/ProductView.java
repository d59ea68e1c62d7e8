/*
 * Builds a product tile from the Product given at construction. It inflates the product layout,
 * binds the image and text views, and fills them once from that product, which getProduct hands
 * back later.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Product;
import com.pritalia.ui.utils.ImageUtils;

public class ProductView extends LinearLayout {

    private Product product;

    @BindView(R.id.product_iv)
    ImageView image;

    @BindView(R.id.product_txt)
    TextView text;

    public ProductView(Context context, Product product) {
        super(context);
        View v = inflate(context, R.layout.product, this);
        // Binding has to follow inflate, or image and text would still be null in the lines below.
        ButterKnife.bind(this, v);
        this.product = product;
        ImageUtils.loadImageIntoView(context, image, product.getVisual(), R.drawable.menu_ico_boutiques_off);
        text.setText(product.getName());
    }

    public Product getProduct() {
        return product;
    }

}
