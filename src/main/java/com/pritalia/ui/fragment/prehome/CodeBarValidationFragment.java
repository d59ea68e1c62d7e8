/*
 * Second registration step after a card number has been accepted. It receives the number in the
 * "codeBar" argument, collects a birth date and an email, and submits them with getCardDetails.
 * The submit button is enabled only while the email is valid and a date is set, and both the email
 * watcher and the date picker check this again. A result leads to an already-registered dialog, a
 * wrong-centre dialog, or FormActivity carrying the returned user. Failures lead to a validation
 * dialog for "404", a toast when offline, or a web-service error dialog.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeBarValidationFragment extends URFragment {
	@BindView( R.id.prehome_codebar_validation_date ) EditText mdate;
	@BindView( R.id.prehome_codebar_validation_email ) EditText memail;
	@BindView( R.id.prehome_codebar_validation_button ) Button mbutton;

	private String codebar;

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Identity";
	}

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.bind( this, v );

		Bundle args = getArguments();
		if ( args != null ) {
			// codebar stays null when the fragment has no arguments.
			codebar = args.getString( "codeBar", "" );
		}

		// Must follow ButterKnife.bind: setting a click listener makes a view clickable again,
		// which would undo this.
		mbutton.setClickable( false );

		mdate.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		} );

		memail.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// The button is re-evaluated when the email changes and when a date is
				// picked.
				toggleButton( charSequence.toString() );
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		} );

	}

	public CodeBarValidationFragment() {
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.prehome_codebar_validation;
	}

	/**
	 * Clickability and background change together: a grey button ignores taps, and a cyan one
	 * submits.
	 */
	public void toggleButton(String email) {
		if ( !StringUtils.isEmailValid( email ) || !StringUtils.isNotEmpty( mdate.getText().toString() ) ) {
			mbutton.setClickable( false );
			mbutton.setBackgroundResource( R.drawable.btn_grey );
		}
		else {
			mbutton.setClickable( true );
			mbutton.setBackgroundResource( R.drawable.btn_cyan );
		}
	}

	public void showErrorDialog(String title, String message) {
		hideProgress();
		new AlertDialog.Builder( getActivity() ).setTitle( title ).setMessage( message ).setCancelable( false )
															.setNeutralButton( "OK", null ).show();
	}

	/**
	 * Left-pads with zeros, for example pad(42, 8) gives "00000042". A number already at or above
	 * the width is returned unchanged.
	 */
	public String pad(int number, int width) {
		String result = String.valueOf( number );
		while ( result.length() < width ) {
			result = "0" + result;
		}
		return result;
	}

	public void showDatePicker() {
		int mmonth;
		int myear;
		int mday;

		String dateValue = mdate.getText().toString();

		// An empty field opens the picker 20 years before today. Otherwise it opens on the date
		// already entered.
		if ( dateValue.isEmpty() ) {
			final int[] datesValue = DateUtils.getDateValuesToday();
			mday = datesValue[0];
			mmonth = datesValue[1];
			myear = datesValue[2] - 20;
		}
		else {
			final int[] datesValue = DateUtils.getDateValues( dateValue );
			mday = datesValue[0];
			mmonth = datesValue[1];
			myear = datesValue[2];
		}

		DatePickerDialog mDatePicker = new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

				mdate.setText( DateUtils.formatDate( selectedday, selectedmonth, selectedyear ) );
				toggleButton( memail.getText().toString() );
			}

		}, myear, mmonth - 1, mday );

		mDatePicker.setTitle( getString( R.string.android_chose_date ) );

		Calendar cal = Calendar.getInstance();
		// The latest selectable date is 18 years ago today, so only adult birth dates can be
		// picked.
		cal.add( Calendar.YEAR, -18 );

		mDatePicker.getDatePicker().setMaxDate( cal.getTimeInMillis() );

		mDatePicker.show();

	}

	@OnClick( R.id.prehome_codebar_validation_button )
	void buttonClick() {
		try {
			showProgress();

			JSONObject object = new JSONObject();

			// The displayed date is converted to the request format before it goes into the JSON
			// body {"birthDate", "email"}.
			final String formattedDate = DateUtils.formatDate( mdate.getText().toString() );

			object.put( "birthDate", formattedDate );
			object.put( "email", memail.getText().toString() );

			Datas.getInstance().getCardDetails( getActivity(), codebar, object.toString(), new DataAndErrorCallback<User>() {

				@Override
				public void dataLoaded(User user) {
					if ( isAdded() ) {
						hideProgress();
						if ( user != null ) {
							// A non-empty Gigya id means the card is already linked to an account.
							if ( StringUtils.isNotEmpty( user.getGigyaId() ) ) {
								showErrorDialog(
										getString( R.string.prehome_codebar_already_registered_error_title ),
										getString( R.string.prehome_codebar_already_registered_error_message )
								);
							}
							else {
								// The centre check applies only when the config has a centre id,
								// and the ids are compared as strings. For example, config "12"
								// accepts a user centre id of 12 and rejects 7.
								if ( StringUtils.isNotEmpty( Centre.getInstance().getConfig().getFidXebiaCentreId() ) && !String
																							.valueOf(
																									user.getCenterID()
																							)
																							.equals(
																									Centre.getInstance()
																													.getConfig()
																													.getFidXebiaCentreId()
																							) ) {
									showErrorDialog(
											getString( R.string.label_error ),
											getString( R.string.prehome_codebar_validation_error_message )
									);
								}
								else {
									final String pad = pad( user.getId(), 8 );
									Intent intent = new Intent( getActivity(), FormActivity.class );

									intent.putExtra( "user", user );
									intent.putExtra( "origin", FormActivity.Origin.CARD_SCANNER.getName() );

									getActivity().startActivity( intent );
									// Finishing the host activity means Back from the form does
									// not return here.
									getActivity().finish();
								}
							}
						}
					}
				}

				@Override
				public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
					if ( isAdded() ) {
						String response = "404";
						// showErrorDialog also hides the progress indicator, so this branch needs
						// no separate hideProgress.
						if ( errorMessage.equals( response ) ) {
							showErrorDialog(
									getString( R.string.label_error ),
									getString( R.string.prehome_codebar_validation_error_message )
							);
						}
						else if ( !isInternetConnected ) {
							// A toast does not hide progress, so it is hidden explicitly here.
							hideProgress();
							Toast.makeText(
									getActivity(),
									getString( R.string.prehome_codebar_toast_error ),
									Toast.LENGTH_SHORT
							).show();
						}
						else {
							showWebServiceError( Const.UR_WEBSERVICE_ERROR_GET_CARD_DETAILS, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									( (PreHomeActivity) getActivity() ).getFragmentFromTop( 2 );
								}
							} );
						}
					}
				}
			} );
		}
		catch ( JSONException ex ) {
			ex.printStackTrace();
		}
	}

	@OnClick( R.id.prehome_back_button )
	void backClick() {
		getActivity().onBackPressed();
	}
}
