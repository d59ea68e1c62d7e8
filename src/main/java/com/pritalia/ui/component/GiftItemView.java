/*
 * List row showing a product's shop name and product name from a Produit bean.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Produit;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class GiftItemView extends LinearLayout implements GenericListElementView<Produit> {
	private TextView _shopTxt = null;
	private TextView _productTxt = null;
	private boolean typeSelected = false;

	/**
	 * typeSelected is fixed here: the product text colour is changed only at construction, so the
	 * view keeps that colour for every bean it later binds.
	 */
	public GiftItemView(Context context, boolean typeSelected) {
		super(context);
		this.typeSelected = typeSelected;
		init(context);
	}
	
	private void init(Context context) {
		inflate(context, R.layout.gift_item, this);
		_shopTxt = (TextView) findViewById(R.id.gift_item_shop_txt);
		_productTxt = (TextView) findViewById(R.id.gift_item_product_txt);
		if (typeSelected) {
			_productTxt.setTextColor(0xFF0F627A);
		}
	}

	@Override
	public void bind(Produit bean, int position, int selectedPosition) {
		_shopTxt.setText(bean.getNomBoutique());
		_productTxt.setText(bean.getNomProduit());
	}
}
