/*
 * List cell that shows one product picture. Each constructor inflates the same layout, and bind
 * turns the bean's visual name into a full URL through WebserviceUrlBuilder and has ImageUtils
 * load it into the ImageView.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.bean.Produit;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

public class GiftImgItemView extends FrameLayout implements GenericListElementView<Produit>  {
	ImageView _iv = null;

	public GiftImgItemView(Context context) {
		super(context);
		init(context);
	}
	
	public GiftImgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GiftImgItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		inflate(context, R.layout.gift_item_img_view, this);
		_iv = (ImageView) findViewById(R.id.produit_iv);
	}

	@Override
	public void bind(Produit bean, int position, int selectedPosition) {
		// Nothing else from the bean is shown, and a load request is made on each bind.
		ImageUtils.loadImageIntoView(getContext(), _iv, WebserviceUrlBuilder.getInstance(getContext()).getProduitVisuelUrl(bean.getVisuel()));
	}
}
