/*
 * Lists a cinema's films in a RecyclerView backed by a mixed list: index 0 holds the Store for the
 * cinema header, and each later index a MovieRowBean that is either a section title or a film row.
 * getItemViewType picks the type from the position and the row's getType, and onBindViewHolder
 * casts the entry to match. Tapping a film row opens MovieDetailFragment with the film and the
 * Store from index 0 as arguments. setData swaps the list without notifying, so callers refresh
 * the view themselves.
 */
package com.pritalia.ui.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.MovieRowBean;
import com.pritalia.ui.component.MovieItemView;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; ITEM_HEADER is produced only for position 0.
     */
    public static final int ITEM_HEADER = 0;
    public static final int ITEM_MOVIE = 1;
    public static final int ITEM_MOVIE_HEADER = 2;

    private ContainerActivity mActivity;
    /**
     * Index 0 must be a Store, or null to hide the header, and every later entry a MovieRowBean;
     * any other object fails the casts in getItemViewType and onBindViewHolder.
     */
    private List<Object> mData;

    public MovieAdapter(ContainerActivity activity) {
        this.mActivity = activity;
        this.mData = new ArrayList<>();
    }

    /**
     * Rows are inflated without a parent, so each gets explicit match-parent width and
     * wrap-content height; an unknown viewType returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_film_listheader, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            holder = new HeaderViewHolder(v);
        } else if (viewType == ITEM_MOVIE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.film_header, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            holder = new MovieHeaderViewHolder(v);
        } else if (viewType == ITEM_MOVIE) {
            View v = new MovieItemView(parent.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            holder = new MyMovieViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ITEM_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind((Store) mData.get(position));
        } else if (type == ITEM_MOVIE_HEADER) {
            MovieHeaderViewHolder movieHeaderViewHolder = (MovieHeaderViewHolder) holder;
            movieHeaderViewHolder.bind(((MovieRowBean) mData.get(position)).getTitle());
        } else if (type == ITEM_MOVIE) {
            MyMovieViewHolder movieViewHolder = (MyMovieViewHolder) holder;
            movieViewHolder.bind((MovieRowBean) mData.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = ITEM_HEADER;
        } else {
            // row type 0 marks a section header row
            type = ((MovieRowBean) mData.get(position)).getType() == 0 ? ITEM_MOVIE_HEADER : ITEM_MOVIE;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the caller's list itself and calls no notify method, so the caller must trigger a
     * refresh such as notifyDataSetChanged after setting it.
     */
    public void setData(List<Object> data) {
        this.mData = data;
    }

    /**
     * mView stays null if the view is not a MovieItemView; onCreateViewHolder always passes one
     * for ITEM_MOVIE.
     */
    public class MyMovieViewHolder extends RecyclerView.ViewHolder {
        MovieItemView mView;

        private MyMovieViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof MovieItemView) {
                mView = (MovieItemView) itemView;
            }
        }

        public void bind(final MovieRowBean rowBean, final int position) {
            mView.bind(rowBean, position, position);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Movie movie = rowBean.getMovie();
                    // Rows without a Movie do nothing on tap.
                    if (movie != null) {
                        URContainerFragment detailFrag = new MovieDetailFragment();
                        Bundle bundle = new Bundle();
                        // putSerializable accepts only Serializable values, so Movie and Store
                        // both have to implement it for these two arguments.
                        bundle.putSerializable("MOVIE_KEY", movie);
                        // The Store is read from index 0 at click time, so it reflects whatever
                        // list is current then.
                        bundle.putSerializable("CINEMA", (Store) mData.get(0));
                        detailFrag.setArguments(bundle);
                        mActivity.changeMainFragment(detailFrag, true, true);
                    }
                }
            });
        }
    }

    /**
     * Section title row, bound with the text from MovieRowBean.getTitle.
     */
    public class MovieHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public MovieHeaderViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.header);
        }

        public void bind(String text) {
            textView.setText(text);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        View myView;
        ImageView cinemaLogo;
        TextView cinemaLocation;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            myView = itemView;
            cinemaLogo = (ImageView) itemView.findViewById(R.id.LogoImageView);
            cinemaLocation = (TextView) itemView.findViewById(R.id.zoneTextView);
        }

        /**
         * A null Store hides the whole header row.
         */
        public void bind(Store cinema) {
            if (cinema == null) {
                myView.setVisibility(View.GONE);
            } else {
                myView.setVisibility(View.VISIBLE);
                // The area line is shown only when StringUtils.isNotEmpty accepts it, and hidden
                // otherwise so a recycled header drops old text.
                if (StringUtils.isNotEmpty(cinema.getAreaLevel())) {
                    cinemaLocation.setText(cinema.getAreaLevel());
                    cinemaLocation.setVisibility(View.VISIBLE);
                } else {
                    cinemaLocation.setVisibility(View.GONE);
                }
                // The first visual takes priority over the logo; with neither, nothing is loaded
                // and cinemaLogo keeps its previous image.
                if (cinema.getVisuals() != null && !cinema.getVisuals().isEmpty()) {
                    ImageUtils.loadImageIntoView(myView.getContext(), cinemaLogo, cinema.getVisuals().get(0));
                } else if (!TextUtils.isEmpty(cinema.getLogo())){
                    ImageUtils.loadImageIntoView(myView.getContext(), cinemaLogo, cinema.getLogo());
                }
            }
        }
    }
}
