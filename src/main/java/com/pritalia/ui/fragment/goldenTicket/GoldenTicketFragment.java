/*
 * Lets the user enter a golden ticket code by typing it or by scanning it with
 * GoldenTicketScannerActivity, and accepts it only if it is a 13-character code that passes the
 * EAN13CodeUtils check and the rules checkbox is ticked. A scanned code comes back through
 * onActivityResult and is written into the same input field, so both ways in go through one
 * validation path. A valid code is turned into a web view URL and opened in a WebViewFragment
 * through the hosting ContainerActivity. Tapping the rules text opens the rules document in the
 * same kind of web view.
 */
package com.pritalia.ui.fragment.goldenTicket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.EAN13CodeUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.Locale;

public class GoldenTicketFragment extends URContainerFragment
{

    /**
     * Holds either the typed or the scanned code. It is assigned after the click listeners are
     * registered, which works because the listeners read it only when a click happens.
     */
    private EditText inputGoldenTicket;

    /**
     * Must be checked before a code that has passed the format check is accepted.
     */
    private CheckBox checkBoxCGU;

    @Override
    public int getMainLayoutId()
    {
        return R.layout.fragment_goldenticket;
    }

    @Override
    protected void afterSetContentView()
    {

        Button buttonCamera = (Button) findViewById(R.id.btn_camera);
        buttonCamera.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), GoldenTicketScannerActivity.class);
                // Request code 1 is sent here, but onActivityResult does not check it.
                startActivityForResult(intent, 1);
            }
        });

        Button buttonValidate = (Button) findViewById(R.id.btn_validate);
        buttonValidate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                String goldenNumber = inputGoldenTicket.getText().toString();

                if (StringUtils.isEmpty(goldenNumber))
                {
                    Toast.makeText(v.getContext(), getActivity().getString(R.string.golden_ticket_error_empty), Toast.LENGTH_SHORT).show();
                } else
                {

                    boolean isCodeValid = false;

                    // Any length other than 13 leaves isCodeValid false without calling the
                    // helper, so "123" and a 14-digit string are rejected the same way.
                    if (goldenNumber.length() == 13)
                    {
                        // The code is rebuilt from its first 12 characters, and the input is
                        // accepted only if the rebuilt string equals it exactly. In effect the
                        // last character must match what EAN13CodeUtils.getFullCode produces for
                        // those 12.
                        String calculateCode = EAN13CodeUtils.getFullCode(goldenNumber.substring(0, goldenNumber.length() - 1));
                        if (calculateCode.equals(goldenNumber))
                        {
                            isCodeValid = true;
                        }
                    }

                    // The code error comes before the rules error, so a bad code with the box
                    // unchecked shows only the incorrect-code message.
                    if (!isCodeValid)
                    {
                        Toast.makeText(v.getContext(), getActivity().getString(R.string.golden_ticket_error_incorrect_code), Toast.LENGTH_SHORT).show();
                    } else if (!checkBoxCGU.isChecked())
                    {
                        Toast.makeText(v.getContext(), getActivity().getString(R.string.golden_ticket_error_rules), Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // The web view URL is built from the accepted number itself.
                        String urlWebView = WebserviceUrlBuilder.getInstance(getActivity()).getGoldenTicketWebViewURL(getActivity(),goldenNumber);

                        URContainerFragment fragment = new WebViewFragment();
                        Bundle args = new Bundle();
                        // "Title" and "URL" are the two argument keys every WebViewFragment launch
                        // in these screens sets.
                        args.putString("Title", getString(R.string.menu_goldenTicket));
                        args.putString("URL", urlWebView);
                        fragment.setArguments(args);

                        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
                    }
                }
            }
        });

        inputGoldenTicket = (EditText) findViewById(R.id.input_golden_ticket);

        checkBoxCGU = (CheckBox) findViewById(R.id.checkbox_golden_ticket);
        TextView textCGU = (TextView) findViewById(R.id.text_cgu);
        // The rules URL from Config is formatted into the string resource, and the result is
        // rendered as HTML.
        textCGU.setText(Html.fromHtml(getString(R.string.golden_ticket_rules_text1, Config.getInstance().getGoldenTicketCguUrl())));

        textCGU.setOnClickListener(new View.OnClickListener()
        {

            // Opens the rules in an in-app web view. The URL is the host resource string with the
            // Config path appended directly, with no separator added between them.
            @Override
            public void onClick(View v)
            {
                // Ouvre les CGU sur le google drive
                String url = getString(R.string.conf_googledocs_pdf_host) + Config.getInstance().getGoldenTicketCguUrl();

                URContainerFragment fragment = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString("Title", getString(R.string.menu_goldenTicket));
                args.putString("URL", url);
                fragment.setArguments(args);

                ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
            }
        });

        TextView labelGoldenOffre = (TextView) findViewById(R.id.label_golden_offre);
        // The offer label is formatted with the centre name and then upper-cased in the device's
        // default locale.
        labelGoldenOffre.setText(String.format(getString(R.string.golden_ticket_offre), getString(R.string.centre_name_a)).toUpperCase(Locale.getDefault()));

    }

    // Receives the code scanned by GoldenTicketScannerActivity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Neither requestCode nor resultCode is checked. The field is filled whenever the result
        // Intent carries a non-null "value" extra, and otherwise left unchanged.
        if (data != null)
        {

            String value = data.getStringExtra("value");

            if (value != null)
            {
                inputGoldenTicket.setText(value);
                // Puts the cursor after the last inserted character, so further typing appends to
                // the scanned code.
                inputGoldenTicket.setSelection(value.length());
            }
        }
    }



}
