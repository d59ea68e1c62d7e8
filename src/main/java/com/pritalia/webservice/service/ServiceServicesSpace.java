/*
 * Loads the services space once and keeps it in memory, answering later calls from that copy
 * unless bypassCache is set. A copy already in memory is posted as an EventServicesSpace right
 * away. A fetched copy is first stored here and in ContainerActivity, together with a map of its
 * services keyed by id. An error posts an event with the VolleyError and a null payload.
 */
package com.pritalia.webservice.service;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.ServicesSpaceService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.webservice.WebserviceUrlBuilder;
import com.pritalia.webservice.callback.WebserviceResponseCallback;
import com.pritalia.webservice.event.EventServicesSpace;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class ServiceServicesSpace extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceServicesSpace instance = new ServiceServicesSpace();

	public static ServiceServicesSpace getInstance() {
		return instance;
	}

	private ServiceServicesSpace() {}

	// ==========================================================
	// Members
	// ==========================================================

	private ServicesSpace servicesSpace; //To keep the services space cache

	// ==========================================================
	// Methods
	// ==========================================================

	public void get(Context context, boolean bypassCache) {
		String url = WebserviceUrlBuilder.getInstance(context).getEspaceServicesUrl();
		// The in-memory copy is reused only when bypassCache is false. Its event is posted before
		// get returns.
		if (servicesSpace != null && !bypassCache) {
			postEvent(new EventServicesSpace(null, servicesSpace));
			// TODO : verifier si retourne null si pas d'internet
		} else {
			// The anonymous TypeToken subclass keeps the full generic type for Gson.
			Type classType = new TypeToken<ServicesSpace>(){}.getType();
			doGsonRequest(context, url, bypassCache, null, classType, null, new WebserviceResponseCallback<ServicesSpace>() {
				@Override
				public void onResponse(ServicesSpace response) {
					servicesSpace = response;
					ContainerActivity.setServicesSpace(servicesSpace);
					// Keyed by getServiceId, and the services list must not be null. If two
					// services share an id, the later one in the list replaces the earlier.
					Map<Integer, ServicesSpaceService> servicesSpaceServices = new HashMap<>();
					for (ServicesSpaceService service : servicesSpace.getServices()) {
						servicesSpaceServices.put(service.getServiceId(), service);
					}
					ContainerActivity.setServicesSpaceServices(servicesSpaceServices);
					// Posted after the static state is set, so subscribers can already read it
					// from ContainerActivity.
					postEvent(new EventServicesSpace(null, response));
				}

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// A failure leaves any earlier in-memory copy in place.
					postEvent(new EventServicesSpace(volleyError, null));
				}
			});
		}
	}

}
