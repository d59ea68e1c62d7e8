package com.pritalia.ui.fragment.plan;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.MapFilterItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgStoreDialogView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    /** The user selected during a navigation request */
    protected User                     selectedContact               = null;
    /** The start location for a given navigation */
    protected String                   emplacementDepart;
    /** The end location for a given navigation */
    protected String                   emplacementArrivee;

    //UI
    private ListView                   listViewFilteredBoutiques;
    private View                       smartMapNavigationView;
    private LinearLayout               categoriesLayout;
    private ImageView                  upArrow;
    private EditText                   startPosition;
    private Animation                  toTop;
    private Animation                  toBottom;
    private TextView                   fidelityButton;
    private TextView                   classicButton;
    private VgStoreDialogView          mStoreDialogView;

    //Data
    private List<Store>                listAllStores;
    private List<Store>                listFidStores;
    private List<Store>                listClassicStores;
    private List<Store>                listClassicAndFidStores;
    private List<Offer>                listFidOffers;
    private List<News>                 listPromotionNews;
    private List<Store>                listStores;
    private List<Store>                listStoreSeparateLocation;
    private HashMap<Category, List<String>> mapCategoriesEmplacements     = new HashMap<Category, List<String>>();
    private VgStringVector             colorizedPlaceIds;
    private VgStringVector             selectedEmplacementsIds ;

    //Map
    private VgIMapModule               lMapModule;

    /**
     * Animated by default; pass false to jump straight to the results.
     */
    private void zoomToFilterResults() {
        zoomToFilterResults(true);
    }

    /**
     * Moves the camera onto the highlighted places. With an empty or unset colorizedPlaceIds
     * nothing is selected, though map centering on the user is still turned off.
     */
    private void zoomToFilterResults(boolean animated) {
        //Disable GPS auto targeting to display results
        disableMapCenteringOnUserLocation(); 
        
        // The one-place and many-place branches make the same call, so any difference in framing
        // between them lies in selectEmplacements.
        if (colorizedPlaceIds.size() == 1 ) {
           selectEmplacements(colorizedPlaceIds, animated); 
           
        } else if (colorizedPlaceIds.size() > 1) {
            selectEmplacements(colorizedPlaceIds, animated);
        }
    }

    //SHOW STORE AND OFFERS (FILTER)---------------

    private void retrieveAllStoresWithOffers() {
        // Fidelity stores are gathered before classic ones, so in listClassicAndFidStores the
        // fidelity entries come first.
        retrieveStoresWithFidOffers();
        retrieveStoresWithClassicOffers();

        //Refresh the options menu
        getActivity().invalidateOptionsMenu();  
    }

    /**
     * Rebuilds listFidStores from scratch. A store is added at most once and only if it has at
     * least one location and some fidelity offer carries its id.
     */
    private void retrieveStoresWithFidOffers() {
        listFidStores = new ArrayList<Store>();
        if (Utils.isNotEmptyList(listFidOffers) && Utils.isNotEmptyList(listAllStores)) {
            for (Store store : listAllStores) {
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (Offer fidOffer : listFidOffers) {
                        if (StringUtils.isNotEmpty(fidOffer.getStoreId()) && fidOffer.getStoreId().equals(store.getId())) {
                            listFidStores.add(store);
                            // Stops at the first matching offer so a store with several offers is
                            // not added several times.
                            break;
                        }
                    }
                }
            }
            // The combined list is created lazily and never cleared here, so repeated calls append
            // the same stores again.
            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<Store>(); 
            }
            listClassicAndFidStores.addAll(listFidStores);
        }
    }

    /**
     * Same rules as the fidelity pass, but matched against promotion news instead of offers.
     */
    private void retrieveStoresWithClassicOffers() {
        /*Retrieve store with a classic offer*/
        listClassicStores = new ArrayList<Store>();
        if (Utils.isNotEmptyList(listPromotionNews) && Utils.isNotEmptyList(listAllStores)) {
            for (Store store : listAllStores) {
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (News promotionNews : listPromotionNews) {
                        if (StringUtils.isNotEmpty(promotionNews.getStoreId()) && promotionNews.getStoreId().equals(store.getId())) {
                            listClassicStores.add(store);
                            break;
                        }
                    }
                }
            }
            // As with fidelity stores, the combined list only grows; a store with both offer kinds
            // appears in it twice.
            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<Store>(); 
            }
            listClassicAndFidStores.addAll(listClassicStores);
        }
    }


    /**
     * Indicates if one of the store's locations is among the highlighted
     * places while an offer filter is selected.
     */

    public boolean hasSelectedOffers(Store store) {
        //Indicates if any offers has been selected
        boolean result = false;

        // A store only counts as matching while one of the two offer filters is selected and some
        // places are highlighted; in any other case the result is false.
        if ((colorizedPlaceIds != null)
                && (!colorizedPlaceIds.isEmpty()) 
                && ((fidelityButton != null && fidelityButton.isSelected())    
                || (classicButton != null   && classicButton.isSelected()))) {

            for (int i = 0; i < colorizedPlaceIds.size(); i++) {
                String placeId = colorizedPlaceIds.get(i);
                // Matches on the store's locations, so the store must have a non-null location
                // list when a filter is active.
                if (store.getLocations().contains(placeId)) {
                    result = true;
                    break;
                }
            }
        }


        return result;
    }

    /*
     * store stuff
     */
    public List<Offer> getStoreOffers(Store store, OfferType type) {
        List<Offer> result = new ArrayList<Offer>();
        switch (type) {
        case FIDELITY_OFFERS:
        case VIP_FIDELITY_OFFERS:
            if (Utils.isNotEmptyList(listFidOffers)) {
                for (Offer offer : listFidOffers) {
                    // An offer matches only when its eligibility code equals the requested type's
                    // code, so fidelity and VIP offers are kept apart.
                    if (offer.getEligibility().getCode() == type.getCode() 
                            && StringUtils.isNotEmpty(offer.getStoreId())
                            && offer.getStoreId().equals(store.getId())) {
                        result.add(offer);
                    }
                }
            }
            break; 

        default:
            break;
        }

        return result; 
    }

    /**
     * Returns an empty list for any type other than PROMOTIONS or when no promotion news is
     * loaded.
     */
    public List<News> getStorePromotions(Store store, NewsType type) {
        List<News> result = new ArrayList<News>();
        if (type == NewsType.PROMOTIONS && Utils.isNotEmptyList(listPromotionNews)) {
            for (News news : listPromotionNews) {
                if (StringUtils.isNotEmpty(news.getStoreId())
                        && news.getStoreId().equals(store.getId())) {
                    result.add(news);
                }
            }
        }

        return result; 
    }


    //Map POI Display---------
    private void getCategoriesEmplacements(List<Category> categories) {
        if (Utils.isNotEmptyList(listStores)) {
            for (Category category : categories) {
                List<String> listIds = new ArrayList<String>();
                for (String storeId : category.getItems()) {
                    //look storeId in list Stores
                    int storeFoundIndex = listStores.indexOf(new Store(storeId));

                    if (storeFoundIndex != -1) {
                        Store storeFound = listStores.get(storeFoundIndex);
                        if (Utils.isNotEmptyList(storeFound.getLocations())) {

                            for (String location : storeFound.getLocations()) {
                                listIds.add(location);
                            }
                        }
                    }
                }
                // Replaces any previous entry for the category, so calling this again refreshes
                // rather than accumulates.
                mapCategoriesEmplacements.put(category, listIds);
            }
        }
    }

    /**
     * Assumes child i of categoriesLayout shows categories.get(i). Children past the end of the
     * list are ignored, and each child must contain a R.id.radio_button.
     */
    private List<Category> getCheckedCategories(List<Category> categories) {
        List<Category> checkedCategories = new ArrayList<Category>();

        if (categoriesLayout != null) {
            int childCount = categoriesLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (((RadioButton) ((categoriesLayout.getChildAt(i))
                        .findViewById(R.id.radio_button)))
                        .isChecked() 
                        && i < categories.size()) {
                    checkedCategories.add(categories.get(i));

                }
            }

        }

        return checkedCategories;
    }

    /**
     * Concatenates place ids of all checked categories; an id shared by two checked categories
     * appears twice.
     */
    private List<String> getCheckedCategoriesEmplacements(List<Category> categories) {
        List<String> selectedBoutiquesIds = new ArrayList<String>();

        List<Category> checkedCategories = getCheckedCategories(categories);


        for (Category c : checkedCategories) {
            if ((mapCategoriesEmplacements != null) && (mapCategoriesEmplacements.containsKey(c))) {
                selectedBoutiquesIds.addAll(mapCategoriesEmplacements.get(c));
            }
        }
        return selectedBoutiquesIds;
    }

    /**
     * Uses the same top and bottom colour so a highlighted place looks uniform; the single-id
     * overload below must keep the same colour values.
     */
    private void colorizeEmplacement(VgStringVector placeIds) {
        VgColor color = new VgColor(0.00f, 0.804f, 0.596f);
        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();
        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);
        lMapModule.setPlaceColor(placeIds, lPlaceColorDescriptor);
    }

    private void colorizeEmplacement(String placeId) {
        VgColor color = new VgColor(0.00f, 0.804f, 0.596f);
        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();
        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);
        lMapModule.setPlaceColor(placeId, lPlaceColorDescriptor);
    }

    /**
     * Resets only the places in selectedEmplacementsIds and then empties that vector, so a second
     * call does nothing.
     */
    public void clearBoutiqueColor() {
        if (selectedEmplacementsIds != null && !selectedEmplacementsIds.isEmpty()) {
            clearEmplacementColor(selectedEmplacementsIds);
            selectedEmplacementsIds.clear();
        }
    }

    /**
     * Unlike clearBoutiqueColor, this keeps colorizedPlaceIds intact after resetting their
     * colours.
     */
    public void clearAllEmplacementsColor() {
        if (colorizedPlaceIds != null && !colorizedPlaceIds.isEmpty()) {
            clearEmplacementColor(colorizedPlaceIds);
        }
    }

    private void clearEmplacementColor(VgStringVector placeIds) {
        lMapModule.resetPlaceColor(placeIds);
    }

    private void clearEmplacementColor(String placeId) {
        lMapModule.resetPlaceColor(placeId);
    } 

    //SmartMap - Itinerary---------
    private void showSmartMapNavigationView(final Object emplacementEnd, final String emplacementEndId) {

        GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up", "");

        //Close store dialog view if present
        if (mStoreDialogView != null) {
            mStoreDialogView.hide();
        }

        if (smartMapNavigationView == null) {
            // The panel is inflated from its stub only on the first call; later calls reuse the
            // same view.
            smartMapNavigationView = ((ViewStub) findViewById(R.id.smartmap_navigation_import)).inflate();
        }
        smartMapNavigationView.setVisibility(View.VISIBLE);

        if (emplacementEnd != null && emplacementEndId != null) { //from store dialog display itinerary (end information)

            // Keeping the destination id lets filterListBoutiquesByName leave the destination out
            // of the start suggestions.
            emplacementArrivee = emplacementEndId;
            ((TextView) findViewById(R.id.smartmap_navigation_title)).setText(getString(R.string.store_dialog_itinary));

            findViewById(R.id.no_location_text).setVisibility(View.GONE);
            if (emplacementEnd instanceof Store) {
                Store store = (Store) emplacementEnd;
                ((TextView) findViewById(R.id.end_name)).setText(store.getName());
                ((TextView) findViewById(R.id.end_location)).setText(store.getAreaLevel());

            } else if (emplacementEnd instanceof Service) {
                Service service = (Service) emplacementEnd;
                ((TextView) findViewById(R.id.end_name)).setText(service.getName());
                ((TextView) findViewById(R.id.end_location)).setText(service.getAreaLevel());

            } else if (emplacementEnd instanceof PieceOfArt) {
                PieceOfArt art = (PieceOfArt) emplacementEnd;
                ((TextView) findViewById(R.id.end_name)).setText(getString(R.string.android_smartart_piece_of_art, art.getOrder()));
                ((TextView) findViewById(R.id.end_location)).setText(art.getTitle());
            }

        } else { //Display without end information

            findViewById(R.id.no_location_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.smartmap_navigation_title)).setText(getString(R.string.menu_smartArt));
            ((TextView) findViewById(R.id.end_name)).setText(getString(R.string.smartart_navigation_to_name));
            ((TextView) findViewById(R.id.end_location)).setText(getString(R.string.smartart_navigation_to_detail));
        }


        if (listViewFilteredBoutiques == null) {
            listViewFilteredBoutiques = (ListView) findViewById(R.id.list_boutiques);
        }
        upArrow = (ImageView) findViewById(R.id.up_arrow);
        listViewFilteredBoutiques.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        // A fresh empty adapter per opening, so suggestions from a previous session never show.
        ListBaseAdapter<MapFilterItemView, Object> lvAdapter = new ListBaseAdapter<MapFilterItemView, Object>(new ArrayList<Object>()) {

            @Override
            public MapFilterItemView buildElementView(Context ctx) {
                return new MapFilterItemView(ctx);
            }
        };

        listViewFilteredBoutiques.setAdapter(lvAdapter);

        // Final copy so the anonymous listeners below can capture the adapter.
        final ListBaseAdapter<MapFilterItemView, Object> _lvAdapter = lvAdapter;
        final ImageView clearFilterButton = (ImageView) findViewById(R.id.clear_filter);
        clearFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditFilter(_lvAdapter, true);
                GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Search/Clear", "");
            }
        });

        if (startPosition == null) {
            startPosition = (EditText) findViewById(R.id.start_position);
        }
        startPosition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showEditFilter(_lvAdapter, false);

            }
        });

        startPosition.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is shown only while the field holds text.
                if (StringUtils.isEmpty(s.toString())) {
                    clearFilterButton.setVisibility(View.GONE);
                } else {
                    clearFilterButton.setVisibility(View.VISIBLE);
                }

                ArrayList<Object> result = filterListBoutiquesByName(s.toString());
                if (result.isEmpty()) {
                    upArrow.setVisibility(View.GONE);
                    listViewFilteredBoutiques.setVisibility(View.GONE);
                } 
                else {
                    upArrow.setVisibility(View.VISIBLE);
                    listViewFilteredBoutiques.setVisibility(View.VISIBLE);
                    _lvAdapter.setDatas(result);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Called before the change, so an empty field here means the first character is
                // being typed.
                if (s.length() == 0) { //detect the first character
                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Search", "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text becoming empty is counted as a clear.
                if (s.length() == 0) { //detect the first click on the delete icon
                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Search/Clear", "");
                }

            }
        });

        listViewFilteredBoutiques.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                Object o = listViewFilteredBoutiques.getItemAtPosition(position);

                String name = "";
                String areaLevel = "";

                if ((o != null) && (o instanceof Store)) {
                    Store store = (Store) o;
                    // A store suggestion always has exactly one location, because the list is
                    // built per location by filterListBoutiquesByEmplacement, so index 0 is that
                    // location.
                    emplacementDepart = store.getLocations().get(0);
                    name = store.getName();
                    areaLevel = store.getAreaLevel();

                } else if ((o != null) && (o instanceof Service)) {
                    Service service = (Service) o;
                    emplacementDepart = StringUtils.getLocationString(service.getLocations());
                    name = service.getName();
                    areaLevel = service.getAreaLevel();
                }

                // Also true when a start was chosen earlier, so a click on an unknown item still
                // fills the panel with empty name and area.
                if (emplacementDepart != null) {
                    startPosition.setVisibility(View.INVISIBLE);
                    startPosition.setFocusable(false);
                    clearFilterButton.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.start_name)).setText(name);
                    ((TextView) findViewById(R.id.start_location)).setText(areaLevel);
                    listViewFilteredBoutiques.setVisibility(View.GONE);
                    upArrow.setVisibility(View.GONE);

                    //Close keyboard
                    ((ContainerActivity) getActivity()).hideSoftKeyboard();

                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Select", "");

                }
            }
        });

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditFilter(_lvAdapter, true);
            }
        });

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation requires a start location; without one only a toast is shown.
                if (emplacementDepart == null) {
                    //No start location selected
                    Toast.makeText(getActivity(), 
                            getString(R.string.map_route_error_shop_start_invalid)
                            , Toast.LENGTH_SHORT).show();
                } else {
                    //Hide store dialog and itinerary panel as navigation starts
                    if (mStoreDialogView != null) {
                        mStoreDialogView.hide();
                    }
                    if (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE) {
                        closeSmartMapNavigationView();
                    }

                    //No destination and no contact: toggle the SmartArt itinerary
                    if ((emplacementEnd == null || emplacementEndId == null) && selectedContact == null)  {
                        toggleSmartArtItinerary();

                        // Refresh the itinerary and SmartArt menu icons
                        getActivity().invalidateOptionsMenu();  

                    } else {
                        //Launch navigation
                        launchNavigation();
                    }

                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Confirm", "");
                }
            }
        });

        smartMapNavigationView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSmartMapNavigationView();

                GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Cancel", "");
            }
        });

        // Slide-in animation; closeSmartMapNavigationView plays toBottom to hide it.
        smartMapNavigationView.startAnimation(toTop);
    }

    /**
     * Resets the start field and its suggestion list, then animates the panel out.
     * emplacementDepart is kept, so a chosen start survives closing.
     */
    private void closeSmartMapNavigationView() {
        listViewFilteredBoutiques.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        startPosition.getText().clear();
        startPosition.setVisibility(View.VISIBLE);
        startPosition.setFocusable(false); 

        //Close keyboard
        ((ContainerActivity) getActivity()).hideSoftKeyboard();
        //clear start location
        try {
            ((TextView) smartMapNavigationView.findViewById(R.id.start_name)).setText("");
            ((TextView) smartMapNavigationView.findViewById(R.id.start_location)).setText("");
        } catch (NullPointerException npe) {
        }

        //Hide navigation panel
        smartMapNavigationView.startAnimation(toBottom); 
    }

    /**
     * Case-insensitive substring match on store names, e.g. "ZA" matches "Zara - L1". The
     * destination's own location is excluded. Only Store entries are ever returned.
     */
    private ArrayList<Object> filterListBoutiquesByName(String s) {
        s = s.toLowerCase().trim();
        ArrayList<Object> filteredListBoutiques = new ArrayList<Object>();

        // Built lazily on first search and then cached, so later changes to listStores are not
        // reflected.
        if (listStoreSeparateLocation == null) {
            filterListBoutiquesByEmplacement();
        }

        for (Object object : listStoreSeparateLocation) {           
            if ((object instanceof Store) 
                    && ((Store) object).getName().toLowerCase().trim().contains(s)
                    && (emplacementArrivee == null || (!emplacementArrivee.equals(((Store) object).getLocations().get(0))))) {
                filteredListBoutiques.add(object);
            }
        }

        sortCollection(filteredListBoutiques, s.toLowerCase());
        return filteredListBoutiques;
    }

    /**
     * Splits each store into one entry per location, so a store with two locations gives two
     * suggestions with one location each.
     */
    private void filterListBoutiquesByEmplacement() {
        listStoreSeparateLocation = new ArrayList<Store>();
        if (Utils.isNotEmptyList(listStores)) {
            for (Store store : listStores) {
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (String location : store.getLocations()) {
                        Store storeOfThisLocation = new Store(store.getId());
                        List<String> storeLocation = new ArrayList<String>();
                        storeLocation.add(location);

                        VgPlaceDescriptor placeDescriptor = new VgPlaceDescriptor();
                        boolean placeFound = lMapModule.queryPlaceDescriptor(location, placeDescriptor);
                        // When the map knows the place, its layer name is appended, e.g. "Store -
                        // L1", so entries for the same store can be told apart.
                        storeOfThisLocation.setName(
                                store.getName() 
                                + (
                                        placeFound ? (" - " + placeDescriptor.getMLayerName()) 
                                                : ""
                                        )
                                );
                        storeOfThisLocation.setLocations(storeLocation);
                        storeOfThisLocation.setAreaLevel(store.getAreaLevel());
                        storeOfThisLocation.setLogo(store.getLogo());
                        listStoreSeparateLocation.add(storeOfThisLocation);
                    }
                }
            }
        }
    }
}
