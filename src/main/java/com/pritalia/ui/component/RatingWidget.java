/*
 * Shows a score as five stars, each either full or empty. Every constructor inflates the same star
 * layout, and setNote then compares the score with each star's rank to pick that star's image.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;

public class RatingWidget extends FrameLayout {

    public RatingWidget(Context context) {
        super(context);
        init();
    }

    public RatingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor ends up here, so star1 to star5 exist before setNote can run.
     */
    private void init() {
        View.inflate(getContext(), R.layout.film_rating_widget, this);
    }

    /**
     * Star n is full when note is at least n, so fractions never show: 3.7 fills stars one to
     * three and leaves four and five empty. Any note below 1, including zero or a negative value,
     * empties all five stars. Any note of 5 or more fills them all.
     */
    public void setNote(double note) {

        if (note >= 1) {
            ((ImageView) findViewById(R.id.star1)).setImageResource(R.drawable.etoile_pleine);
        } else {
            ((ImageView) findViewById(R.id.star1)).setImageResource(R.drawable.etoile_vide);
        }
        if (note >= 2) {
            ((ImageView) findViewById(R.id.star2)).setImageResource(R.drawable.etoile_pleine);
        } else {
            ((ImageView) findViewById(R.id.star2)).setImageResource(R.drawable.etoile_vide);
        }
        if (note >= 3) {
            ((ImageView) findViewById(R.id.star3)).setImageResource(R.drawable.etoile_pleine);
        } else {
            ((ImageView) findViewById(R.id.star3)).setImageResource(R.drawable.etoile_vide);
        }
        if (note >= 4) {
            ((ImageView) findViewById(R.id.star4)).setImageResource(R.drawable.etoile_pleine);
        } else {
            ((ImageView) findViewById(R.id.star4)).setImageResource(R.drawable.etoile_vide);
        }
        if (note >= 5) {
            ((ImageView) findViewById(R.id.star5)).setImageResource(R.drawable.etoile_pleine);
        } else {
            ((ImageView) findViewById(R.id.star5)).setImageResource(R.drawable.etoile_vide);
        }
    }
}
