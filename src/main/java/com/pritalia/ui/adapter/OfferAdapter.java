/*
 * Backs a RecyclerView with one flat list that mixes Operation headers and Offer rows, where each
 * entry's type picks its view type and holder. Either setData replaces the list wholesale.
 * Bookmark taps edit the bookmarked ids kept by the DataManager and then update or remove rows in
 * place. Opening an offer pushes an OffersDetailFragment onto the ContainerActivity's fragment
 * stack. OfferSearchAdapter reuses OfferViewHolder, its bind and the static openOffer.
 */
package com.pritalia.ui.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.Operation;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * The offers list: each operation's name above its offers, or offers alone. Each offer row opens
 * the offer's detail and has a bookmark; in the favorites list, removing a bookmark removes the
 * row (and its operation once empty).
 */
public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these and onCreateViewHolder tests them; an entry is a header only
     * if it is an Operation.
     */
    public static final int ITEM_OPERATION = 0;
    public static final int ITEM_OFFER = 1;

    /**
     * Set by the inject call in the constructor.
     */
    @Inject
    DataManager mdataManager;

    private final ContainerActivity mActivity;
    /** Operation headers and offers, in display order. */
    private final List<Object> mData = new ArrayList<>();
    /**
     * Only the grouped setData sets it. It decides whether unbookmarking removes the row and what
     * is stored before opening a detail.
     */
    private boolean mIsFavorite;

    public OfferAdapter(ContainerActivity activity) {
        mActivity = activity;
        // Fills mdataManager from the activity's lazily built component.
        activity.activityComponent().inject(this);
    }

    /** Shows the offers alone. */
    public void setData(List<Offer> offers) {
        mData.clear();
        mData.addAll(offers);
        // A plain offer list is never treated as the favorites list.
        mIsFavorite = false;
        notifyDataSetChanged();
    }

    /** Shows each operation followed by its offers; isFavorite tells the favorites list. */
    public void setData(List<Operation> operations, boolean isFavorite) {
        mData.clear();
        // Flattens each operation into its header followed by its items. For example, X with two
        // offers and Y with one give [X, o1, o2, Y, o3], and an operation with no items leaves a
        // lone header.
        for (Operation operation : operations) {
            mData.add(operation);
            mData.addAll(operation.getItems());
        }
        mIsFavorite = isFavorite;
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry that is not an Operation is treated as an offer and cast to Offer when
        // bound.
        return mData.get(position) instanceof Operation ? ITEM_OPERATION : ITEM_OFFER;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_OPERATION) {
            return new OperationViewHolder(inflater.inflate(R.layout.offer_operation_header, parent, false));
        }
        return new OfferViewHolder(inflater.inflate(R.layout.offer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mData.get(position);
        // The holder type follows the view type, so the casts below match the entry at this
        // position.
        if (holder instanceof OperationViewHolder) {
            Operation operation = (Operation) item;
            ((OperationViewHolder) holder).name.setText(operation.getName());
            ImageUtils.loadImageIntoView(mActivity, ((OperationViewHolder) holder).icon, operation.getUrlIcon());
        } else {
            final OfferViewHolder offerHolder = (OfferViewHolder) holder;
            final Offer offer = (Offer) item;
            // bind hides the bookmark and sets its own row click; both are overridden just below
            // for this list.
            offerHolder.bind(mActivity, offer);
            offerHolder.bookmark.setVisibility(View.VISIBLE);
            offerHolder.bookmark.setImageResource(offer.isFavorite() ? R.drawable.ico_bookmark_full : R.drawable.ico_bookmark_empty);
            offerHolder.bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, since removals may have shifted this row
                    // since it was bound.
                    switchBookmark(offer, offerHolder.getAdapterPosition());
                }
            });
            offerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back from the detail, the offers list opens on the tab it was left on.
                    mdataManager.updateGoBackToFavorite(mIsFavorite);
                    OfferViewHolder.openOffer(mActivity, offer);
                }
            });
        }
    }

    private void switchBookmark(Offer offer, int position) {
        // The list from getBookmarkedOffersId is edited, then handed back to
        // updateBookmarkedOffersId to be stored.
        List<String> ids = mdataManager.getBookmarkedOffersId();
        if (offer.isFavorite()) {
            ids.remove(offer.getId());
        } else {
            ids.add(offer.getId());
        }
        // The flag flips after the id edit, so the branch above saw the old state.
        offer.setIsFavorite(!offer.isFavorite());
        mdataManager.updateBookmarkedOffersId(ids);

        // Rows are removed only in the favorites list after an unbookmark; otherwise the row is
        // redrawn with its new icon.
        if (mIsFavorite && !offer.isFavorite() && position != RecyclerView.NO_POSITION) {
            mData.remove(position);
            notifyItemRemoved(position);
            // An operation left without offers goes too.
            int header = position - 1;
            // After the removal, position holds the entry that followed the offer. The header goes
            // when it sits directly above and is followed by the list's end or another header. For
            // example, removing o1 at 1 from [X, o1, Y, o2] leaves [X, Y, o2], so X at index 0 is
            // removed.
            if (header >= 0 && mData.get(header) instanceof Operation
                    && (position == mData.size() || mData.get(position) instanceof Operation)) {
                mData.remove(header);
                notifyItemRemoved(header);
            }
        } else {
            notifyItemChanged(position);
        }
    }

    static class OperationViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        OperationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.offer_operation_icon);
            name = (TextView) itemView.findViewById(R.id.offer_operation_name);
        }
    }

    /** One offer: visual, store, sticker, teaser, validity and a bookmark (hidden by default). */
    static class OfferViewHolder extends RecyclerView.ViewHolder {
        final ImageView visual;
        final TextView store;
        final TextView sticker;
        final TextView teaser;
        final TextView validity;
        final ImageView bookmark;

        OfferViewHolder(View itemView) {
            super(itemView);
            visual = (ImageView) itemView.findViewById(R.id.offer_item_visual);
            store = (TextView) itemView.findViewById(R.id.offer_item_store);
            sticker = (TextView) itemView.findViewById(R.id.offer_item_sticker);
            teaser = (TextView) itemView.findViewById(R.id.offer_item_teaser);
            validity = (TextView) itemView.findViewById(R.id.offer_item_validity);
            bookmark = (ImageView) itemView.findViewById(R.id.offer_item_bookmark);
        }

        /**
         * Sets every part of the row, so a recycled holder keeps nothing from its previous offer.
         */
        void bind(final ContainerActivity activity, final Offer offer) {
            ImageUtils.loadImageIntoView(activity, visual, offer.getVisual(), R.drawable.blank);
            // Falls back to the offer's name when the store name is empty.
            store.setText(StringUtils.isNotEmpty(offer.getStoreName()) ? offer.getStoreName() : offer.getName());
            sticker.setText(offer.getSticker());
            // The teaser is rendered as HTML, and a null teaser clears the text.
            teaser.setText(offer.getTeaser() == null ? "" : Html.fromHtml(offer.getTeaser()));
            // Validity shows only when both dates exist, as two dd/MM/yyyy dates filled into
            // offers_validity.
            if (offer.getValidityFrom() != null && offer.getValidityTo() != null) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                validity.setText(activity.getString(R.string.offers_validity,
                        format.format(offer.getValidityFrom()), format.format(offer.getValidityTo())));
            } else {
                validity.setText("");
            }
            // Hidden for the search list; OfferAdapter shows it again after calling bind.
            bookmark.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOffer(activity, offer);
                }
            });
        }

        /**
         * Passes the offer id under OFFERS_ID_KEY and pushes the detail with a fade onto the
         * stack, so back returns to the list.
         */
        static void openOffer(ContainerActivity activity, Offer offer) {
            URContainerFragment fragment = new OffersDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("OFFERS_ID_KEY", offer.getId());
            fragment.setArguments(bundle);
            activity.changeMainFragment(fragment, true, true);
        }
    }
}
