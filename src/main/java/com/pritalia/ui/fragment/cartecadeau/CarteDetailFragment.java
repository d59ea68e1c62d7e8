/*
 * Shows one gift card's number, expiry date and balance, and a transaction history fetched from a
 * SOAP service in date windows that step back from today. loadHistoryFirst must run first: it
 * reads the card's validity and asks for the 90 days ending now. After that request succeeds, the
 * "plus" button appears. Tapping it starts a chain in which each HistoryCallBack response is
 * appended to the list and triggers the next, older window. The calendar startDate is shared by
 * every step; it moves back with each request, and its current value ends the next window. The
 * chain stops once nbCall reaches 7 or startDate is no longer after validity.
 */
package com.pritalia.ui.fragment.cartecadeau;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CardHistoryView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CarteDetailFragment extends URContainerFragment {

    /**
     * Card passed under the "GIFTCARD" argument; when it is absent, no view is bound and nothing
     * loads.
     */
    private CardInfo card = null;

    private TextView _cardNumber = null;
    private TextView _cardValidity = null;
    private TextView _cardSolde = null;
    private ListView _lv = null;
    private Button _btnPlus = null;
    private ListBaseAdapter<CardHistoryView, CardHistory> _lvAdapter = null;

    /**
     * Counts history requests made so far; it caps the chain in HistoryCallBack at seven requests.
     */
    private int nbCall = 0;
    /**
     * Only ever set to true, so a second tap cannot start a second chain.
     */
    private boolean loadMore = false;

    private Calendar validity = null;
    /**
     * Starts at the current time and only moves backward; each window's start becomes the next
     * window's end.
     */
    private GregorianCalendar startDate = new GregorianCalendar();// startDate = sysdate

    /**
     * Backs the list adapter; the first load replaces it, and later loads append to it.
     */
    private List<CardHistory> histories = new ArrayList<>();

    @Override
    protected void afterSetContentView() {
        card = (CardInfo) getArguments().getSerializable("GIFTCARD");
        if (card != null) {

            _cardNumber = (TextView) findViewById(R.id.card_number);
            _cardValidity = (TextView) findViewById(R.id.card_validity);
            _cardSolde = (TextView) findViewById(R.id.card_solde);
            _lv = (ListView) findViewById(R.id.carte_detail_lv);
            _btnPlus = (Button) findViewById(R.id.carte_detail_plus);

            _btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button hides itself, so the extra history is requested only once per
                    // tap.
                    view.setVisibility(View.GONE);
                    if (card != null) {
                        loadHistoryMore(card.getCardNumber());
                    }
                }
            });

            _lvAdapter = new ListBaseAdapter<CardHistoryView, CardHistory>(histories) {

                @Override
                public CardHistoryView buildElementView(Context ctx) {
                    return new CardHistoryView(ctx);
                }
            };
            _lv.setAdapter(_lvAdapter);

            _cardNumber.setText(card.getCardNumberEscaped());
            _cardValidity.setText(card.getCardExpiryDate());
            _cardSolde.setText(card.getRealTimeBalanceFormatted() + " " + getString(R.string.label_currency));

            // Must come before any loadHistoryMore call, because it is what sets validity.
            loadHistoryFirst(card.getCardNumber());

            if(!card.isActivated()){
                showAlertCardBlocked();
            }
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_carte_detail;
    }

    private void loadHistoryFirst(String numero) {

        validity = card.getCardValidity();
        Date dateEnd = this.startDate.getTime();

        // When the card's validity is not before now, no history is requested, and the button
        // stays hidden.
        if (startDate.after(validity)) {
            nbCall++;
            this.startDate.add(GregorianCalendar.DAY_OF_MONTH, -90);
            Date dateStart = this.startDate.getTime();
            Datas.getInstance().loadSOAPCardHistory(getActivity(),
                    numero, dateStart,
                    dateEnd, new DataCallback<List<CardHistory>>() {
                        @Override
                        public void dataLoaded(List<CardHistory> data) {
                            if (isAdded() && data != null) {
                                histories = data;
                                reloadHistory();
                                // The "plus" button is shown only after a successful first
                                // response with non-null data.
                                _btnPlus.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    private void loadHistoryMore(String numero) {
        if (!loadMore) {
            loadMore = true;
            nbCall++;
            // The window ends where the previous one started; for example, after the first call it
            // covers days -180 to -90 from now.
            Date dateEnd = this.startDate.getTime();
            // The check is made before stepping back 90 days, so a window can start earlier than
            // validity.
            if (startDate.after(validity)) {
                this.startDate.add(GregorianCalendar.DAY_OF_MONTH, -90);
                Date dateStart = this.startDate.getTime();
                Datas.getInstance().loadSOAPCardHistory(getActivity(),
                        numero, dateStart,
                        dateEnd, new CarteDetailFragment.HistoryCallBack());
            }
        }
    }

    private void reloadHistory() {
        if (histories != null) {
            _lvAdapter.setDatas(histories);
        }
    }

    private class HistoryCallBack implements DataCallback<List<CardHistory>> {

        @Override
        public void dataLoaded(List<CardHistory> data) {
            // isAdded() stops a late response from touching a fragment that is detached.
            if (isAdded() && data != null && histories != null
                    && card != null && card.getCardNumber() != null) {
                histories.addAll(data);
                reloadHistory();

                // Trace: the first load gives nbCall 1 and the tap gives 2; responses then raise
                // it to 3, 4, 5, 6 with 90-day windows, and finally to 7 with a 5-day window; the
                // response to that seventh call stops here.
                if (nbCall < 7 && loadMore
                        && startDate.after(validity)) {
                    nbCall++;
                    // Stepping back one day first keeps the new window's end from reusing the
                    // previous window's start.
                    startDate.add(GregorianCalendar.DAY_OF_MONTH, -1);
                    Date dateEnd = startDate.getTime();
                    // si c'est le dernier appel alors on fait un appel de 5 jours
                    if (nbCall == 7) {
                        startDate.add(GregorianCalendar.DAY_OF_MONTH, -5);
                    } else {
                        startDate.add(GregorianCalendar.DAY_OF_MONTH, -90);
                    }
                    Date dateStart = startDate.getTime();
                    Datas.getInstance().loadSOAPCardHistory(getActivity(),
                            card.getCardNumber(), dateStart,
                            dateEnd, this);
                }
            }
        }
    }

    public void showAlertCardBlocked() {
        ScreenUtils.displayAlert(getActivity(),
                getString(R.string.giftcard_action_activate_your_card_label),
                getString(R.string.giftcard_action_activate_your_card_comment));
    }

}
