/*
 * Fills a profile form from the current user, shows or hides the address, car plate and worker
 * sections from the centre config, validates on save and writes the form back into the User before
 * sending it. Saving takes one of two paths. With a chosen picture, it hands the callback to the
 * Cloudinary manager and uploads the cropped and original images. Otherwise it calls the update
 * API directly. Both paths share one callback, which stores the returned user, refreshes the menu
 * header and closes the screen, or shows an error. Views are bound in afterSetContentView and
 * released in onDestroyView after the companies subscription is cancelled.
 */
package com.pritalia.ui.fragment.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.CloudinaryAPIManager;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import de.hdodenhof.circleimageview.CircleImageView;
import rx.Subscriber;
import rx.Subscription;

/**
 * The signed-in user's profile, as a form: the fields the centre asks for, the profile picture,
 * and the company for VIP workers. Saving sends the changes to the customer service.
 */
public class EditProfileFragment extends URContainerFragment {

	/**
	 * Package-private so the Butter Knife binding can assign them; null before afterSetContentView
	 * binds and after onDestroyView unbinds.
	 */
	EditText pseudo;
	RadioGroup sexes;
	EditText firstName;
	EditText lastName;
	EditText birthday;
	EditText email;
	LinearLayout adress;
	EditText postCode;
	EditText city;
	EditText street;
	EditText phone;
	LinearLayout mcarPlateLayout;
	EditText mcarPlate;
	TextView mVIPLabel;
	LinearLayout mworkers;
	LinearLayout mcompanyLayout;
	CompoundButton mvip;
	EditText mcompany;
	TextView mcompanyError;
	TextView merror;
	TextView memailError;
	TextView birthdayError;
	CircleImageView image;
	ImageView placeholder;
	ImageView background;
	LinearLayout mcompanyListPopin;
	ListView mcompanyList;

	private Unbinder unbinder;
	/**
	 * Kept so onDestroyView can cancel a pending companies request before the views it touches are
	 * unbound.
	 */
	private Subscription companiesSubscription;
	/**
	 * The form is written into this object on a valid save, before the server answers.
	 */
	private User user;

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Settings/Profile";
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_edit_profile;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.settings_edit_profile);
	}

	@Override
	protected void afterSetContentView() {
		// Must come first: every view field used below is null until bound.
		unbinder = ButterKnife.bind(this, getMainLayout());
		setHasOptionsMenu(true);
		// A signed-in user is required here, since its fields are read straight away.
		user = ContainerActivity.getCurrentUser();
		Config config = Centre.getInstance().getConfig();

		pseudo.setText(user.getNickname());
		firstName.setText(user.getFirstName());
		lastName.setText(user.getLastName());
		// Birth dates are kept as DateUtils.formatDate writes them; the field shows the day, month and year
		if (StringUtils.isNotEmpty(user.getBirthDate())) {
			// Save turns the shown text back with formatDate(String), so the two conversions must
			// remain inverses.
			birthday.setText(DateUtils.reverseFormatDate(user.getBirthDate()));
		}
		email.setText(user.getEmail());
		phone.setText(user.getPhone());
		postCode.setText(user.getCityCode());
		city.setText(user.getCity());
		street.setText(user.getStreet());
		// Only "F", in any case, checks female; any other value, null included, checks male.
		sexes.check("F".equalsIgnoreCase(user.getGender()) ? R.id.form_sexe_female : R.id.form_sexe_male);
		mvip.setChecked(user.isVIP());
		mcompany.setText(user.getCompanyName());
		mcarPlate.setText(user.getRegistrationNumber());

		// Boolean.TRUE.equals treats a null config flag as false, so a missing setting hides its
		// section.
		adress.setVisibility(Boolean.TRUE.equals(config.getHasAddressField()) ? View.VISIBLE : View.GONE);
		mcarPlateLayout.setVisibility(Boolean.TRUE.equals(config.getHasCarPlateField()) ? View.VISIBLE : View.GONE);
		mworkers.setVisibility(Boolean.TRUE.equals(config.getFidXebiaVip()) ? View.VISIBLE : View.GONE);
		// Set by hand because the listener is attached after setChecked above, so it did not run
		// for the initial value.
		mcompanyLayout.setVisibility(mvip.isChecked() ? View.VISIBLE : View.GONE);
		mvip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				mcompanyLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		// With no picture or an empty URL, the image and placeholder keep their layout visibility.
		String pictureUrl = user.getProfilePicture() != null ? user.getProfilePicture().getUrl() : null;
		if (StringUtils.isNotEmpty(pictureUrl)) {
			image.setVisibility(View.VISIBLE);
			placeholder.setVisibility(View.INVISIBLE);
			ImageUtils.loadImageIntoView(getActivity(), image, pictureUrl);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelled before the views are unbound, so a late onNext or onError cannot reach a null
		// field.
		if (companiesSubscription != null) {
			companiesSubscription.unsubscribe();
			companiesSubscription = null;
		}
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Added in code with the edit_profile_save id, which onOptionsItemSelected matches to call
		// save.
		menu.add(Menu.NONE, R.id.edit_profile_save, Menu.NONE, R.string.settings_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.edit_profile_save) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void save() {
		// Clears the previous server error before a new attempt.
		merror.setVisibility(View.GONE);
		// All three checks run before any return, so every invalid field shows its error at once.
		boolean emailValid = StringUtils.isEmailValid(email.getText().toString());
		memailError.setVisibility(emailValid ? View.GONE : View.VISIBLE);
		// The company is required only when VIP is checked: VIP on with an empty company is
		// invalid, and VIP off is valid whatever the field holds.
		boolean companyValid = !mvip.isChecked() || StringUtils.isNotEmpty(mcompany.getText().toString());
		mcompanyError.setVisibility(companyValid ? View.GONE : View.VISIBLE);
		// the birth date is required, as at sign-up
		boolean birthdayValid = StringUtils.isNotEmpty(birthday.getText().toString());
		birthdayError.setVisibility(birthdayValid ? View.GONE : View.VISIBLE);
		// Returns before touching the user, so an invalid form changes nothing.
		if (!emailValid || !companyValid || !birthdayValid) {
			return;
		}

		user.setNickname(pseudo.getText().toString());
		user.setFirstName(firstName.getText().toString());
		user.setLastName(lastName.getText().toString());
		user.setBirthDate(DateUtils.formatDate(birthday.getText().toString()));
		user.setEmail(email.getText().toString());
		user.setPhone(phone.getText().toString());
		user.setCityCode(postCode.getText().toString());
		user.setCity(city.getText().toString());
		user.setStreet(street.getText().toString());
		// Only the female button gives "F"; any other checked state is saved as "M".
		user.setGender(sexes.getCheckedRadioButtonId() == R.id.form_sexe_female ? "F" : "M");
		user.setVIP(mvip.isChecked());
		user.setHasOtherCompany(mvip.isChecked());
		// An empty name when not VIP, so a previous company is not kept.
		user.setCompanyName(mvip.isChecked() ? mcompany.getText().toString() : "");
		user.setRegistrationNumber(mcarPlate.getText().toString());

		showProgress();
		GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
		// One callback serves both the upload path and the direct update path.
		DataAndErrorCallback<User> saved = new DataAndErrorCallback<User>() {
			@Override
			public void dataLoaded(User updated) {
				hideProgress();
				// The returned user replaces the current one even if the fragment has since been
				// detached.
				ContainerActivity.setUser(updated);
				// The screen may be gone by the time the answer arrives; then only the user is
				// stored.
				if (getActivity() != null) {
					((ContainerActivity) getActivity()).updateMenuHeader();
					((ContainerActivity) getActivity()).popLastFragment();
				}
			}

			@Override
			public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
				hideProgress();
				// merror is null once the views are unbound, so a late failure shows nothing.
				if (merror != null) {
					merror.setText(R.string.profile_password_change_error);
					merror.setVisibility(View.VISIBLE);
				}
			}
		};
		if (getImageUri() != null) {
			// A cropped picture goes up first, as at registration: the manager then saves the
			// profile with the pictures' URLs.
			CloudinaryAPIManager manager = CloudinaryAPIManager.getInstance(getActivity());
			// The callback is set before the uploads start, so it is in place when the manager
			// finishes.
			manager.setCallBack(saved);
			// Cropped picture first, then the original, each read as an input stream from its URI.
			manager.uploadCroppedImage(ImageUtils.getInputStreamFromUri(getImageUri(), getActivity()));
			manager.uploadOriginalImage(ImageUtils.getInputStreamFromUri(getBackgroundUri(), getActivity()));
		} else {
			// Sends the user object already updated from the form above.
			new URAPIManager(getActivity(), user.getCustomerId(), gigyaManager.getSessionToken(),
					gigyaManager.getSessionSecret()).updateUser(user, saved);
		}
	}

	void chooseDate() {
		Calendar calendar = Calendar.getInstance();
		// Opens 20 years before today; if the current year is Y, the picker starts at Y − 20 with
		// today's month and day. The zero-based month, as in Calendar.MONTH, goes to formatDate
		// unchanged.
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				birthday.setText(DateUtils.formatDate(day, month, year));
				// Choosing a date clears the required-date error.
				birthdayError.setVisibility(View.GONE);
			}
		}, calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	void showImageOptions() {
		// Same dialog as showOptions, differing only in the final flag.
		showProfilePictureDialog(background, image, placeholder, true);
	}

	void showOptions() {
		showProfilePictureDialog(background, image, placeholder, false);
	}

	void carPlateInfoClick() {
		// The centre name is formatted into the message string.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.smartpark_discover)
				.setMessage(getString(R.string.loyalty_informations_registrationnumber_content, getString(R.string.centre_name_de)))
				.setNeutralButton("OK", null)
				.show();
	}

	void vipInfoClick() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.loyalty_informations_vip_title)
				.setMessage(R.string.loyalty_informations_vip_content)
				.setNeutralButton("OK", null)
				.show();
	}

	/**
	 * The centre's companies, to pick the user's one from.
	 */
	void companyButtonClick() {
		// mdataManager is inherited; the subscription is stored for cancellation in onDestroyView.
		companiesSubscription = mdataManager.getCompaniesList().subscribe(new Subscriber<List<Company>>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				// A failed fetch reuses the company error label.
				mcompanyError.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNext(List<Company> companies) {
				// Names keep the order of companies, so a list position indexes straight into
				// names.
				final List<String> names = new ArrayList<>();
				for (Company company : companies) {
					names.add(company.getName());
				}
				mcompanyList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.company_item, names));
				mcompanyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Copies the chosen name into the field and closes the popin.
						mcompany.setText(names.get(position));
						companyBackClick();
					}
				});
				mcompanyListPopin.setVisibility(View.VISIBLE);
			}
		});
	}

	void companyBackClick() {
		// Hides the popin and leaves the company field as it is.
		mcompanyListPopin.setVisibility(View.GONE);
	}
}
