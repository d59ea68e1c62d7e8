/*
 * Runs the sign-up form: binds the registration views, pre-fills them from the host FormActivity's
 * current user, shows optional sections according to the centre Config, and turns the entries into
 * a User handed back to the activity. All validation goes through getFieldError. hasError,
 * displayFieldError, verifForm and setCreateAccountButtonState are built on it, so the create
 * button is enabled only while both consent toggles are checked and every checked field passes.
 * Email sign-ups first ask Gigya whether the address is free before FormActivity continues with
 * checkSpecificLegalClause. Social sign-ups skip that call and the password rules. The
 * company-list subscription starts in afterSetContentView and is cancelled in onDestroyView.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;

public class FormFragment extends URFragment implements View.OnFocusChangeListener, TextWatcher {

    private static final Logger LOGGER = Logger.getLogger(FormFragment.class);

    @BindView(R.id.prehome_form_lastname)
    EditText mnom;
    @BindView(R.id.prehome_form_firstname)
    EditText mprenom;
    @BindView(R.id.prehome_form_sexe)
    RadioGroup msexe;
    @BindView(R.id.prehome_form_birthday)
    EditText mdate;
    @BindView(R.id.prehome_form_postcode)
    EditText mzipcode;
    @BindView(R.id.prehome_form_email)
    EditText memail;
    @BindView(R.id.prehome_form_phone)
    EditText mtel;
    @BindView(R.id.prehome_form_password)
    EditText mpass;
    @BindView(R.id.prehome_form_password2)
    EditText mpass2;
    @BindView(R.id.prehome_form_img)
    ImageView mbackground;
    @BindView(R.id.prehome_form_img_button)
    ImageView mimage;
    @BindView(R.id.prehome_form_img_placeholder)
    ImageView mplaceholder;
    @BindView(R.id.prehome_form_img_camera)
    ImageView mcamera;
    @BindView(R.id.prehome_form_button)
    Button mButtonCreateAccount;
    @BindView(R.id.prehome_form_city)
    EditText mcity;
    @BindView(R.id.prehome_form_street)
    EditText mstreet;
    @BindView(R.id.prehome_form_address)
    LinearLayout madress;
    @BindView(R.id.prehome_form_car_plate)
    EditText mcarPlate;
    @BindView(R.id.prehome_form_car_plate_layout)
    LinearLayout mcarPlateLayout;
    @BindView(R.id.prehome_form_pseudo)
    EditText mpseudo;
    @BindView(R.id.prehome_form_scroll)
    ScrollView mscroll;
    @BindView(R.id.form_picture_header)
    RelativeLayout mpicheader;
    @BindView(R.id.form_social_header)
    TextView msocialheader;
    @BindView(R.id.form_id_layout)
    LinearLayout midlayout;
    @BindView(R.id.toggle_vip)
    CompoundButton mvip;
    @BindView(R.id.prehome_form_workers_layout)
    LinearLayout mworkers;
    @BindView(R.id.prehome_form_workers_company_layout)
    LinearLayout mcompanyLayout;
    @BindView(R.id.prehome_form_company)
    AutoCompleteTextView mcompany;
    @BindView(R.id.toggle_accept)
    CompoundButton mAccept;
    @BindView(R.id.prehome_form_vip_label)
    TextView mVIPLabel;
    @BindView(R.id.accept_cgu)
    CompoundButton mAcceptCgu;
    @BindView(R.id.cgu_link)
    TextView mCguText;
    @BindView(R.id.accept_confidentiality)
    CompoundButton mAcceptConfidentiality;
    @BindView(R.id.confidentiality_link)
    TextView mConfidentialityText;

    @BindView(R.id.prehome_form_lastname_layout)
    TextInputLayout nomLayout;
    @BindView(R.id.prehome_form_firstname_layout)
    TextInputLayout prenomLayout;
    @BindView(R.id.prehome_form_birthday_layout)
    TextInputLayout dateLayout;
    @BindView(R.id.prehome_form_email_layout)
    TextInputLayout emailLayout;
    @BindView(R.id.prehome_form_phone_layout)
    TextInputLayout phoneLayout;
    @BindView(R.id.prehome_form_password_layout)
    TextInputLayout passwordLayout;
    @BindView(R.id.prehome_form_password2_layout)
    TextInputLayout password2Layout;
    @BindView(R.id.prehome_form_pseudo_layout)
    TextInputLayout pseudoLayout;
    @BindView(R.id.prehome_form_postcode_layout)
    TextInputLayout zipCodeLayout;
    @BindView(R.id.prehome_form_company_error)
    TextView companyError;
    @BindView(R.id.prehome_form_company_error_underline)
    View companyErrorLine;

    /**
     * These three flags are copied from Config in afterSetContentView. They decide both which
     * optional views are shown and which values buttonClick copies into the User.
     */
    private boolean hasAddressField;
    private boolean hasCarPlateField;
    private boolean hasVIPField;
    /**
     * Set once from FormActivity. When true, getFieldError returns no password errors, and
     * buttonClick skips the email-availability call.
     */
    private boolean isFromSocialNetwork;
    /**
     * Stays "email" unless GigyaManager reports a non-empty provider. It feeds the analytics name
     * and picks the social colour scheme.
     */
    private String origin = "email";
    /**
     * pictureUrl and gigyaId are filled only for social sign-ups. buttonClick forwards them even
     * when they are still null.
     */
    private String pictureUrl;
    private String gigyaId;
    private Config mconfig;
    /**
     * Stays null until the company list arrives. buttonClick treats null as "company not in the
     * list".
     */
    private List<String> companiesName;
    private GigyaManager gigyaManager;
    /**
     * Kept so onDestroyView can stop the company request once the bound views are gone.
     */
    private Subscription companiesSubscription;

    @Override
    protected String getAnalyticsName() {
        // Appends origin to the screen path, so email and social sign-ups are reported under
        // different names.
        return GAUtils.getAnalyticsNameWithParams("My_Account/Sign_Up/Form",origin);
    }

    /**
     * Builds the form once the layout is inflated. The host activity must be a FormActivity,
     * because it is cast to one several times.
     */
    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        // Binding has to come first: every @BindView field used below is null until this call.
        ButterKnife.bind(this, v);

        isFromSocialNetwork = ((FormActivity) getActivity()).isFromSocialNetwork();
        User tempCustomer = ((FormActivity) getActivity()).getCurrentUser();
        mconfig = Centre.getInstance().getConfig();
        gigyaManager = GigyaManager.getInstance(getActivity());

        // Only a non-empty provider replaces the default, so origin is never null when compared
        // below.
        if (StringUtils.isNotEmpty(gigyaManager.getProvider())) {
            origin = gigyaManager.getProvider();
        }

        // Resets the password fields to the default typeface so they render in the same font as
        // the other fields.
        mpass.setTypeface(Typeface.DEFAULT);
        mpass2.setTypeface(Typeface.DEFAULT);

        // The " *" marks mandatory fields. Phone, city, street and car plate get none, matching
        // getFieldError, which never rejects an empty phone and does not check the other three.
        // Company is starred but is only required when the VIP toggle is on.
        mnom.setHint(mnom.getHint() + " *");
        mprenom.setHint(mprenom.getHint() + " *");
        mdate.setHint(mdate.getHint() + " *");
        memail.setHint(memail.getHint() + " *");
        mzipcode.setHint(mzipcode.getHint() + " *");
        mpseudo.setHint(mpseudo.getHint() + " *");
        mpass.setHint(mpass.getHint() + " *");
        mpass2.setHint(mpass2.getHint() + " *");
        mcompany.setHint(mcompany.getHint() + " *");
        // The link labels are wrapped in HTML underline tags and also starred, since both consents
        // are needed to enable the button.
        mCguText.setText(Html.fromHtml("<u>" + mCguText.getText() + "</u> *"));
        mConfidentialityText.setText(Html.fromHtml("<u>" + mConfidentialityText.getText() + "</u> *"));

        // Each validated field gets the focus listener, and all but the date get the text watcher.
        // The date changes only through the picker, whose dismiss listener refreshes the button
        // state instead. City, street and car plate get neither listener, so they never affect the
        // button.
        mnom.setOnFocusChangeListener(this);
        mnom.addTextChangedListener(this);
        mprenom.setOnFocusChangeListener(this);
        mprenom.addTextChangedListener(this);
        mdate.setOnFocusChangeListener(this);
        memail.setOnFocusChangeListener(this);
        memail.addTextChangedListener(this);
        mzipcode.setOnFocusChangeListener(this);
        mzipcode.addTextChangedListener(this);
        mtel.setOnFocusChangeListener(this);
        mtel.addTextChangedListener(this);
        mpseudo.setOnFocusChangeListener(this);
        mpseudo.addTextChangedListener(this);
        mpass.setOnFocusChangeListener(this);
        mpass.addTextChangedListener(this);
        mpass2.setOnFocusChangeListener(this);
        mpass2.addTextChangedListener(this);
        mcompany.setOnFocusChangeListener(this);
        mcompany.addTextChangedListener(this);

        // Pre-fill happens only when the activity already holds a user. Gender is checked only for
        // exactly "f" or "m". Any other value leaves the radio group as it was.
        if (tempCustomer != null) {
            mpseudo.setText(tempCustomer.getNickname());
            if (tempCustomer.getGender() != null) {
                if (tempCustomer.getGender().equals("f")) {
                    msexe.check(R.id.prehome_form_sexe_female);
                } else if (tempCustomer.getGender().equals("m")) {
                    msexe.check(R.id.prehome_form_sexe_male);
                }
            }
            mnom.setText(tempCustomer.getLastName());
            mprenom.setText(tempCustomer.getFirstName());
            memail.setText(tempCustomer.getEmail());
            // An empty birth date is not copied, so showDatePicker still opens on its default of
            // twenty years back.
            if (StringUtils.isNotEmpty(tempCustomer.getBirthDate())) {
                mdate.setText(tempCustomer.getBirthDate());
            }

            // If user comes from social network
            if (isFromSocialNetwork) {
                // For social sign-ups the photo header and the id section are hidden. The id and
                // picture URL are kept for buttonClick.
                gigyaId = tempCustomer.getGigyaId();
                if (tempCustomer.getOriginalPicture() != null) {
                    pictureUrl = tempCustomer.getOriginalPicture().getUrl();
                }

                mpicheader.setVisibility(View.GONE);
                // The toolbar lives in the activity layout and may be absent, so each colour
                // branch checks it for null.
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.container_toolbar);

                if (FormActivity.Origin.FACEBOOK.getName().equals(origin)) {
                    if (toolbar != null) {
                        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.FACEBOOK_BLUE));
                    }
                    msocialheader.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.FACEBOOK_BLUE));
                    mButtonCreateAccount.setBackgroundResource(R.drawable.btn_prehome_confirm_facebook);
                } else if (origin.equals(FormActivity.Origin.TWITTER.getName())) {
                    if (toolbar != null) {
                        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.TWITTER_BLUE));
                    }

                    msocialheader.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.TWITTER_BLUE));
                    mButtonCreateAccount.setBackgroundResource(R.drawable.btn_prehome_confirm_twitter);
                } else if (origin.equals(FormActivity.Origin.GOOGLE_PLUS.getName())) {
                    if (toolbar != null) {
                        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.GOOGLE_RED));
                    }

                    msocialheader.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.GOOGLE_RED));
                    mButtonCreateAccount.setBackgroundResource(R.drawable.btn_prehome_confirm_google);
                }

                // The social header is shown for any social origin, including one that matched
                // none of the three branches and therefore kept its default colours.
                msocialheader.setVisibility(View.VISIBLE);

                midlayout.setVisibility(View.GONE);
            }
        }

        // Config is read after pre-fill, so these flags do not depend on whether a user was
        // supplied.
        hasAddressField = mconfig.getHasAddressField();
        hasCarPlateField = mconfig.getHasCarPlateField();
        hasVIPField = mconfig.getFidXebiaVip();

        if (hasAddressField) {
            madress.setVisibility(View.VISIBLE);
            mcity.setVisibility(View.VISIBLE);
        }
        if (hasCarPlateField) {
            mcarPlateLayout.setVisibility(View.VISIBLE);
        }
        // The VIP section shows the workers block and starts loading company names for the
        // auto-complete field.
        if (hasVIPField) {
            mVIPLabel.setText(getString(R.string.loyaltycard_form_company_comment_with_params, getString(R.string.centre_name_de)));
            mworkers.setVisibility(View.VISIBLE);
            companiesSubscription = mdataManager.getCompaniesList().subscribe(new Subscriber<List<Company>>() {
                @Override
                public void onCompleted() {
                    // nothing particular
                }

                @Override
                public void onError(Throwable e) {
                    LOGGER.e("Retrofit error : " + e);
                }

                @Override
                public void onNext(List<Company> companies) {
                    LOGGER.d("Retrofit CompaniesList response : 200");

                    // Each response builds a fresh list in server order, duplicates kept, and
                    // swaps in a new adapter. Until one arrives, the field offers no suggestions.
                    companiesName = new ArrayList<>();
                    for (Company company : companies) {
                        companiesName.add(company.getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.company_item, companiesName);
                    mcompany.setAdapter(adapter);
                }
            });

            // Unchecking VIP hides the company block and clears its text and error. Clearing the
            // text fires afterTextChanged, so the button state is re-evaluated without the company
            // rule.
            mvip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    mcompanyLayout.setVisibility(View.VISIBLE);
                } else {
                    mcompanyLayout.setVisibility(View.GONE);
                    mcompany.setText("");
                    companyError.setText("");
                    companyError.setVisibility(View.GONE);
                    companyErrorLine.setVisibility(View.GONE);
                }
                }
            });
        }

        // Disabled until user accept GCU and privacy policy
        mButtonCreateAccount.setEnabled(false);
        // Each consent toggle re-runs the full check, so ticking both is not enough on its own:
        // verifForm must also pass.
        mAcceptCgu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FormFragment.this.setCreateAccountButtonState();
            }
        });
        mAcceptConfidentiality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FormFragment.this.setCreateAccountButtonState();
            }
        });

        //Show date picker on press "next"
        mprenom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action opens the picker. Returning false leaves the event
                // unconsumed, so the keyboard's default Next handling still runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    showDatePicker();
                }
                return false;
            }
        });
        //Show date picker on click date field
        mdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        //Verify form on press "ok" on keyboard password confirmation field
        mpass2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hasError(mpass2);
                }
                return false;
            }
        });

        ((TextView)findViewById(R.id.condition_accept)).setText(getString(R.string.prehome_accept_condition, getString(R.string.pritalia_app_name)));
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_form;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, not once, so it is reapplied whenever this fragment
        // returns to the foreground.
        getActivity().setTitle(getString(R.string.prehome_form_account_create));
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops onNext from touching the adapter after the views are unbound.
        // Nulling the field keeps a second call from unsubscribing again.
        if (companiesSubscription != null) {
            companiesSubscription.unsubscribe();
            companiesSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Display a dialog with a date picker
     */
    public void showDatePicker() {
        int mDay;
        int mMonth;
        int mYear;

        // DateUtils arrays are ordered day, month, year, with the month counted from 1. An empty
        // field opens twenty years before today. A filled field reopens on its own date. Example:
        // today values of day 15, month 6, year Y open the picker at year Y-20, month index 5, day
        // 15.
        String dateValue = mdate.getText().toString();
        if (dateValue.isEmpty()) {
            int[] values = DateUtils.getDateValuesToday();
            mDay = values[0];
            mMonth = values[1];
            mYear = values[2] - 20;
        } else {
            int[] dateValues = DateUtils.getDateValues(dateValue);
            mDay = dateValues[0];
            mMonth = dateValues[1];
            mYear = dateValues[2];
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // DatePicker reports the month counted from 0, and it is handed to formatDate as
                // received.
                mdate.setText(DateUtils.formatDate(selectedday, selectedmonth, selectedyear));
            }
        }, mYear, mMonth - 1, mDay);
        mDatePicker.setTitle(getString(R.string.android_chose_date));

        // Dismiss fires after both a pick and a cancel, so the date is validated either way and
        // focus moves on to email. Because the date has no text watcher, this is also where the
        // button state is refreshed after picking.
        mDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FormFragment.this.displayFieldError(mdate);
                memail.requestFocus();
            }
        });

        // The latest selectable date is eighteen years before now, so the picker cannot produce an
        // under-18 birth date. The twenty-year default already lies inside that range.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -18);
        mDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());

        mDatePicker.show();
    }

    /**
     * Get error message for an field
     *
     * @param field EditText field to be validated
     * @return String error message
     */
    public String getFieldError(EditText field) {
        // Picks the rule set by view id and returns the first failing message, or "" when the
        // field passes. Ids without a case, such as city, street and car plate, fall through to
        // "". Password length counts every character: 5 fails as too short, 6 to 20 pass, 21 fails
        // as too long.
        switch (field.getId()) {
            case R.id.prehome_form_password:
                if (!isFromSocialNetwork && StringUtils.isEmpty(mpass.getText().toString())) {
                    return getString(R.string.prehome_form_account_password_empty);
                }
                if (!isFromSocialNetwork && mpass.getText().length() < 6) {
                    return getString(R.string.prehome_form_account_password_too_short);
                }
                if (!isFromSocialNetwork && mpass.getText().length() > 20) {
                    return getString(R.string.prehome_form_account_password_too_long);
                }
                break;

            case R.id.prehome_form_password2:
                if (!isFromSocialNetwork && StringUtils.isEmpty(mpass2.getText().toString())) {
                    return getString(R.string.prehome_form_account_password2_empty);
                }
                // A mismatch is reported only when the first password is non-empty. An empty first
                // password is flagged on its own field instead.
                if (!isFromSocialNetwork && StringUtils.isNotEmpty(mpass.getText().toString()) && !mpass.getText().toString().equals(mpass2.getText().toString())) {
                    return getString(R.string.prehome_form_account_password_error);
                }
                break;

            case R.id.prehome_form_postcode:
                if (StringUtils.isEmpty(mzipcode.getText().toString())) {
                    return getString(R.string.prehome_form_account_zipcode_empty);
                } else if (!StringUtils.matchesRegex(mzipcode.getText().toString(), mconfig.getPostcodeRegex())) {
                    return getString(R.string.prehome_form_account_zipcode_error);
                }
                break;

            case R.id.prehome_form_lastname:
                if (StringUtils.isEmpty(mnom.getText().toString())) {
                    return getString(R.string.prehome_form_account_name_empty);
                }
                break;

            case R.id.prehome_form_firstname:
                if (StringUtils.isEmpty(mprenom.getText().toString())) {
                    return getString(R.string.prehome_form_account_firstname_empty);
                }
                break;

            case R.id.prehome_form_birthday:
                if (StringUtils.isEmpty(mdate.getText().toString())) {
                    return getString(R.string.prehome_form_account_birthdate_empty);
                }
                break;

            case R.id.prehome_form_email:
                if (StringUtils.isEmpty(memail.getText().toString())) {
                    return getString(R.string.prehome_form_account_email_empty);
                } else if (StringUtils.isEmailInvalid(memail.getText().toString())) {
                    return getString(R.string.prehome_form_account_email_error);
                }
                break;

            case R.id.prehome_form_phone:
                // The phone is optional: an empty value passes, and only a non-empty one must
                // match the configured pattern.
                if (StringUtils.isNotEmpty(mtel.getText().toString()) && !StringUtils.matchesRegex(mtel.getText().toString(), mconfig.getPhoneNumberRegex())) {
                    return getString(R.string.prehome_form_account_phone_error);
                }
                break;

            case R.id.prehome_form_pseudo:
                if (StringUtils.isEmpty(mpseudo.getText().toString())) {
                    return getString(R.string.prehome_form_account_username_empty);
                }
                // Allows only letters, digits, underscores, spaces and hyphens, with at least one
                // character. For example, "jo doe-1" passes and "jo.doe" fails.
                if (!StringUtils.matchesRegex(mpseudo.getText().toString(), "^[ \\w-]+$")) {
                    return getString(R.string.prehome_form_account_username_error);
                }
                break;

            case R.id.prehome_form_company:
                // The company is required only when the VIP feature is on and its toggle is
                // checked.
                if (hasVIPField && mvip.isChecked() && StringUtils.isEmpty(mcompany.getText().toString())) {
                    return getString(R.string.prehome_form_account_company_empty);
                }
                break;
            default:
        }
        return "";
    }

    /**
     * Check form for specified field
     *
     * @param field EditText field to be validated
     * @return boolean true if field has an error, otherwise false
     */
    public boolean hasError(EditText field) {
        // Any non-empty message counts as an error, so the "" returned by getFieldError means
        // valid.
        return StringUtils.isNotEmpty(getFieldError(field));
    }

    /**
     * Display error message for an field
     *
     * @param field EditText field to be displayed
     */
    public void displayFieldError(EditText field) {
        // The button state is refreshed before the error is shown, so leaving any field re-runs
        // the whole form check.
        setCreateAccountButtonState();
        String error = getFieldError(field);
        // The company field has its own error text and underline views and always shows the
        // "empty" message, since that is the only rule it has.
        if (field == mcompany) {
            if (StringUtils.isNotEmpty(error)) {
                companyError.setText(getString(R.string.prehome_form_account_company_empty));
                companyError.setVisibility(View.VISIBLE);
                companyErrorLine.setVisibility(View.VISIBLE);
            } else {
                companyError.setText("");
                companyError.setVisibility(View.GONE);
                companyErrorLine.setVisibility(View.GONE);
            }
        } else if (field.getParent().getParent() instanceof TextInputLayout) {
                TextInputLayout layout = (TextInputLayout) field.getParent().getParent();
            if (StringUtils.isNotEmpty(error)) {
                layout.setError(error);
            } else {
                layout.setError(null);
                layout.setErrorEnabled(false);
            }
        }

    }

    /**
     * Check form values for all fields
     *
     * @return boolean true if all fields were correctly filled, otherwise false
     */
    public boolean verifForm() {
        // Checks the ten validated fields and stops at the first failure. The consent toggles are
        // not checked here; setCreateAccountButtonState adds them.
        return !(
            hasError(mnom) || hasError(mprenom) || hasError(mdate) || hasError(memail)
                || hasError(mzipcode) || hasError(mtel) || hasError(mpseudo) || hasError(mpass) || hasError(mpass2) || hasError(mcompany));
    }

    public boolean hasImage() {
        // A picture counts as chosen as soon as the background view holds any drawable.
        return mbackground.getDrawable() != null;
    }

    @Override
    public boolean overrideBackPressed() {
        // Always shows a confirmation dialog and returns true. "Yes" starts PreHomeActivity and
        // finishes this one, discarding the form. "No" only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prehome_dialog_title)
                .setMessage(R.string.prehome_stop_inscription)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getActivity(), PreHomeActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    // nothing
                }
                })
                .show();

        return true;
    }

    /*
     * Click listeners
     */

    @OnClick(R.id.carPlateInfo)
    void carPlateInfoClick() {
        // A neutral button with a null listener simply dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.smartpark_discover)
                .setMessage(getString(R.string.loyalty_informations_registrationnumber_content, this.getString(R.string.centre_name_de)))
                .setNeutralButton("OK", null)
                .show();
    }

    // Info about VIP field
    @OnClick(R.id.vipInfo)
    void vipInfoClick() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loyalty_informations_vip_title)
                .setMessage(R.string.loyalty_informations_vip_content)
                .setNeutralButton("OK", null)
                .show();
    }

    @OnClick(R.id.cgu_link)
    void showCgu() {
        // The terms URL is passed under the "URL" key to RegisterConditionsFragment, which
        // replaces this screen through FormActivity.
        Bundle args = new Bundle();
        args.putString("URL", Centre.getInstance().getInfos().getUrlTermsOfUse());
        URFragment fragment = new RegisterConditionsFragment();
        fragment.setArguments(args);
        ((FormActivity)this.getActivity()).changeMainFragment(fragment, true, true);
    }
    @OnClick(R.id.confidentiality_link)
    void showConfidentiality() {
        Bundle args = new Bundle();
        args.putString("URL", Centre.getInstance().getInfos().getUrlPrivacyPolicy());
        URFragment fragment = new RegisterConditionsFragment();
        fragment.setArguments(args);
        ((FormActivity)this.getActivity()).changeMainFragment(fragment, true, true);
    }

    @OnClick(R.id.prehome_form_img)
    void imageClick() {
        showProfilePictureDialog(mbackground, mimage, mplaceholder, hasImage());
    }

    @OnClick(R.id.prehome_form_button)
    void buttonClick() {

        // When any field fails, nothing is sent and the form scrolls back to the top. Otherwise
        // progress is shown while the user is built and checked.
        if(verifForm()) {
            showProgress();
            User formCustomer = new User();
            // The centre id is parsed from a config string, so a non-numeric value throws
            // NumberFormatException here.
            formCustomer.setCenterID(Integer.valueOf(mconfig.getFidXebiaCentreId()));
            formCustomer.setFirstName(mprenom.getText().toString());
            formCustomer.setLastName(mnom.getText().toString());
            formCustomer.setNickname(mpseudo.getText().toString());
            formCustomer.setBirthDate(DateUtils.formatDate(mdate.getText().toString()));
            String gender;
            // Any state other than male checked, including no selection at all, is sent as "f".
            if (msexe.getCheckedRadioButtonId() != R.id.prehome_form_sexe_male) {
                gender = "f";
            } else {
                gender = "m";
            }
            formCustomer.setGender(gender);
            formCustomer.setEmail(memail.getText().toString());
            formCustomer.setCityCode(mzipcode.getText().toString());
            formCustomer.setPhone(mtel.getText().toString());
            // Email opt-in follows the accept toggle. SMS opt-in also needs a non-empty phone, so
            // ticking accept without a phone gives email true, SMS false.
            if (mAccept.isChecked()) {
                formCustomer.setOptinEmail(true);
                if (StringUtils.isNotEmpty(mtel.getText().toString())) {
                    formCustomer.setOptinSMS(true);
                } else {
                    formCustomer.setOptinSMS(false);
                }
            } else {
                formCustomer.setOptinEmail(false);
                formCustomer.setOptinSMS(false);
            }
            formCustomer.setCreatedFrom("appAndroid");
            if (hasVIPField) {
                formCustomer.setVIP(mvip.isChecked());
                if(mvip.isChecked()) {
                    // Company list may not have been loaded
                    formCustomer.setHasOtherCompany(this.companiesName == null || !this.companiesName.contains(mcompany.getText().toString()));
                    formCustomer.setCompanyName(mcompany.getText().toString());
                }
            } else {
                formCustomer.setVIP(false);
            }
            if (hasCarPlateField) {
                formCustomer.setRegistrationNumber(mcarPlate.getText().toString());
            }
            if (hasAddressField) {
                formCustomer.setCity(mcity.getText().toString());
                formCustomer.setStreet(mstreet.getText().toString());
            }
            formCustomer.setGigyaId(gigyaId);
            // The country code is taken from the device locale's language code, not from any form
            // field.
            formCustomer.setCountryCode(Locale.getDefault().getLanguage());

            formCustomer.setGigyaId(gigyaId);
            // A picture object is always attached, with a null URL for email sign-ups.
            Picture picture = new Picture();
            picture.setUrl(pictureUrl);
            formCustomer.setOriginalPicture(picture);
            formCustomer.setPassword(mpass.getText().toString());

            ((FormActivity) getActivity()).setUser(formCustomer);

            // Image URIs are passed only when a drawable is present, so the activity keeps its
            // previous URIs otherwise.
            if (hasImage()) {
                ((FormActivity) getActivity()).setBackgroundUri(getBackgroundUri());
                ((FormActivity) getActivity()).setPictureUri(getImageUri());
            }

            // Social sign-ups go straight to the legal clause step. Email sign-ups must first
            // prove the address is unused.
            if (isFromSocialNetwork) {
                ((FormActivity) getActivity()).checkSpecificLegalClause();
            } else {
                String email = memail.getText().toString();

                // Verify if email address exist
                gigyaManager.verifyLoginExist(email, new GSResponseListener() {
                    @Override
                    public void onGSResponse(String method, GSResponse gsResponse, Object context) {
                        // The response can arrive after the fragment has left its activity, so it
                        // returns before touching any views.
                        if (getActivity() == null) {
                            return;
                        }
                        // Error code 0 means the call succeeded. A missing isAvailable flag
                        // defaults to false and is treated as taken. Progress is hidden only for a
                        // taken address; on success it stays up for the next step.
                        if (gsResponse.getErrorCode() == 0) {
                            boolean isAvailable = gsResponse.getData().getBool("isAvailable", false);
                            if (!isAvailable) {
                                emailLayout.setError(getString(R.string.prehome_form_account_email_already_used));
                                hideProgress();
                            } else {
                                ((FormActivity) getActivity()).checkSpecificLegalClause();
                            }
                        } else {
                            showWebServiceError(gsResponse.getErrorCode(), null);
                        }
                    }
                });
            }
        } else
            mscroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /*
     * Focus listeners for forms fields
     */

    private void setCreateAccountButtonState() {
        // Enabled only when both consents are ticked and every field validates. Since verifForm
        // runs all its rules, this full check happens on each keystroke.
        if (mAcceptCgu.isChecked() && mAcceptConfidentiality.isChecked() && verifForm()) {
           mButtonCreateAccount.setEnabled(true);
        } else {
            mButtonCreateAccount.setEnabled(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus, a password field holding an invalid value is emptied so it is retyped
        // from scratch. On losing focus, any EditText, the date included, shows its current error.
        if (hasFocus) {
            // If focus and field has been wrong, reset displayed content
            if (v.equals(mpass) && StringUtils.isNotEmpty(mpass.getText().toString()) && hasError(mpass))
                mpass.setText("");
            else if (v.equals(mpass2) && StringUtils.isNotEmpty(mpass2.getText().toString()) && hasError(mpass2))
                mpass2.setText("");
        } else if (v instanceof EditText) {
            // Remove focus of EditText and display error
            displayFieldError((EditText) v);
        }
    }

    /**
     * beforeTextChanged and onTextChanged are required by TextWatcher and deliberately do nothing;
     * only afterTextChanged reacts.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit in a watched field re-evaluates whether the create button may be enabled.
        this.setCreateAccountButtonState();
    }
}
