/*
 * Builds one pager page for a single Cible, filling four horizontal scroll rows with product
 * images. Row n holds the products that getStylingProduitsByCibleAndPosition returns for position
 * n. The data and the Cible are passed in the constructor and also stored in the arguments.
 * onCreate reads them back, so a page re-created through the empty constructor gets the same
 * content. The show-wishlist button forwards to the parent StylingFragment.
 */
package com.pritalia.ui.fragment.styling;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritalia.R;
import com.pritalia.datas.bean.Cible;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.bean.StylingProduit;
import com.pritalia.helper.Logger;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class StylingPageFragment extends PagerFragment  {
	private static final Logger logger = Logger.getLogger(StylingPageFragment.class);

	StylingDatas _datas;
	/**
	 * Set only by the three-argument constructor and not restored from the arguments, so it is
	 * null on a re-created page.
	 */
	Context _context;

	Cible _cible;
	HorizontalScrollView  _hscrollview1;
    HorizontalScrollView  _hscrollview2;

    HorizontalScrollView _hscrollview3;
    HorizontalScrollView _hscrollview4;
    List<HorizontalScrollView> scrollViewList;



	/**
	 * The system re-creates the fragment with this constructor (after a rotation or a process
	 * restore); onCreate then reads the data and the Cible from the arguments.
	 */
	public StylingPageFragment() {
	}

	/**
	 * The data and the Cible are kept in the arguments too, so that a re-created fragment has them.
	 */
	public StylingPageFragment(Context context, StylingDatas datas, Cible c) {
		this._context = context;
		this._cible = c;
		this._datas = datas;
		Bundle args = new Bundle();
		// putSerializable requires StylingDatas and Cible to be Serializable. The whole data
		// object is copied into every page's arguments.
		args.putSerializable("DATAS", datas);
		args.putSerializable("CIBLE", c);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the fields set by the constructor with the argument copies. This works for
		// both constructors because the system restores the arguments bundle when it re-creates
		// the page.
		_datas = (StylingDatas) getArguments().getSerializable("DATAS");
		_cible = (Cible) getArguments().getSerializable("CIBLE");
	}

	//
	// PagerFragment
	//

	@Override
	public String getPagerTitle(Context context) { return _cible.getLibelle(); }

	@Override
	public String getTitle(Context ctx) {
		// When the Cible label is empty, the title falls back to the parent class's title.
		return StringUtils.isNotEmpty(_cible.getLibelle())?_cible.getLibelle():super.getTitle(ctx);
	}

	//
	// URBaseFragment
	//

	@Override
	protected void afterSetContentView() {

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { share(); } });
		findViewById(R.id.btn_show_wishlist).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { showWishlist(); } });
		findViewById(R.id.btn_add_wishlist).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { addToWishList(); } });

		_hscrollview1 = (HorizontalScrollView)findViewById(R.id.hscrollView1);
		_hscrollview2 = (HorizontalScrollView)findViewById(R.id.hscrollView2);
		_hscrollview3 = (HorizontalScrollView)findViewById(R.id.hscrollView3);
		_hscrollview4 = (HorizontalScrollView)findViewById(R.id.hscrollView4);
        // The order of this list defines positions 1 to 4: the first scroll view gets position 1,
        // and so on.
        scrollViewList = new ArrayList<HorizontalScrollView>(4);
		scrollViewList.add(_hscrollview1);
		scrollViewList.add(_hscrollview2);
        scrollViewList.add(_hscrollview3);
        scrollViewList.add(_hscrollview4);

		int position = 1;
		for (HorizontalScrollView scrollView : scrollViewList) {
    		List<StylingProduit> produitsForCibleAndPosition = _datas.getStylingProduitsByCibleAndPosition(_cible, position);
    		logger.d("Remplissage de la scroll pour la cible '" + _cible.getLibelle() + "' et de position '" + position + "' : " + produitsForCibleAndPosition.size() + " produits correspondants");
    		for (StylingProduit produit : produitsForCibleAndPosition) {
    			String urlImage = WebserviceUrlBuilder.getInstance(this.getActivity()).getStylingVisuelUrl(produit.getVisuel());
                // The item layout is inflated only to get a configured ImageView. It is removed
                // from its inflated parent because a view that already has a parent cannot be
                // added to the scroll row.
                ViewGroup imageParent = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_styling_hscroll_item, null);
                ImageView couponAsyncImageView = (ImageView)imageParent.findViewById(R.id.produitAsyncImageView);
                imageParent.removeView(couponAsyncImageView);

                int defaultImage;
                // Each row has its own placeholder image. The default branch is never reached,
                // because the loop only produces positions 1 to 4.
                switch (position) {
                    case 1 : defaultImage = R.drawable.styling_default_1; break;
                    case 2 : defaultImage = R.drawable.styling_default_2; break;
                    case 3 : defaultImage = R.drawable.styling_default_3; break;
                    case 4 : defaultImage = R.drawable.styling_default_4; break;
                    default: defaultImage = R.drawable.styling_default_1; break;
                }

				ImageUtils.loadImageIntoView(this.getActivity(), couponAsyncImageView, urlImage, defaultImage);

				// Products are appended to the scroll view's single child container, not to the
				// scroll view itself.
				ViewGroup scrollSubView = (ViewGroup) scrollView.getChildAt(0);

				// The cast succeeds only if the image's layout params are
				// LinearLayout.LayoutParams, as given by its inflated parent.
				logger.d("weight="+((LinearLayout.LayoutParams)couponAsyncImageView.getLayoutParams()).weight+" / width="+couponAsyncImageView.getLayoutParams().width+" / parent width="+scrollSubView.getLayoutParams().width);

				DisplayMetrics display= new DisplayMetrics();
				this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
				// Converts 17 dp to pixels using densityDpi/160. For example, at 480 dpi the scale
				// is 3, giving 51 px; on a 1080 px wide screen each image is then 540 - 51 = 489
				// px wide.
				int requiredMargin = (int)(17*((float)display.densityDpi/(float)160));
		        couponAsyncImageView.getLayoutParams().width = (display.widthPixels/2) - requiredMargin;

				scrollSubView.addView(couponAsyncImageView);
    		}

			position++;
    	}
	}

	//
	// Actions des boutons
	//

	private void share() {
	}

	/**
	 * Assumes the parent fragment is a StylingFragment; any other parent throws a
	 * ClassCastException.
	 */
	private void showWishlist() {
		((StylingFragment) this.getParentFragment()).showWishlist();
	}

	private void addToWishList() {
	}

	//
	// URBaseFragment
	//

	@Override
	public int getMainLayoutId() { return R.layout.fragment_styling_page; }

}
