/*
 * Row view for a card history list: the constructor inflates the row layout once and keeps its
 * three text views, and bind fills them from a CardHistory bean.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

import java.text.SimpleDateFormat;

public class CardHistoryView extends LinearLayout implements GenericListElementView<CardHistory> {
	private TextView _label = null;
	private TextView _price = null;
	private TextView _date = null;
	
	private CardHistory bean = null;

	public CardHistoryView(Context context) {
		super(context);
		inflate(context, R.layout.cardhistory_item, this);
		_label = (TextView) findViewById(R.id.card_history_label);
		_price = (TextView) findViewById(R.id.card_history_price);
		_date = (TextView) findViewById(R.id.card_history_date);
	}

	@Override
	public void bind(CardHistory bean, int position, int selectedPosition) {
		this.bean = bean;
		_label.setText(bean.getLabel());
		// Credit amounts get a "+ " prefix and all others "- ", followed by the formatted amount
		// with the currency label appended directly, with no space.
		_price.setText((bean.isCredit() ? "+ " : "- ") + bean.getMontantFormatted() + getContext().getString(R.string.label_currency));
		// With no date the text view is cleared, so it does not keep the date of a previously
		// bound bean, since rows are reused.
		if (bean.getDate() != null) {
			// Day, month and four-digit year, separated by slashes.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			_date.setText(sdf.format(bean.getDate()));
		} else {
			_date.setText("");
		}
	}
}
