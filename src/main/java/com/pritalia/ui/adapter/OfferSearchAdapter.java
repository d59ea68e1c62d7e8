/*
 * Presents search results behind an optional header row; a null header removes that row, so every
 * position maps straight to an offer. Offer rows reuse OfferAdapter's holder and bind, which
 * leaves the bookmark hidden. Results and header are set separately, and each redraws the whole
 * list.
 */
package com.pritalia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Offer;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers found by a search, below a header that tells how many there are. Each row opens the
 * offer's detail.
 */
public class OfferSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_HEADER = 0;
    private static final int ITEM_OFFER = 1;

    private final ContainerActivity mActivity;
    private final List<Offer> mOffers = new ArrayList<>();
    /**
     * Null means there is no header row.
     */
    private String mHeader;

    public OfferSearchAdapter(ContainerActivity activity) {
        mActivity = activity;
    }

    public void setData(List<Offer> offers) {
        mOffers.clear();
        mOffers.addAll(offers);
        notifyDataSetChanged();
    }

    public void setHeader(String header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    private int headerCount() {
        // The header takes either zero or one leading positions, and every position below is
        // shifted by it.
        return mHeader == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? ITEM_HEADER : ITEM_OFFER;
    }

    @Override
    public int getItemCount() {
        // For example, a header and three offers give four rows, with positions 1 to 3 mapping to
        // offers 0 to 2.
        return headerCount() + mOffers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_HEADER) {
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; the header's
            // text view is looked up again on each bind.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.offer_search_header, parent, false)) {
            };
        }
        return new OfferAdapter.OfferViewHolder(inflater.inflate(R.layout.offer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived from the position again, matching the holder created for that type.
        if (getItemViewType(position) == ITEM_HEADER) {
            ((TextView) holder.itemView.findViewById(R.id.offer_search_header_text)).setText(mHeader);
        } else {
            ((OfferAdapter.OfferViewHolder) holder).bind(mActivity, mOffers.get(position - headerCount()));
        }
    }
}
