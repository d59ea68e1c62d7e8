/*
 * Shows the pieces of art returned by the data manager as a sorted list; each row has a header
 * image, title, artist name and an order-number badge. afterSetContentView binds the views and
 * subscribes, and both success and failure are wrapped in an EventListSmartArt and passed to
 * getArtList. getArtList builds the adapter only when the event has no error. Tapping a row logs
 * an analytics event and swaps in a SmartArtDetailsFragment whose arguments carry the piece's id.
 * The options menu hides the search action on this screen.
 */
package com.pritalia.ui.fragment.smartart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.webservice.event.EventListSmartArt;

import java.util.Collections;
import java.util.List;

import rx.Subscriber;

public class SmartArtFragment extends URContainerFragment {

    /**
     * Set by ButterKnife.bind in afterSetContentView, so it is null until the layout has been
     * built.
     */
    @BindView(R.id.smartart_list) ListView mlist;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_smartart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    protected String getAnalyticsName() {
        return "Digital_Walk/All";
    }

    @Override
    protected void afterSetContentView() {

        final View v = getMainLayout();
        ButterKnife.bind(this,v);
        setHasOptionsMenu(true);
		Utils.logEvent(this.getActivity(), "Smartart / List");

        // Each list emitted replaces the adapter and click listener. An error is wrapped in an
        // Exception with a null result, so getArtList takes no action on it. onCompleted needs no
        // work because every emission has already been handled.
        mdataManager.getSmartArts().subscribe(new Subscriber<List<PieceOfArt>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                getArtList(new EventListSmartArt(new Exception(e), null));
            }

            @Override
            public void onNext(List<PieceOfArt> pieceOfArts) {
                getArtList(new EventListSmartArt(null, pieceOfArts));
            }
        });
    }

    /**
     * An event carrying an error leaves the list as it was and shows no message. Otherwise the
     * result list is used directly, without a copy.
     */
    public void getArtList(EventListSmartArt event) {
        if (event.getError() == null) {
            final List<PieceOfArt> smartArt = event.getResult();
            // Sorts in place by PieceOfArt's natural ordering. The adapter and the click listener
            // both index this same sorted list, so a row position always maps to the piece shown
            // in that row.
            Collections.sort(smartArt);

            mlist.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return smartArt.size();
                }

                @Override
                public Object getItem(int position) {
                    // Rows are not looked up through getItem or getItemId. getView and onItemClick
                    // read smartArt by position directly, so null and 0 are enough here.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                /**
                 * For each element, shows the header image, the title, the artist and the order number
                 */
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View item = convertView;
                    // A recycled row is reused as is. Every view in it (image, title, artist,
                    // badge) is rewritten below, so nothing stale from its previous item remains.
                    if (item == null) item = getActivity().getLayoutInflater().inflate(R.layout.smartart_item, null);
					final PieceOfArt art = smartArt.get(position);
					final ImageView img;
					TextView title, artist;
					ImageView artNumber;
					item.findViewById(R.id.smartart_item_layout);

					img = (ImageView) item.findViewById(R.id.smartart_item_img);
					title = (TextView) item.findViewById(R.id.smartart_item_title);
					artist = (TextView) item.findViewById(R.id.smartart_item_artist);
					artNumber = (ImageView) item.findViewById(R.id.smartart_item_art_number);

					ImageUtils.resizeImageViewHeight(img, 640, 440);

                    // R.drawable.blank is passed as the default image for the header while the URL
                    // from getHeader is loaded.
                    ImageUtils.loadImageIntoView(getActivity(), img, art.getHeader(), R.drawable.blank);
                    Log.d(SmartArtFragment.class.getSimpleName(), art.getHeader());
					title.setText(art.getTitle());
					artist.setText(art.getArtistName());

					// The badge background is decoded anew on every getView call.
					// cutStringFromBitmap then works the order number into it as text; for
					// example, an order of 7 passes the string "7".
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.artwork_number_bg);
					bmp = ImageUtils.cutStringFromBitmap(bmp, String.valueOf(art.getOrder()));
					artNumber.setImageBitmap(bmp);

					return item;
                }

            });

            // The position indexes the sorted smartArt list. The piece's id is sent twice: as the
            // analytics parameter "Id" and as the "smartArtId" argument of the details fragment.
            mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PieceOfArt art = smartArt.get(position);
                    Bundle params = new Bundle();
                    params.putString("Id", art.getId());
                    Utils.logEvent(SmartArtFragment.this.getActivity(), "Smartart / List / Click item", params);
                    SmartArtDetailsFragment detailsFragment = new SmartArtDetailsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("smartArtId", art.getId());
                    detailsFragment.setArguments(bundle);
                    ((ContainerActivity) getActivity()).changeMainFragment(detailsFragment, true);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This assumes the inflated menu contains actionbar_search; if findItem returns null,
        // setVisible would throw.
        if (menu != null) {
            // Gestion du Searchview
            MenuItem search = menu.findItem(R.id.actionbar_search);
            search.setVisible(false);
        }
    }

}
