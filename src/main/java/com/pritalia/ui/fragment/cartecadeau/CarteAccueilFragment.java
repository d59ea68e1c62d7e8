/*
 * Home screen for gift cards: buying new cards and keeping a list of saved ones. Buying takes a
 * quantity from 1 to 20 and an amount from 15 to 150, and opens CarteWebViewFragment with both as
 * string arguments. Saved card numbers are a set stored in URCache under "GIFTCARDS". On first
 * view creation each stored number is fetched through loadSOAPCardInfo, and the results fill the
 * list. A new 16-digit number is fetched the same way and saved only if data comes back. Deleting
 * asks for confirmation, then updates the set, the list and the cache.
 */
package com.pritalia.ui.fragment.cartecadeau;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CardView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class CarteAccueilFragment extends URContainerFragment {

	private ListView _lv = null;
	private ListBaseAdapter<CardView, CardInfo> _lvAdapter = null;
	private Spinner _spinner = null;
	private EditText _editMontant = null;
	private EditText _editNumero = null;
	/**
	 * The rows shown by _lvAdapter; filled only from asynchronous card lookups.
	 */
	private List<CardInfo> cartes = new ArrayList<>();

	/**
	 * Stays null until the first afterSetContentView, so the cache is read once per fragment
	 * instance even if the view is rebuilt.
	 */
	private Set<String> cardsNumbers = null;

	private LinearLayout _llAddCarte = null;
	private FrameLayout _flBtnAdd = null;
	private ImageView carteBackground;

	@Override
	protected String getAnalyticsName() {
		return "Gift_Card/Home";
	}

	@Override
	protected String getAnalyticsActivityName() {
		return "Gift Card";
	}
	@Override
	protected void afterSetContentView() {

		// Gestion des cartes cadeaux enregistrées
		_lv = (ListView) findViewById(R.id.carte_accueil_lv);

		// Choix du nombre de cartes cadeaux à créer
		_spinner = (Spinner) findViewById(R.id.carte_accueil_sp);
		// Offers the quantities 1 through 20, 20 entries in all.
		NumericAdapter myAdapter = new NumericAdapter(1, 20);
		_spinner.setAdapter(myAdapter);
		_editMontant = (EditText) findViewById(R.id.carte_accueil_montant_edt);
        carteBackground = (ImageView) findViewById(R.id.carte_accueil_background);

		((Button) (findViewById(R.id.carte_accueil_offre_btn))).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty check is needed because isDigitsOnly is true for empty text; both
				// failures reset the field to "15" and show the same toast.
				if (TextUtils.isEmpty(_editMontant.getText()) || !TextUtils.isDigitsOnly(_editMontant.getText())) {
					_editMontant.setText("15");
                    Toast.makeText(getActivity(), R.string.giftcard_make_a_gift_error_amount_incorrect, Toast.LENGTH_SHORT).show();;
					return;
				}

				// Chaque Carte Cadeau doit avoir un montant compris entre 15 et 150.
				int valeur;
				try {
					valeur = Integer.parseInt(_editMontant.getText().toString());
				} catch (NumberFormatException e) {
					valeur = 0;
				}
				// A digits-only entry too long for an int counts as out of range.
				if ((valeur < 15) || (150 < valeur)) {
					_editMontant.setText("15");
                    Toast.makeText(getActivity(), R.string.giftcard_make_a_gift_error_amount_incorrect, Toast.LENGTH_SHORT).show();;
					return;
				}

				// getActivity can be null if the fragment was detached before the click.
				if (getActivity() != null) {
					URContainerFragment f = new CarteWebViewFragment();
					Bundle args = new Bundle();
					// getSelectedItem returns the adapter's Integer, e.g. position 2 gives "3".
					args.putString("QUANTITY_KEY", String.valueOf(_spinner.getSelectedItem()));
					args.putString("PRICE_KEY", String.valueOf(valeur));
					f.setArguments(args);
					((ContainerActivity)getActivity()).changeMainFragment(f, true);
				}
			}
		});

		// Section d'ajout d'une carte cadeau
		_llAddCarte = (LinearLayout) findViewById(R.id.carte_box_add);
		_flBtnAdd = (FrameLayout) findViewById(R.id.carte_btn_add_fl);

        ((Button) findViewById(R.id.carte_btn_add)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reveals the entry form and hides the button that opened it.
                _llAddCarte.setVisibility(View.VISIBLE);
                _flBtnAdd.setVisibility(View.GONE);
            }
        });

		_editNumero = (EditText) findViewById(R.id.carte_accueil_numero_edt);
		_editNumero.addTextChangedListener (new CarteTextWatcher());


		((Button) findViewById(R.id.carte_accueil_add_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validation de la saisie de l'identifiant
				if (TextUtils.isEmpty(_editNumero.getText()) || !TextUtils.isDigitsOnly(_editNumero.getText().toString().replaceAll("-", ""))) {
					return;
				}

				String numero = _editNumero.getText().toString().replaceAll("-", "");

				// Un numéro de carte comporte exactement 16 chiffres
				if (numero.length() != 16) {
					// A wrong length is rejected silently, with no toast.
					return;
				}

                // Vérification si la carte n'a pas déjà été enregistrée
                if (cardsNumbers.contains(numero)) {
                    Toast.makeText(getActivity(), R.string.giftcard_error_cardnumber_exists_message, Toast.LENGTH_SHORT).show();;
                    return;
                }

				addCarte(numero);
			}
		});

		// Each row is a CardView that receives this fragment.
		_lvAdapter = new ListBaseAdapter<CardView, CardInfo>(cartes) {

			@Override
			public CardView buildElementView(Context ctx) {
				return new CardView(CarteAccueilFragment.this, ctx);
			}
		};

		_lv.setAdapter(_lvAdapter);

		// Skipped when the view is rebuilt, so cartes and cardsNumbers from the earlier build are
		// kept.
		if (cardsNumbers == null) {
			cardsNumbers = (Set<String>) URCache.getObject("GIFTCARDS");
			if (cardsNumbers == null) {
				cardsNumbers = new HashSet<>();
			}
			// The list starts empty and grows as each lookup below answers.
			cartes = new ArrayList<>();
			for(String carte:cardsNumbers) {
				// newCard is false because these numbers are already in the cached set.
				loadCarte(carte, false);
			}
		}

        // With saved cards, the entry form is collapsed behind the add button and the background
        // is hidden.
        if (cardsNumbers.size() > 0) {
            _llAddCarte.setVisibility(View.GONE);
            _flBtnAdd.setVisibility(View.VISIBLE);
            carteBackground.setVisibility(View.INVISIBLE);
        }

        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardInfo card = (com.pritalia.datas.bean.CardInfo) _lv.getItemAtPosition(position);
				if (card != null) {
					URContainerFragment f = new CarteDetailFragment();
					Bundle args = new Bundle();
					args.putSerializable("GIFTCARD", card);
					f.setArguments(args);
					((ContainerActivity)getActivity()).changeMainFragment(f, true);
				}
			}
		});
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_carte;
	}

	private void addCarte(String numero) {
		((ContainerActivity)getActivity()).hideSoftKeyboard();
        _llAddCarte.setVisibility(View.GONE);
        _flBtnAdd.setVisibility(View.VISIBLE);
        carteBackground.setVisibility(View.INVISIBLE);
		loadCarte(numero, true);
	}

	private void loadCarte(final String numero, final boolean newCard) {

		Datas.getInstance().loadSOAPCardInfo(getActivity(), numero, new DataCallback<CardInfo>() {
			@Override
			public void dataLoaded(CardInfo data) {
				// The callback may arrive after the fragment is detached, and the views must not
				// be touched then.
				if (isAdded()) {
					// A null result leaves the number out of cardsNumbers, so a failed lookup is
					// never saved.
					if (data != null) {
						cartes.add(data);
						cardsNumbers.add(numero);
						_lvAdapter.setDatas(cartes);
						if (newCard) {
							// Only a new card changes the stored set; reloading cached numbers
							// re-adds entries the set already holds.
							URCache.putObject("GIFTCARDS", cardsNumbers);
						}
					}
				}
			}
		});
	}

	/**
	 * Shows a confirmation dialog, and only its positive button deletes; there is no listener for
	 * the other choice.
	 */
	public void deleteCard(final CardInfo bean) {

		ScreenUtils.displayConfirm(getActivity(),
				getString(R.string.giftcard_delete_title),
				getString(R.string.giftcard_delete_message),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The card is removed both by number from the set and as an object from
						// the list, and the set is then saved to the cache.
						cardsNumbers.remove(bean.getCardNumber());
						cartes.remove(bean);
						URCache.putObject("GIFTCARDS", cardsNumbers);
						_lvAdapter.setDatas(cartes);
						// Once the last card is gone, the entry form and background are shown
						// again.
						if (cardsNumbers.size() == 0) {
							_llAddCarte.setVisibility(View.VISIBLE);
							_flBtnAdd.setVisibility(View.GONE);
                            carteBackground.setVisibility(View.VISIBLE);
						}
					}
				}, null);
	};


	/**
	 * Adapter for spinner
	 */
	private class NumericAdapter extends BaseAdapter {

		// Bornes des valeurs proposées
		private int minValue;
		private int maxValue;

		public NumericAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getCount() {
			// Inclusive range: bounds 1 and 20 give 20 items.
			return maxValue - minValue + 1;
		}

		@Override
		public Integer getItem(int position) {
			return minValue + position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			// A recycled view already carries its styling, so only its text is updated.
			if (convertView != null) {
				txtView = (TextView) convertView;
			} else {
				txtView = new TextView(parent.getContext());
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
				txtView.setBackgroundColor(Color.WHITE);
			}
			txtView.setText(String.valueOf(getItem(position)));

			return txtView;
		}

	}

	private class CarteTextWatcher implements TextWatcher {
		//Compile a pattern matcher.
		final Pattern CODE_PATTERN = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");
		/**
		 * setText below triggers afterTextChanged again, and this flag stops that nested call from
		 * reformatting.
		 */
		boolean formatting = false;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int selStart = _editNumero.getSelectionStart();

			if (!formatting) {
				formatting = true;
				//If what has been entered does not match the pattern...
				if (s.length() > 0 && !CODE_PATTERN.matcher(s).matches()) {
					String input = s.toString();
					String numbersOnly = keepNumbersOnly(input);
					String str = formatNumbersAsCode(numbersOnly);
					if (numbersOnly.length() % 4 == 0) {
						str += "-";
					}
					// 19 characters is 16 digits plus three dashes.
					if (str.length() > 19) {
						str = str.substring(0, 19);
					}
					_editNumero.setText(str);
					// Moves the cursor to the end, since setText replaced the whole text.
					_editNumero.setSelection(str.length());
				}
				formatting = false;
			}
		}

		private String keepNumbersOnly(CharSequence s) {
			return s.toString().replaceAll("[^0-9]","");
		}

		/**
		 * Inserts a dash after each fourth digit, e.g. "123456" gives "1234-56" and "12345678"
		 * gives "1234-5678-".
		 */
		private String formatNumbersAsCode(CharSequence s) {
			int groupDigits = 0;
			String tmp = "";
			for (int i = 0; i < s.length(); ++i) {
				tmp += s.charAt(i);
				++groupDigits;
				if (groupDigits == 4) {
					tmp += "-";
					groupDigits = 0;
				}
			}
			return tmp;
		}
	}
}
