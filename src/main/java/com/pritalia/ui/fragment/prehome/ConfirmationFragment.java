/*
 * Final screen after account creation, hosted in FormActivity. It shows the current user's full
 * name and shows the pro card image when VIP loyalty is enabled for the centre and the user is
 * VIP. The confirm button returns to ContainerActivity, passing on any deep-link data, and
 * finishes the host. The analytics name includes the Gigya provider.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;

/**
 *         Fragment de confirmation de la création de compte ou le guest
 */
public class ConfirmationFragment extends URFragment {

	@BindView( R.id.prehome_confirm_card ) ImageView mcard;
	@BindView( R.id.prehome_confirm_user ) TextView muser;

	@Override
	public void onResume() {
		super.onResume();
		( (FormActivity) getActivity() ).hideActionBar();
	}

	@Override
	protected String getAnalyticsName() {
		final GigyaManager gigyaManager = GigyaManager.getInstance( getActivity() );
		final String param = gigyaManager.getProvider();
		final String value = "My_Account/Sign_Up/Confirmation";
		return GAUtils.getAnalyticsNameWithParams( value, param );
	}

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.bind( this, v );

		// Both the centre flag and the user's VIP status are required; otherwise the card image
		// from the layout stays.
		if ( Centre.getInstance().getConfig().getFidXebiaVip() && ContainerActivity.getCurrentUser().isVIP() ) {
			mcard.setImageResource( R.drawable.loyalty_pro_card );
			mcard.setContentDescription(getString( R.string.content_description_pro_loyalty_card ));
		}

		final String prenomNom = ContainerActivity.getCurrentUser().getFullName();
		muser.setText( prenomNom );
	}

	public ConfirmationFragment() {
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.prehome_confirmation;
	}

	@Override
	public boolean overrideBackPressed() {
		return true;
	}

	@OnClick( R.id.prehome_confirm_button )
	void buttonClick() {
		Intent intent = new Intent( getActivity(), ContainerActivity.class );
		// CLEAR_TOP with SINGLE_TOP reuses an existing ContainerActivity in the task and closes
		// the activities above it, instead of stacking a new copy.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

		// Deep-link data from the intent that started this flow is forwarded so ContainerActivity
		// can still act on it.
		if ( getActivity().getIntent() != null && getActivity().getIntent().getData() != null ) {
			intent.setData( getActivity().getIntent().getData() );
		}

		startActivity( intent );
		getActivity().finish();
	}
}
