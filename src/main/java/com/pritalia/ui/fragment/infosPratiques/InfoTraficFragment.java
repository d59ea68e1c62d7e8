/*
 * Shows a traffic image for a zone picked from a drop-down, with a refresh button and the time of
 * the last load. afterSetContentView sets up the date formats and views, wires the button and the
 * spinner, then calls loadInfoTrafic. That method shows a progress bar, disables refresh and asks
 * Datas for the zone list. The callback sorts the zones, keeps them in zonesInfoTrafic, fills the
 * spinner with their names and stamps lastDate. Picking an entry reads zonesInfoTrafic at the same
 * position and loads that zone's image URL with lastDate added, so spinner order must match list
 * order.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.InfoTraficZone;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.helper.Utils;
import com.pritalia.ui.component.ZoomableAsyncImageView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.HoraireUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class InfoTraficFragment extends URContainerFragment{

	private Spinner spinner;
	private ZoomableAsyncImageView traficImage;
	private TextView textViewRefreshDate;
	/**
	 * Display pattern from resources, used only for the "last update" text shown to the user.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Compact form for the URL: eight date digits, a dash, then six time digits.
	 */
	private SimpleDateFormat dateFormatCompact;
	private Button refreshButton;
	private ProgressBar progressSpinner;
	private List<InfoTraficZone> zonesInfoTrafic;
	/**
	 * Compact stamp of the last finished load; null until the first callback arrives.
	 */
	private String lastDate;

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.information_traffic_title);
	}

	@Override
	protected void afterSetContentView() {
		dateFormat = new SimpleDateFormat(getString(R.string.android_trafficinfo_date_format), HoraireUtils.getAppLocale());
		dateFormatCompact = new SimpleDateFormat("yyyyMMdd-HHmmss", HoraireUtils.getAppLocale());
		progressSpinner = ((ProgressBar) findViewById(R.id.progress_spinner));
		traficImage = (ZoomableAsyncImageView) findViewById(R.id.imageView);
		textViewRefreshDate = (TextView)findViewById(R.id.tv_refreshdate);
		// The attacher wraps the inner ImageView to give pinch-zoom and pan, and is handed to the
		// component so both share it.
		PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(traficImage.getImageView());
		traficImage.setPhotoViewAttacher(photoViewAttacher);
		refreshButton = (Button)findViewById(R.id.button_refresh);
		textViewRefreshDate.setText(getString(R.string.trafficinfo_refresh_table_nodate));
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInfoTrafic();
			}
		});

		spinner =(Spinner)findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes zonesInfoTrafic directly, which works because the adapter
				// was built from this same sorted list in the same order.
				InfoTraficZone zoneSelected = zonesInfoTrafic.get(position);
				String imageUrl = zoneSelected.getImageURL();
				// The stamp is added as an extra query parameter, so the URL changes after every
				// load.
				if (lastDate != null) {
					imageUrl += "&date="+lastDate;
				}
				traficImage.setImgUrl(imageUrl);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		loadInfoTrafic();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadInfoTrafic(){
		progressSpinner.setVisibility(View.VISIBLE);
		// Disabled for the whole request and re-enabled only in the callback, so a second load
		// cannot start while one is pending.
		refreshButton.setEnabled(false);
		Datas.getInstance().loadInfoTrafic(getActivity(), new DataCallback<List<InfoTraficZone>>() {
			@Override
			public void dataLoaded(List<InfoTraficZone> data) {
				// Skips all view and resource work when the fragment is no longer attached; in
				// that case the button stays disabled.
				if (isAdded()){
					progressSpinner.setVisibility(View.GONE);
					// An empty or missing list hides the spinner and shows the error view, and
					// zonesInfoTrafic keeps its previous value.
					if (Utils.isEmptyList(data)){
						spinner.setVisibility(View.GONE);
						showErrorView();
					} else {
						// Sorting uses the natural order of InfoTraficZone, and the spinner labels
						// below follow that order.
						Collections.sort(data);
						zonesInfoTrafic = data;
						ArrayList<String> libelles = new ArrayList<String>();
						for (InfoTraficZone zone : data) {
							libelles.add(zone.getName());
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.fid_spinner_company, libelles );
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
						spinner.setVisibility(View.VISIBLE);
					}
					// Reached for both empty and filled results, so the refresh time and lastDate
					// are updated even when the error view is shown.
					Date now = new Date();
					lastDate = dateFormatCompact.format(now);
					textViewRefreshDate.setText(getString(R.string.trafficinfo_refresh_table_lastUpdate, dateFormat.format(now)));
					refreshButton.setEnabled(true);
				}
			}
		}, false);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_infotrafic;
	}

}
