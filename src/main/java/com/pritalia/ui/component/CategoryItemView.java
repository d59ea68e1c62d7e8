/*
 * Row view for a category list: ButterKnife binds the two text views from the inflated layout, and
 * bind shows the category name and how many items it holds.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class CategoryItemView extends RelativeLayout implements GenericListElementView<Category> {

	@BindView(R.id.boutique_item_cat_txtTitle) TextView name;
	@BindView(R.id.boutique_item_cat_txtNbr) TextView number;


	public CategoryItemView(Context context) {
		super(context);
		View v = inflate(context, R.layout.categorie_item, this);
        ButterKnife.bind(this, v);
	}

	@Override
	public void bind(Category category, int position, int selectedPosition) {
		name.setText(category.getName());
		// The count is the size of the item list, so getItems must not return null.
		number.setText(Integer.toString(category.getItems().size()));
	}
}
