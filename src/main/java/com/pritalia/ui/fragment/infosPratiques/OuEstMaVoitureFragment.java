/*
 * Lets the user keep a note and a photo of where the car is parked. Both are stored in URCache
 * under two keys, so they come back the next time the screen opens. afterSetContentView starts the
 * cache, wires the save button, the reset button and three photo views, and recolors the save
 * button as the text changes. It then restores any cached photo and text. Saving stores the text,
 * locks the field, hides save and shows reset. Tapping a photo view either starts the camera or
 * toggles the large photo. reinitialiserValeurs clears the views and both cache entries.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.widget.ClearableEditText;

public class OuEstMaVoitureFragment extends URContainerFragment{

    /**
     * Request code passed when starting the camera activity.
     */
    private int PRENDRE_PHOTO_ACTION_CODE = 1;
    /**
     * Cache keys: the photo is kept with the image calls and the text with the object calls.
     */
    private String PHOTO_FILENAME = "ouEstMaVoiturePhoto";
    private String TEXT_FILENAME = "ouEstMaVoitureText";

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.information_where_is_my_car_title);
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Find my car";
    }

    @Override
    protected void afterSetContentView() {
        // Must run before any URCache read or write below.
        URCache.init(getActivity());

        // bouton d'enregistrement du texte en cache
        final Button enregistrer = (Button) findViewById(R.id.ou_est_ma_voiture_button_enregistrer);
        enregistrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enregistrerTexte(v);
            }
        });

        // bouton de remise à zéro
        Button supprimer = (Button) findViewById(R.id.ou_est_ma_voiture_button_reset);
        supprimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reinitialiserValeurs(v);
            }
        });

        // image du bouton de prise de la photo "photo raccourci"
        ImageView photoVide = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_vide);
        photoVide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gererPhoto(v);
            }
        });

        // image de la photo "photo raccourci"
        ImageView photoAvec = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_avec);
        photoAvec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gererPhoto(v);
            }
        });

        // image de la photo "photo grande"
        ImageView photoGrand = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_grand);
        photoGrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gererPhoto(v);
            }
        });

        final ClearableEditText text = (ClearableEditText) findViewById(R.id.ou_est_ma_voiture_texte);
        // A separate ClearableEditText instance serves as the TextWatcher, which
        // addTextChangedListener requires. Its onTextChanged is extended to recolor the save
        // button.
        text.addTextChangedListener(new ClearableEditText(text.getContext()) {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                // Typing one character gives length 1 and a cyan button; deleting back to 0 turns
                // it grey again.
                if (charSequence.length() > 0) {
                    enregistrer.setBackgroundResource(R.drawable.btn_cyan);
                    enregistrer.setTextColor(Color.parseColor("#FFDAE7ED"));
                } else {
                    enregistrer.setBackgroundResource(R.drawable.btn_light_grey);
                    enregistrer.setTextColor(Color.parseColor("#FF7E7E7E"));
                }
            }
        });

        // affichage des valeurs de l'historique
        Bitmap imageActuelle = URCache.getImage(PHOTO_FILENAME);
        // Restoring a cached photo swaps the empty thumbnail for the filled one.
        if (imageActuelle != null) {
            changeImagesInView(imageActuelle);
        }
        // The cast relies on enregistrerTexte having stored a String under this key.
        String texteEnCache = (String) URCache.getObject(TEXT_FILENAME);
        if (texteEnCache != null) {
            text.setText(texteEnCache);
            // Running the save path on restored text locks the field and hides save, which is the
            // same state as after a manual save.
            enregistrerTexte(null);
        }

        // Reset is offered as soon as either the photo or the text exists.
        if ((imageActuelle != null) || (texteEnCache != null)) {
            findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_ou_est_ma_voiture;
    }

    /**
     * méthode de stockage en cache de texte saisi
     *
     * @param v
     */
    public void enregistrerTexte(View v) {
        EditText text = (EditText) findViewById(R.id.ou_est_ma_voiture_texte);
        // Empty text stores nothing and leaves the buttons and the field as they are.
        if (text.length() != 0) {
            URCache.putObject(TEXT_FILENAME, text.getText()
                    .toString());
            findViewById(R.id.ou_est_ma_voiture_button_enregistrer).setVisibility(View.INVISIBLE);
            findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility(View.VISIBLE);
            ClearableEditText cetext = (ClearableEditText) findViewById(R.id.ou_est_ma_voiture_texte);
            // The field is locked and its clear icon hidden, so saved text can only change after a
            // reset.
            cetext.hideClearIcon();
            cetext.setEnabled(false);
        }
    }

    /**
     * méthode de gestion du comportement en fonction de la photo déjà prise ou non
     *
     * @param v
     */
    public void gererPhoto(View v) {
        // The visibility of the small filled photo marks whether a photo exists:
        // changeImagesInView makes it visible and reset sets it to GONE. With a photo, a tap
        // toggles the large view; without one, it starts the camera.
        if (findViewById(R.id.ou_est_ma_voiture_photo_avec).getVisibility() ==  View.VISIBLE) {
            if (findViewById(R.id.ou_est_ma_voiture_photo_grand_layout).getVisibility() ==  View.VISIBLE) {
                findViewById(R.id.ou_est_ma_voiture_photo_grand_layout).setVisibility( View.INVISIBLE);
            } else {
                findViewById(R.id.ou_est_ma_voiture_photo_grand_layout).setVisibility( View.VISIBLE);
            }
        } else {
            // A capture intent with no output location returns a small bitmap in the "data" extra,
            // which onActivityResult reads.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, PRENDRE_PHOTO_ACTION_CODE);
        }
    }

    /**
     * méthode de remise à zéro des données
     * elle vide le cache de la photo et du texte
     * elle supprime de la mémoire la photo et le texte
     * elle réactive le bouton d'enregistrement du texte
     * elle réactive la vignette de choix de photo
     *
     * @param v
     */
    public void reinitialiserValeurs(View v) {
        // Passing null clears both bitmaps but also hides the empty thumbnail and shows the filled
        // one, so the next two lines turn that visibility back.
        changeImagesInView(null);
        findViewById(R.id.ou_est_ma_voiture_photo_vide).setVisibility( View.VISIBLE);
        findViewById(R.id.ou_est_ma_voiture_photo_avec).setVisibility( View.GONE);
        final ClearableEditText text = (ClearableEditText) findViewById(R.id.ou_est_ma_voiture_texte);
        text.setText("");
        text.setEnabled(true);
        final Button enregistrer = (Button) findViewById(R.id.ou_est_ma_voiture_button_enregistrer);
        enregistrer.setVisibility(View.VISIBLE);
        enregistrer.setBackgroundResource(R.drawable.btn_light_grey);
        enregistrer.setTextColor(Color.parseColor("#FF7E7E7E"));
        // Removing both entries means the next opening of the screen starts blank.
        URCache.removeImage(PHOTO_FILENAME);
        URCache.removeObject(TEXT_FILENAME);
        findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility( View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the camera is cancelled, data can be null. The resulting exception, like any other
        // here, is caught and ignored, and the views stay unchanged.
        try {
            if (data.hasExtra("data")) {
                Bitmap mImageBitmap = (Bitmap)data.getExtras().get("data");
                changeImagesInView(mImageBitmap);
                URCache.saveImage(PHOTO_FILENAME,mImageBitmap);
                findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility( View.VISIBLE);
                // Also saves any typed text that was not yet saved, locking the field along with
                // the new photo.
                enregistrerTexte(null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null bitmap empties both image views. The visibility of the large layout is left alone.
     */
    private void changeImagesInView(Bitmap bitmap) {
        findViewById(R.id.ou_est_ma_voiture_photo_vide).setVisibility(View.GONE);
        ImageView photoAvec = ((ImageView) findViewById(R.id.ou_est_ma_voiture_photo_avec));
        photoAvec.setImageBitmap(bitmap);
        photoAvec.setVisibility( View.VISIBLE);
        // Clears the placeholder background so only the bitmap shows.
        photoAvec.setBackground(null);
        ImageView photoGrand = ((ImageView) findViewById(R.id.ou_est_ma_voiture_photo_grand));
        photoGrand.setImageBitmap(bitmap);
    }
}
