/*
 * Asks the user for a loyalty card number and checks it through Datas.getCardByNumber(). A result
 * of "true" replaces this screen with CodeBarValidationFragment, passing the number along. An
 * empty entry, or any other result, shows a bad-card alert. A failed request shows a toast when
 * offline and a web service error dialog otherwise. The Spanish locale switches the input to a
 * plain text keyboard.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.Locale;

public class CodeBarFormFragment extends URFragment {
    @BindView(R.id.prehome_codebar_form_codeBar)
    EditText mcodebar;

    @Override
    protected String getAnalyticsName() {
        return "My_Account/Enter_loyalty_number";
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.bind(this, v);

        // Locale.getDefault() is the process default locale, so the keyboard choice follows the
        // device language when the view is bound.
        Locale appLocale = Locale.getDefault();
        //Spanish locale uses a plain text keyboard for the card number
        if(appLocale != null && appLocale.getLanguage() != null && appLocale.getLanguage().equals("es")){
            // Overrides whatever input type the layout gave the field.
            mcodebar.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on each resume so the title is restored when the user returns to this fragment.
        getActivity().setTitle(R.string.prehome_codebar_scanner_title);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_codebar_form;
    }

    public void showBadCodebar() {
        // Not cancelable, so only the OK button dismisses the alert.
        new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.prehome_codebar_wrong_card_error_title))
            .setMessage(getString(R.string.prehome_codebar_wrong_card_error_message))
            .setCancelable(false)
            .setPositiveButton("OK", null).show();
    }

    @OnClick(2131624938)
    void buttonClick() {
        // Final so the asynchronous callback can pass the same number to the next screen.
        final String codebar = mcodebar.getText().toString();

        if (StringUtils.isEmpty(codebar)) {
            showBadCodebar();
        } else {
            showProgress();

            Datas.getInstance().getCardByNumber(getActivity(), codebar, new DataAndErrorCallback<String>() {
                @Override
                public void dataLoaded(String data) {
                    // The reply may arrive after the fragment has been removed, when getActivity()
                    // and getString() are no longer usable, so it is ignored then.
                    if (!isAdded())
                        return;

                    hideProgress();

                    // The service answer is compared as text: only "true" advances, and every
                    // other string, including "false", shows the bad-card alert.
                    if (data.equals("true")) {

                        URFragment codeBarFragment = new CodeBarValidationFragment();
                        Bundle args = new Bundle();
                        // The next fragment reads the entered number from the "codeBar" argument.
                        args.putString("codeBar", codebar);
                        codeBarFragment.setArguments(args);
                        ((PreHomeActivity) getActivity()).changeMainFragment(codeBarFragment, true, true);
                    } else
                        showBadCodebar();
                }

                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                    // Same detached-fragment guard as in dataLoaded.
                    if (!isAdded())
                        return;

                    hideProgress();

                    // A missing connection gets a short toast; a failure while online shows the
                    // web service error dialog for the get-card-by-number call instead.
                    if (!isInternetConnected) {
                        Toast.makeText(getActivity(), getString(R.string.prehome_codebar_toast_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // Dismissing the error dialog calls the activity's getFragmentFromTop(2).
                        showWebServiceError(Const.UR_WEBSERVICE_ERROR_GET_CARD_BY_NUMBER, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((PreHomeActivity) getActivity()).getFragmentFromTop(2);
                            }
                        });
                    }
                }
            });
        }
    }
}
