/*
 * Shows the detail screen of one store or establishment, taken either from a serialized argument
 * or loaded by id. From it the code fills the header, schedules, footer actions, an auto-scrolling
 * carousel of visuals, related stores and a paged horizontal product list. When the store comes
 * from an id request, a successful result also fetches the store's offers and appends the eligible
 * ones to the carousel list. Tapping a product opens an overlay that slides up, hides the toolbar
 * and pauses the carousel; closing it slides the overlay down and restarts the carousel. A static
 * stack of store ids, shared by every instance, records navigation between related stores.
 */
package com.pritalia.ui.fragment.boutiques;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.microsoft.azure.engagement.EngagementAgent;
import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Bookmark;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.helper.recycler_view_helper.CellAdapter;
import com.pritalia.helper.recycler_view_helper.CellList;
import com.pritalia.helper.recycler_view_helper.RecyclerCell;
import com.pritalia.helper.recycler_view_helper.RecyclerViewHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.adapter.ProductCellAdapter;
import com.pritalia.ui.cell.LoaderCell;
import com.pritalia.ui.cell.ProductCell;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.component.StoreEventView;
import com.pritalia.ui.component.StoreItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventStore;
import com.pritalia.webservice.event.EventWSSearchProduct;
import com.pritalia.webservice.service.ServiceSearch;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.Subscription;

/**
 * Several lifecycle methods and handlers cast getActivity() straight to ContainerActivity, so the
 * fragment must be hosted by that activity.
 */
public class StoreDetailFragment extends URContainerFragment {

    private static final Logger LOGGER = Logger.getLogger(StoreDetailFragment.class);
    /**
     * Page size of the product search. Each request asks for ROW results starting at mStart, and
     * each successful page moves mStart on by ROW (0, 20, 40 and so on).
     */
    private static final int ROW = 20;
    /**
     * Static, so it outlives single fragment instances. It holds ids of stores the user came from
     * through related-store links, and it is replaced by an empty stack whenever a screen opens
     * without a previous store.
     */
    private static Stack<String> stackedStores = new Stack<>();

    @BindView(R.id.btq_detail_visual_indicator)
    CirclePageIndicator pageIndicator;
    @BindView(R.id.btq_detail_visual_pager)
    ViewPager viewPager;
    @BindView(R.id.btq_detail_btn_horaires)
    ImageView scheduleButton;
    @BindView(R.id.btq_detail_rl_horaires_container)
    LinearLayout scheduleContainer;
    @BindView(R.id.btq_detail_rl_horaires)
    RelativeLayout scheduleLayout;
    @BindView(R.id.btq_detail_header)
    RelativeLayout headerLayout;
    @BindView(R.id.btq_detail_txt_zone)
    TextView headerText;
    @BindView(R.id.btq_detail_logo)
    ImageView logo;
    @BindView(R.id.btq_detail_txt_description)
    TextView description;
    @BindView(R.id.product)
    View productLayout;
    @BindView(R.id.btq_detail_focus_txt_desc)
    TextView productDescription;
    @BindView(R.id.btq_detail_focus_txt_subtitle)
    TextView productName;
    @BindView(R.id.btq_detail_focus_txt_title)
    TextView productStoreName;
    @BindView(R.id.btq_detail_focus_txt_price)
    TextView productPrice;
    @BindView(R.id.btq_detail_focus_txt_price_info)
    TextView productPriceInfo;
    @BindView(R.id.btq_detail_focus_txt_price_sales)
    TextView productPriceSales;
    @BindView(R.id.btq_detail_focus_txt_price_sales_info)
    TextView productPriceSalesInfo;
    @BindView(R.id.btq_detail_focus_price_layout)
    LinearLayout productPriceLayout;
    @BindView(R.id.btq_detail_focus_price_comment)
    TextView productPriceComment;

    @BindView(R.id.btq_detail_btn_call)
    ImageView phoneButton;
    @BindView(R.id.optionfooter)
    OptionFooterView footer;

    @BindView(R.id.fragment_boutique_detail_product_recycler_view)
    RecyclerView productRecyclerView;

    private boolean hideLocationButton;
    private boolean comeFromMenu;
    private Store store;
    /**
     * Product taken from PRODUCT_KEY; it is only displayed after the first layout pass set up in
     * onStart.
     */
    private Product mProduct;
    /**
     * Slide-up animation for the product overlay. Fill-after keeps the panel at its end position
     * instead of snapping back.
     */
    private Animation toTop;
    private Animation toBottom;
    private VisualPagerAdapter pagerAdapter;
    /**
     * Auto-advance timer of the carousel. Null means it is not running, and launchCarousel relies
     * on that to avoid starting a second timer.
     */
    private Timer timer;
    /**
     * Offset of the next product page; only productListLoaded advances it.
     */
    private int mStart = 0;
    /**
     * True while a product search is outstanding, so loadProducts does not start another.
     * productListLoaded clears it only when a valid page arrives, so after an empty or failed
     * result no further page is requested.
     */
    private Boolean mProductsLoading = false;
    private ProductCellAdapter mAdapter = new ProductCellAdapter();
    private CellList mCellList = new CellList();
    /**
     * Carousel items: the store's visual strings first, then Offer objects appended once the
     * offers request answers. The pager adapter renders each kind differently.
     */
    private List<Object> carouselList;
    /**
     * Selects which endpoint loads a store by id. A TARGET argument overrides this default.
     */
    private String mTarget = "stores";
    /**
     * Pending store-by-id request, kept so onDestroyView can release it.
     */
    private Subscription storeSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without TARGET keeps the default of stores.
            mTarget = getArguments().getString(StoreListFragment.TARGET, "stores");
        }
    }

    @Override
    protected String getAnalyticsName() {
        // Builds the screen name from the non-empty generic names of the store's categories,
        // followed by the store's generic name. For categories A and B and store S the parameters
        // are [A, B, S]. The name stays null while no store is known.
        String name = null;
        if (store != null) {
            List<String> parameters = new ArrayList<>();
            if (Utils.isNotEmptyList(store.getCategories())){
                for (Category category : store.getCategories()){
                    if (StringUtils.isNotEmpty(category.getGenericName())){
                        parameters.add(category.getGenericName());
                    }
                }
            }
            parameters.add(store.getGenericName());
            name = GAUtils.getAnalyticsNameWithParams("Shop/Detail", parameters);
        }

        return name;
    }

    @Override public int getMainLayoutId() {
        return R.layout.fragment_boutique_detail;
    }

    @Override
    public String getTitle(Context ctx) {
        // Falls back to the parent title until a store has been set.
        return store != null ? store.getName() : super.getTitle(ctx);
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        // Binding must come first because everything below, including loadStore, touches the bound
        // views.
        ButterKnife.bind(this, view);
        footer.showShareButton();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as false.
            comeFromMenu = bundle.getBoolean("MENU_KEY");
            hideLocationButton = bundle.getBoolean("STORE_HIDE_LOCATION");
            Store stackedStore = (Store) bundle.getSerializable("STACKED_KEY");
            String storeStack = stackedStore != null ? stackedStore.getId() : null;
            //dernier stack vient d'un menu, drop le stack
            if (storeStack == null) {
                stackedStores = new Stack<>();
            } else if (stackedStores.contains(storeStack)) {
                stackedStores.pop();
            } else {
                stackedStores.push(storeStack);
            }
            // An id takes precedence over a serialized store. The loader stays on screen until
            // storeLoaded runs.
            if (bundle.containsKey("STORE_ID")) {
                showLoader();
                //utiliser TARGET pour appeler le bon endpoint
                switch (mTarget) {
                    // Only the two target values handled here start a request; any other target
                    // starts none.
                    case "establishments":
                        storeSubscription = mdataManager.getEstablishmentById(bundle.getString("STORE_ID")).subscribe(new Subscriber<Store>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                LOGGER.e("getEstablishmentById", e);
                                // Failures also go through storeLoaded, which clears the loader
                                // and shows the error view.
                                storeLoaded(new EventStore(e, null));
                            }

                            @Override
                            public void onNext(Store establishment) {
                                storeLoaded(new EventStore(null, establishment));
                            }
                        });
                        break;
                    case "stores":
                        storeSubscription = mdataManager.getStoreById(bundle.getString("STORE_ID")).subscribe(new Subscriber<Store>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                LOGGER.e("getStoreByIds", e);
                                storeLoaded(new EventStore(e, null));
                            }

                            @Override
                            public void onNext(Store store) {
                                storeLoaded(new EventStore(null, store));
                            }
                        });
                        break;
                }
            } else if (bundle.containsKey("STORE_KEY")) {
                // A store passed whole is displayed at once, with no request, so no offers are
                // fetched for it.
                store = (Store) bundle.getSerializable("STORE_KEY");
                loadStore();
            }
            if (bundle.containsKey("PRODUCT_KEY")) {
                // Only stored here. It is shown later, once layout has happened.
                mProduct = (Product) bundle.getSerializable("PRODUCT_KEY");
            }
        }

        toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        toTop.setFillAfter(true);
        toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        toBottom.setFillAfter(true);
        toBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the end of the slide-down so the panel stays visible while it
                // moves. The carousel, which showProduct stopped, resumes here.
                productLayout.clearAnimation();
                productLayout.setVisibility(View.GONE);
                launchCarousel();
            }
        });

        // The layout manager is set once per view. The adapter itself is attached later in
        // loadStore.
        productRecyclerView.setLayoutManager(RecyclerViewHelper.getLayoutManager(getContext(), 1, RecyclerViewHelper.HORIZONTAL, mAdapter));
    }

    //affichage du produit différé jusqu'à la mise en page de la vue
    @Override
    public void onStart(){
        super.onStart();
        if (getView() != null){
            // Runs showProduct after a global layout pass, so the overlay and background are
            // handled once the views have been measured. Each onStart registers a new listener.
            getView().findViewById(R.id.fragment_boutique_detail_main_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mProduct != null){
                        showProduct(mProduct);
                    }
                    if (getView() != null){
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the auto-scroll stopped in onPause. It does nothing when a timer already runs
        // or the pager has fewer than two items.
        launchCarousel();
        // An open product overlay keeps the toolbar hidden when the screen comes back.
        if (productLayout != null && productLayout.getVisibility() == View.VISIBLE) {
            ((ContainerActivity) getActivity()).hideToolbar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ContainerActivity) getActivity()).restoreToolBar();
        // No page changes are posted while the screen is not in front.
        stopCarousel();
    }

    @Override
    public void onDestroyView() {
        // A store request still running is released with the view; the next view requests the
        // store again.
        if (storeSubscription != null) {
            storeSubscription.unsubscribe();
            storeSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Requires store to be set and the views bound. It is called either directly with a serialized
     * store or from storeLoaded.
     */
    private void loadStore() {
        String fragmentTitle = store.getName();
        if (comeFromMenu) {
            //si l'on vient du menu, mettre le nom de l'item du menu comme titre
            fragmentTitle = ((ContainerActivity) getActivity()).getCurrentMenuLabel();
        }
        ((ContainerActivity) getActivity()).setActionBarTitle(StringUtils.filterHtml(fragmentTitle));

        String name = store.getName();
        String category = "";
        // Only the first category's display name is reported. A store without categories reports
        // an empty string.
        if (Utils.isNotEmptyList(store.getCategories())) {
            category = store.getCategories().get(0).getName();
        }

        Bundle eventProperties = getAnalyticsActivityExtra();
        eventProperties.putString("Brand", name);
        eventProperties.putString("Category", category);
        eventProperties.putString("Name", name);
        Utils.logEvent(getActivity(), getAnalyticsActivityName(), eventProperties);

        // The header is hidden only when there is neither an area level nor any schedule.
        // Otherwise it is shown with the area level, which may be empty.
        if (TextUtils.isEmpty(store.getAreaLevel())
                && (store.getSchedules() == null || store.getSchedules().isEmpty())) {
            headerLayout.setVisibility(View.GONE);
        }else {
            headerText.setText(store.getAreaLevel());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Each schedule string becomes one row, and all rows share the same wrap-content
            // params. A null list hides the schedule button. An empty, non-null list keeps the
            // button but adds no rows.
            if (store.getSchedules() != null) {
                for (String schedule : store.getSchedules()) {
                    TextView schedulRow = new TextView(scheduleContainer.getContext());
                    schedulRow.setText(schedule);
                    schedulRow.setLayoutParams(params);
                    scheduleContainer.addView(schedulRow);
                }
            } else {
                scheduleButton.setVisibility(View.GONE);
            }
        }

        // The share template receives three arguments: a store label, the store name and a
        // centre-name string.
        String shareText = String.format(
                getString(R.string.android_share_text),
                getString(R.string.android_share_text_store),
                name,
                getString(R.string.centre_name_de));

        //Only if all store and config urls are available, add app link
        if (!Utils.isStringEmpty(getString(R.string.android_share_text_stores)) && !Utils.isStringEmpty(Config.getInstance().getUrlAppStore())
                && !Utils.isStringEmpty(Config.getInstance().getUrlPlayStore())) {

            // The second template receives the App Store URL first and the Play Store URL second.
            shareText += " " + String.format(getString(R.string.android_share_text_stores), Config.getInstance().getUrlAppStore(), Config.getInstance().getUrlPlayStore());
        }

        // The first visual is sent as the share image, or an empty string when there are none.
        String image = Utils.isEmptyList(store.getVisuals()) ? "" : store.getVisuals().get(0);
        // Final copies so the analytics runnables below can capture them.
        final String finalCategory = category;
        final String finalName = name;
        footer.setShareClickInfos(shareText,
                shareText,
                name,
                image,
                Centre.getInstance().getConfig().getUrlWebsite(),
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle eventProperties = new Bundle();
                        eventProperties.putString("Name", finalName);
                        eventProperties.putString("Category", finalCategory);
                        eventProperties.putString("Brand", finalName);
                        Utils.logEvent(footer.getContext(), "Share Store", eventProperties);
                    }
                });

        if (TextUtils.isEmpty(store.getLogo())) {
            logo.setVisibility(View.GONE);
        } else {
            // The boutique menu icon is passed to the image loader as the fallback drawable.
            ImageUtils.loadImageIntoView(getActivity(), logo, store.getLogo(), R.drawable.menu_ico_boutiques_off);
        }

        // Must run before storeLoaded's offers request, because those offers are appended to the
        // carouselList created here.
        initCarousel();

        //Initialisation du ReyclerView qui contient la liste paginée des produits
        productRecyclerView.setVisibility(View.GONE);
        // The recycler stays hidden until productListLoaded receives the first valid page. The
        // adapter shares mCellList, so later changes only need a notify.
        mAdapter.setData(mCellList);
        // Reaching the loader cell asks for the next page; loadProducts ignores the call while a
        // request is in flight.
        mAdapter.setOnLoadingReachedListener(new CellAdapter.OnLoadingReachedListener() {
            @Override
            public void onLoadingReached() {
                loadProducts();
            }
        });
        mAdapter.setOnItemClickListener(new CellAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int viewType, Bundle args) {
                // Product cells carry their product under PRODUCT_KEY. Clicks without one are
                // ignored.
                if (args != null && args.getSerializable("PRODUCT_KEY") != null) {
                    Product product = (Product) args.getSerializable("PRODUCT_KEY");
                    showProduct(product);
                }
            }
        });
        // A loader cell stays at the end of the list until a failed or empty result removes it.
        mCellList.addLoading(new LoaderCell());
        productRecyclerView.setAdapter(mAdapter);
        // This shadow view is shown again together with the product list.
        View fakeView = findViewById(R.id.btq_detail_logoshadow_iv);
        fakeView.setVisibility(View.GONE);
        // Fetches the page starting at the current mStart.
        loadProducts();

        // Each related store becomes a row. Clicking a row opens a new detail screen for that
        // store and passes this store as the previous one.
        if (Utils.isNotEmptyList(store.getRelatedStores())) {
            LinearLayout relatedStores = findViewById(R.id.btq_detail_related_stores);
            for (Store relatedStore : store.getRelatedStores()) {
                StoreItemView item = new StoreItemView(getActivity(), this);
                item.bind(relatedStore, 0, -1);
                item.setOnClickListener(new RelatedStoreClickListener(relatedStore.getId()));
                relatedStores.addView(item);
            }
        }

        if (store.getContent() != null) {
            // The content is HTML; LinkMovementMethod makes its links clickable.
            description.setText(Html.fromHtml(store.getContent()));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }

        String phone = store.getPhone();
        // An empty store phone falls back to the centre's phone.
        if (Utils.isStringEmpty(phone)) {
            phone = Centre.getInstance().getInfos().getPhone();
        }
        final String finalPhone = phone;
        // Phone features appear only on devices able to place calls and with a non-empty number.
        // With the support_like flag set, the header call button and a wishlist button are shown.
        // Without it, the footer gets a phone button.
        if (Utils.deviceCanTelephone(getActivity()) && StringUtils.isNotEmpty(finalPhone)) {
            if (getResources().getBoolean(R.bool.support_like)) {
                phoneButton.setVisibility(View.VISIBLE);
                footer.showWishlistButton();
                // The initial colour shows whether the signed-in user's bookmarks already hold
                // this store id.
                if (ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().getBookmarks().containsKey(store.getId())) {
                    footer.colorWishlistButton();
                } else {
                    footer.uncolorWishlistButton();
                }
                footer.setWishlistClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the bookmark in the local map first, then sends the bookmarks
                        // with updateBookmarks. The colour is refreshed from the local map only
                        // when the response has error code 0; any other code is just logged.
                        if (ContainerActivity.isUserConnected()) {
                            if (ContainerActivity.getCurrentUser().getBookmarks().containsKey(store.getId())) {
                                ContainerActivity.getCurrentUser().getBookmarks().remove(store.getId());
                            } else {
                                // A bookmark records the store id and its template id.
                                ContainerActivity.getCurrentUser().getBookmarks().put(store.getId(), new Bookmark(store.getId(), store.getTemplateId()));
                            }
                            GigyaManager.getInstance(getActivity()).updateBookmarks(new GSResponseListener() {
                                @Override
                                public void onGSResponse(String method, GSResponse response, Object context) {
                                    if (response.getErrorCode() != 0) {
                                        LOGGER.e("Requête échouée : echec de la mise a jour du profil Gigya a la fin de l'inscription par reseaux sociaux " + response);
                                    } else {
                                        if (ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().getBookmarks().containsKey(store.getId())) {
                                            footer.colorWishlistButton();
                                        } else {
                                            footer.uncolorWishlistButton();
                                        }
                                    }
                                }
                            });
                        }else {
                            // A user who is not signed in is sent to the pre-home screen instead.
                            startActivity(new Intent(getActivity(), PreHomeActivity.class));
                        }
                    }
                });
            } else {
                footer.showPhoneButton();
                footer.setPhoneClickInfos(finalPhone,
                        new Runnable() {
                            @Override
                            public void run() {
                                Bundle eventProperties = new Bundle();
                                eventProperties.putString("Name", finalName);
                                eventProperties.putString("Category", finalCategory);
                                eventProperties.putString("Brand", finalName);
                                Utils.logEvent(footer.getContext(), "Call Store", eventProperties);
                            }
                        });
            }
        }

        // Directions use the first location only. They can be turned off through
        // STORE_HIDE_LOCATION, which related-store navigation passes on to the next screen.
        if (Utils.isNotEmptyList(store.getLocations()) && !hideLocationButton) {
            footer.showDirectionsButton();
            footer.setDirectionClickInfos(store.getLocations().get(0), finalName, new Runnable() {
                @Override
                public void run() {
                    Bundle eventProperties = new Bundle();
                    eventProperties.putString("Name", finalName);
                    eventProperties.putString("Category", finalCategory);
                    eventProperties.putString("Brand", finalName);
                    Utils.logEvent(footer.getContext(), "Locate Store", eventProperties);
                    // compose GA param {categories}/{nom}
                    String param = "";
                    // For categories A and B and generic name s, param becomes A/B/s; with no
                    // categories it is just s.
                    if (Utils.isNotEmptyList(store.getCategories())) {
                        for (Category c : store.getCategories()){
                            param += c.getGenericName() + "/";
                        }
                    }
                    param += store.getGenericName();
                    GAUtils.sendEvent(mGATrackers, "Shop/Detail", "Navigate", param);
                }
            });
        }
    }

    private void initCarousel() {
        // Each call builds a new list and adapter. The adapter holds this same list object, to
        // which storeLoaded later appends offers.
        carouselList = new ArrayList<>();
        pagerAdapter = new VisualPagerAdapter(getActivity(), carouselList);
        viewPager.setAdapter(pagerAdapter);

        // With at least one visual the pager is filled. Otherwise the pager and its title are
        // hidden until offers arrive in storeLoaded.
        if (store.getVisuals() != null && !store.getVisuals().isEmpty()) {
            if (store.getVisuals() != null) {
                carouselList.addAll(store.getVisuals());
            }
            pagerAdapter.updateData(carouselList);
            // The dot indicator appears only for two or more items.
            if (carouselList.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
            } else {
                pageIndicator.setVisibility(View.GONE);
            }
            pageIndicator.setViewPager(viewPager);
            launchCarousel();
            FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The indicator is placed at the right, vertically centred.
            indicatorParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            pageIndicator.setLayoutParams(indicatorParams);
        } else {
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.carousel_title).setVisibility(View.GONE);
        }
    }

    private void launchCarousel() {
        // Starts at most one timer, and only with two or more pages, since a single page has
        // nothing to cycle.
        if (timer == null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
            timer = new Timer();
            final TimerTask carrouselVisuel =
                    new TimerTask() {
                        public void run() {
                            // TimerTask runs on a background thread, so the page change is posted
                            // to the pager's UI thread.
                            viewPager.post(new Runnable() {
                                public void run() {
                                    // Wraps back to the first page. With 3 items, the page after
                                    // index 2 is (2+1)%3 = 0.
                                    viewPager.setCurrentItem(
                                            (viewPager.getCurrentItem() + 1) % pagerAdapter.getCount());
                                }
                            });
                        }
                    };

            // First advance after 3 seconds, then one every 5 seconds.
            timer.schedule(carrouselVisuel, 3000, 5000);
        }
    }

    private void stopCarousel() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and launchCarousel
            // creates a new timer next time.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void loadProducts() {
        // exécuter les services de recherches seulement quand il y a un host et quand la requete n'a pas commencé
        if (!mProductsLoading && mdataManager.getMallConfig().getHostSearch() != null) {
            // Set before subscribing, so a call made while this request runs is ignored.
            mProductsLoading = true;
            // Searches with the wildcard query "*" limited to this store id, asking for ROW items
            // from offset mStart.
            ServiceSearch.searchProduct(getActivity(), "*", store.getId(), mStart, ROW).subscribe(new Subscriber<List<SearchStoresResult>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // The error is wrapped and passed on; productListLoaded then removes the
                    // loader cell.
                    productListLoaded(new EventWSSearchProduct(new Exception(e), null));
                }

                @Override
                public void onNext(List<SearchStoresResult> searchStoresResults) {
                    productListLoaded(new EventWSSearchProduct(null, searchStoresResults));
                }
            });
        }
    }

    private void showProduct(Product product) {
        // Stops the carousel and hands the overlay to setBlurredBackground. It then hides the
        // toolbar before the panel slides up.
        stopCarousel();
        ContainerActivity mactivity = (ContainerActivity) getActivity();
        mactivity.setBlurredBackground(productLayout);
        mactivity.hideToolbar();
        productLayout.setVisibility(View.VISIBLE);
        productLayout.startAnimation(toTop);
        ImageUtils.loadImageIntoView(getActivity(),
                (ImageView) findViewById(R.id.btq_detail_focus_iv),
                product.getVisual(),
                R.drawable.menu_ico_boutiques_off);

        //si pas de prix, on ne les montre jamais, y compris l'ancien prix
        if (StringUtils.isEmpty(product.getPrice())) {
            productPriceLayout.setVisibility(View.GONE);
            productPriceComment.setVisibility(View.GONE);
        } else {
            productPriceLayout.setVisibility(View.VISIBLE);
            productPriceComment.setVisibility(View.VISIBLE);
            productPrice.setText(StringUtils.getFormattedPrice(product.getPrice()));
            //si pas de prix spécial (vide ou à zéro), ne pas le montrer
            if (!StringUtils.isEmpty(product.getSalesPrice())
                    && !product.getSalesPrice().equals("0.0")) {
                // Only an empty sales price or the exact text "0.0" counts as no sale. Otherwise
                // the regular price is struck through and the sales price is shown.
                productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                productPriceSales.setVisibility(View.VISIBLE);
                productPriceSales.setText(StringUtils.getFormattedPrice(product.getSalesPrice()));
                productPriceInfo.setVisibility(View.GONE);
                productPriceSalesInfo.setVisibility(View.VISIBLE);
            } else {
                // The strike-through is cleared explicitly because the same TextView is reused for
                // every product shown.
                productPrice.setPaintFlags(productPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                productPriceSales.setVisibility(View.GONE);
                productPriceSalesInfo.setVisibility(View.GONE);
            }

        }

        productStoreName.setText(store.getName());
        productName.setText(product.getName());
        productDescription.setText(product.getContent());

        Bundle eventProperties = new Bundle();
        eventProperties.putString("Brand", store.getName());
        // A store without categories sends an empty category, as loadStore and callStore do.
        eventProperties.putString("Category", Utils.isNotEmptyList(store.getCategories()) ? store.getCategories().get(0).getName() : "");
        eventProperties.putString("Price", product.getPrice());

        // Opens an engagement activity named Product details, which closeProductView ends.
        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "Product details", eventProperties);

        // With support_like set, the overlay footer shows a wishlist button; otherwise the overlay
        // footer is hidden.
        if (getResources().getBoolean(R.bool.support_like)) {
            showProductFooter();
        } else {
            View footer = findViewById(R.id.btq_detail_focus_optionfooter);
            footer.setVisibility(View.GONE);
        }
    }

    private void showProductFooter() {
        OptionFooterView footer = (OptionFooterView) findViewById(R.id.btq_detail_focus_optionfooter);
        footer.showWishlistButton();
    }

    @OnClick(R.id.btq_detail_btn_horaires)
    public void openSchedulePanel() {
        // When the panel is visible, it slides up by its own height over 500 ms and is hidden only
        // when the animation ends. Otherwise it is made visible and slides down from above. The
        // button icon switches between clock and cross to match.
        if (scheduleLayout.getVisibility() == View.VISIBLE) {
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            slide.setDuration(500);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scheduleLayout.setVisibility(View.GONE);
                    scheduleButton.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scheduleLayout.startAnimation(slide);
        } else {
            // Only opening the panel is logged.
            Utils.logEvent(scheduleButton.getContext(), "Click Opening Hours");
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slide.setDuration(500);
            scheduleLayout.startAnimation(slide);
            scheduleLayout.setVisibility(View.VISIBLE);
            scheduleButton.setImageDrawable(getResources().getDrawable(R.drawable.croix));
        }
    }

    @OnClick(R.id.btq_detail_btn_call)
    public void callStore() {
        Bundle eventProperties = new Bundle();
        eventProperties.putString("Name", store.getName());
        eventProperties.putString("Category", Utils.isNotEmptyList(store.getCategories()) ? store.getCategories().get(0).getName() : "");
        eventProperties.putString("Brand", store.getName());
        Utils.logEvent(footer.getContext(), "Call Store", eventProperties);

        // Uses the same fallback to the centre's phone as loadStore.
        String phone = store.getPhone();
        if (Utils.isStringEmpty(phone)) {
            phone = Centre.getInstance().getInfos().getPhone();
        }
        // Dots are removed before building the tel: URI, so 01.23.45 becomes tel:012345.
        // ACTION_DIAL opens the dialer without placing the call.
        String url = "tel:" + phone.replace(".", "");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.btq_detail_btn_close)
    public void closeProductView() {
        ((ContainerActivity) getActivity()).restoreToolBar();
        // The toBottom listener hides the panel and restarts the carousel once this animation
        // ends.
        productLayout.startAnimation(toBottom);
        EngagementAgent.getInstance(getActivity()).endActivity();
    }

    /**
     * Receives the store-by-id result. On success it fills the screen, logs a similar-store event
     * when the screen came from another store, and requests the store's offers. On error it shows
     * the error view.
     */
    @Subscribe
    public void storeLoaded(EventStore event) {
        removeLoader();
        if (event.getError() == null) {
            store = event.getResult();
            loadStore();

            // Lors de l'affichage d'un store, envoi un event avec le store précédent (si existe) dans 'Brand',
            // le store en cours dans 'Brand_to' et leurs catégories respectives
            if (getArguments().containsKey("STACKED_KEY")) {
                Store previousStore = (Store) getArguments().getSerializable("STACKED_KEY");
                if (previousStore != null) {
                    Bundle eventProperties = new Bundle();
                    eventProperties.putString("Brand", previousStore.getName());
                    eventProperties.putString("Category", Utils.isNotEmptyList(previousStore.getCategories()) ? previousStore.getCategories().get(0).getName() : "");
                    eventProperties.putString("Brand_to", store.getName());
                    eventProperties.putString("Category_to", Utils.isNotEmptyList(store.getCategories()) ? store.getCategories().get(0).getName() : "");
                    eventProperties.putString("Name", store.getName());
                    Utils.logEvent(getActivity(), "Click Similar Store", eventProperties);
                }
            }

            mdataManager.getOffersByStoreId(store.getId()).subscribe(new Subscriber<List<Offer>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    LOGGER.e("Retrofit error : " + e);
                }

                @Override
                public void onNext(List<Offer> offerList) {
                    LOGGER.d("Retrofit OfferList response : 200");
                    // Offers can make the carousel visible even when the store had no visuals.
                    if (viewPager.getVisibility() == View.GONE) {
                        viewPager.setVisibility(View.VISIBLE);
                        findViewById(R.id.carousel_title).setVisibility(View.VISIBLE);
                    }

                    for (Offer offer : offerList) {
                        //n'ajouter en image que les offres fidélité
                        if (offer.getEligibility() != null &&
                                (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode() ||
                                (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() && ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP()))) {
                            // Fidelity offers are kept for everyone, VIP fidelity offers only for
                            // a signed-in VIP user. Offers without eligibility are skipped.
                            carouselList.add(offer);
                        }
                    }
                    // Refreshes the pager but starts no timer. If offers alone bring the count to
                    // two or more, auto-scroll begins at the next launchCarousel call, from
                    // onResume or the overlay closing.
                    pagerAdapter.updateData(carouselList);
                }
            });
        } else {
            showErrorView();
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it turns each carousel item into a
     * StoreEventView.
     */
    private static class VisualPagerAdapter extends PagerAdapter {
        private Context mcontext;
        private List<Object> carouselList;

        private VisualPagerAdapter(Context ctx, List<Object> carouselList) {
            mcontext = ctx;
            this.carouselList = carouselList;
        }

        public void updateData(List<Object> carouselList) {
            this.carouselList = carouselList;
            this.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StoreEventView view = new StoreEventView(container.getContext());

            // String items are bound directly. Offer items get a badge chosen by their eligibility
            // and open the offer detail when clicked.
            Object data = carouselList.get(position);
            if (data instanceof String) {
                view.bind((String) data);
                container.addView(view);
            } else if (data instanceof Offer) {
                final Offer offer = (Offer) data;
                //ajouter bandeau fidélité dans l'image
                if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()) {
                    View hasCardLayout = view.findViewById(R.id.bandeau_fid);
                    hasCardLayout.setVisibility(View.VISIBLE);
                } else if (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()) {
                    TextView hasCardTextView = (TextView) view.findViewById(R.id.bandeau_fid);
                    hasCardTextView.setText(mcontext.getString(R.string.stores_details_loyalty_worker_card_offer));
                    hasCardTextView.setBackgroundColor(Color.BLACK);
                    hasCardTextView.setVisibility(View.VISIBLE);
                    //Pour les offres VIP on utilise l'image adhoc
                    ImageView cardIcon = (ImageView) view.findViewById(R.id.carte_fid_recto);
                    cardIcon.setImageResource(R.drawable.loyalty_pro_card);
                }
                view.bind(offer);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //on suppose que l'offre ne peut être qu'une offre de fidélité
                        ContainerActivity activity = (ContainerActivity) view.getContext();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("OFFERS_ID_KEY", offer.getId());
                        URContainerFragment fragment = new OffersDetailFragment();
                        fragment.setArguments(bundle);
                        activity.changeMainFragment(fragment, true, true);

                    }
                });
                container.addView(view);
            } else {
                // Any other item type produces no view.
                view = null;
            }
            return view;
        }

        @Override
        public int getCount() {
            return carouselList != null ? carouselList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page key is the view itself, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((RelativeLayout) object);
            }
        }
    }

    /**
     * Inner, not static, so it reads the current store and hideLocationButton at click time.
     */
    private class RelatedStoreClickListener implements View.OnClickListener {
        private String id;

        private RelatedStoreClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            ContainerActivity activity = (ContainerActivity) getActivity();
            Bundle bundle = new Bundle();
            bundle.putString("STORE_ID", id);
            // Passing this store as STACKED_KEY makes the new screen push this store's id on the
            // stack and log a similar-store event.
            bundle.putSerializable("STACKED_KEY", store);
            bundle.putBoolean("STORE_HIDE_LOCATION", hideLocationButton);
            URContainerFragment fragment = new StoreDetailFragment();
            fragment.setArguments(bundle);
            activity.changeMainFragment(fragment, true, true);
        }
    }

    /**
     * Only an error-free, non-empty result whose first entry is non-null counts as a page.
     * Anything else removes the loader cell, and because mProductsLoading stays true, no further
     * page is requested.
     */
    public void productListLoaded(EventWSSearchProduct event) {
        if (event.getError() == null && event.getResult() != null && event.getResult().size() > 0 && event.getResult().get(0) != null) {
            mProductsLoading = false;
            // Advances the offset, so after the first page mStart goes from 0 to 20.
            mStart += ROW;
            productRecyclerView.setVisibility(View.VISIBLE);

            View fakeView = findViewById(R.id.btq_detail_logoshadow_iv);
            fakeView.setVisibility(View.VISIBLE);

            // Only the first search result's products are used.
            List<Product> products = event.getResult().get(0).getProducts();

            ArrayList<RecyclerCell> newCellList = new ArrayList<>();
            for (Product prod : products) {
                newCellList.add(new ProductCell(prod));
            }
            // A page with no products adds no cells, but loading stays enabled because the flag
            // was already cleared.
            if(newCellList.size() > 0) {
                mCellList.add(newCellList);
            }

        } else {
            mCellList.removeLoading();
        }
        // Notified in every case, so both added cells and a removed loader appear.
        mAdapter.notifyDataSetChanged();
    }
}
