/*
 * Row view for a list of info buttons. The layout's views are bound by ButterKnife, and bind
 * copies the icon, title and description from the bean and shades the rows alternately.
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
import com.pritalia.ui.bean.CenterInfoButtonBean;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class CenterInfoButtonItemView extends LinearLayout implements GenericListElementView<CenterInfoButtonBean> {

	@BindView(R.id.button_layout) LinearLayout layout;
	@BindView(R.id.icon) ImageView icon;
	@BindView(R.id.title) TextView title;
	@BindView(R.id.description) TextView description;
	
	/**
	 * Kept to read the colour resources in bind.
	 */
	private Context context;
	
	public CenterInfoButtonItemView(Context context){
		super(context);
		
		this.context = context;
		
		View view = inflate(context, R.layout.center_info_button, this);
		ButterKnife.bind(this, view);
	}
	
	@Override
	public void bind(CenterInfoButtonBean bean, int position, int selectedPosition) {
		icon.setImageDrawable(bean.getIcon());
		title.setText(bean.getTitle());
		description.setText(bean.getDescription());
		// The bean's type string becomes the content description of the row layout.
		layout.setContentDescription(bean.getType());
		// Even positions (0, 2, …) get the grey shade and odd ones the light background, so
		// neighbouring rows differ.
		if (position % 2 == 0) {
			layout.setBackgroundColor(context.getResources().getColor(R.color.SHADOW_LIGHT_GREY));
		}
		else {
			layout.setBackgroundColor(context.getResources().getColor(R.color.BACKGROUND_LIGHT));
		}
	}
}
