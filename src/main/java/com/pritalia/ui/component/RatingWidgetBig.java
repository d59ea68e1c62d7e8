/*
 * Lets the user pick a score from one to five by tapping large stars, and shows a given score the
 * same way. Every constructor inflates the star layout and registers this widget as the click
 * listener of all five stars. A tap goes through onClick into setNote, which stores the
 * whole-number score that getNote returns and redraws the stars.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;

public class RatingWidgetBig extends FrameLayout implements View.OnClickListener {

    public RatingWidgetBig(Context context) {
        super(context);
        init();
    }

    public RatingWidgetBig(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingWidgetBig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Holds the score as last set, truncated to an int; it is 0 until setNote is called or a star
     * is tapped.
     */
    private int _note;

    private void init() {
        View.inflate(getContext(), R.layout.film_rating_bigwidget, this);

        findViewById(R.id.star1).setOnClickListener(this);
        findViewById(R.id.star2).setOnClickListener(this);
        findViewById(R.id.star3).setOnClickListener(this);
        findViewById(R.id.star4).setOnClickListener(this);
        findViewById(R.id.star5).setOnClickListener(this);
    }

    public int getNote() {
        return _note;
    }

    public void setNote(double note) {
        // The cast drops the fraction, so 3.7 is stored as 3, while the comparisons below use the
        // unrounded value and fill three stars too. A note above 5 is stored as it is, although
        // only five stars can show.
        _note = (int) note;

        if (note >= 1) {
            ((ImageView) findViewById(R.id.star1)).setImageResource(R.drawable.etoile_pleine_big);
        } else {
            ((ImageView) findViewById(R.id.star1)).setImageResource(R.drawable.etoile_vide_big);
        }
        if (note >= 2) {
            ((ImageView) findViewById(R.id.star2)).setImageResource(R.drawable.etoile_pleine_big);
        } else {
            ((ImageView) findViewById(R.id.star2)).setImageResource(R.drawable.etoile_vide_big);
        }
        if (note >= 3) {
            ((ImageView) findViewById(R.id.star3)).setImageResource(R.drawable.etoile_pleine_big);
        } else {
            ((ImageView) findViewById(R.id.star3)).setImageResource(R.drawable.etoile_vide_big);
        }
        if (note >= 4) {
            ((ImageView) findViewById(R.id.star4)).setImageResource(R.drawable.etoile_pleine_big);
        } else {
            ((ImageView) findViewById(R.id.star4)).setImageResource(R.drawable.etoile_vide_big);
        }
        if (note >= 5) {
            ((ImageView) findViewById(R.id.star5)).setImageResource(R.drawable.etoile_pleine_big);
        } else {
            ((ImageView) findViewById(R.id.star5)).setImageResource(R.drawable.etoile_vide_big);
        }
    }

    @Override
    public void onClick(View v) {

        // Finds the tapped star by comparing the view with each star in turn. A tap on star n sets
        // note n, which fills stars one to n and empties the rest.
        if (v.equals(findViewById(R.id.star1))) {
            setNote(1);
        } else if (v.equals(findViewById(R.id.star2))) {
            setNote(2);
        } else if (v.equals(findViewById(R.id.star3))) {
            setNote(3);
        } else if (v.equals(findViewById(R.id.star4))) {
            setNote(4);
        } else if (v.equals(findViewById(R.id.star5))) {
            setNote(5);
        }
    }
}
