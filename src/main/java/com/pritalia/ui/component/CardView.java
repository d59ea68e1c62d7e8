/*
 * Row view for a list of cards, tied to the CarteAccueilFragment that owns the list. bind shows
 * the number from getCardNumberEscaped, the activation, the balance and the expiry of a CardInfo,
 * and the delete icon hands the bean back to that fragment.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.fragment.cartecadeau.CarteAccueilFragment;

public class CardView extends LinearLayout implements GenericListElementView<CardInfo> {
	private TextView _cardNumber = null;
	private TextView _cardActive = null;
	private TextView _cardValidity = null;
	private TextView _cardSolde = null;
	private ImageView _delete_v = null;
	
	private CardInfo bean = null;
	private CarteAccueilFragment parentFragment = null;

	public CardView(final CarteAccueilFragment fragment, Context context) {
		super(context);
		parentFragment = fragment;
		inflate(context, R.layout.card_item, this);
		_cardNumber = (TextView) findViewById(R.id.card_number);
		_cardActive = (TextView) findViewById(R.id.card_active);
		_cardValidity = (TextView) findViewById(R.id.card_validity);
		_cardSolde = (TextView) findViewById(R.id.card_solde);
		_delete_v = (ImageView) findViewById(R.id.card_delete_iv);
		
		// The listener reads the bean field at click time, so a reused row deletes the card it
		// currently shows; before any bind, null is passed.
		_delete_v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.deleteCard(bean);
			}
		});
	}

	@Override
	public void bind(CardInfo bean, int position, int selectedPosition) {
		this.bean = bean;
		
		_cardNumber.setText(bean.getCardNumberEscaped());
		// Shows the yes or no label in upper case, depending on activation.
		_cardActive.setText(bean.isActivated() ? getContext().getString(R.string.label_yes).toUpperCase() : getContext().getString(R.string.label_no).toUpperCase());
		// The balance and the currency label are separated by a space.
		String solde = bean.getRealTimeBalanceFormatted() + " " + getContext().getString(R.string.label_currency);
		_cardSolde.setText(solde);
		_cardValidity.setText(bean.getCardExpiryDate());
	}
}
