/*
 * Hosts every screen of the app in one activity. Links from the drawer, the arc menu,
 * notifications and deep links all go through goToURL, which picks a fragment by scheme, host and
 * query parameters and hands it to changeMainFragment. The signed-in session lives in static
 * fields, so it outlives any one instance, and other screens read it through the static getters.
 * onCreate builds the toolbar, the drawer and its adapter before loadMenus, whose results go into
 * menuAdapter, and before routeIntent, which may show a fragment at once. Screens call back here
 * to fade, hide or overlay the toolbar and to blur what lies behind an overlay.
 */
package com.pritalia.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fenvenex.sdk.FenvenexSharedAPI;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.ContactHistory;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.ServicesSpaceService;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.parser.ContactHistoryParser;
import com.pritalia.datas.parser.ContactRequestParser;
import com.pritalia.helper.Logger;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.service.NotificationService;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.adapter.MenuAdapter;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.actus.NewsDetailFragment;
import com.pritalia.ui.fragment.actus.NewsFragment;
import com.pritalia.ui.fragment.assistant.AssistantFragment;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.boutiques.StoreListFragment;
import com.pritalia.ui.fragment.cartecadeau.CarteAccueilFragment;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.clickAndEat.ClickAndEatFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.couponing.CouponingFragment;
import com.pritalia.ui.fragment.fenvenex.FenvenexFragment;
import com.pritalia.ui.fragment.fidelite.FidCardFragment;
import com.pritalia.ui.fragment.giftfinder.GiftFinderFragment;
import com.pritalia.ui.fragment.goldenTicket.GoldenTicketFragment;
import com.pritalia.ui.fragment.infosPratiques.CenterInfosFragment;
import com.pritalia.ui.fragment.infosPratiques.InfoTraficFragment;
import com.pritalia.ui.fragment.infosPratiques.OuEstMaVoitureFragment;
import com.pritalia.ui.fragment.infosPratiques.ParkingFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.notifications.NotificationsListFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.offers.OffersListFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.recherche.SearchFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsListFragment;
import com.pritalia.ui.fragment.selfie.SelfieIntroFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceButtonsFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceInfoFragment;
import com.pritalia.ui.fragment.smartart.SmartArtDetailsFragment;
import com.pritalia.ui.fragment.smartart.SmartArtFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.fragment.styling.StylingFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.ui.widget.ArcMenu;
import com.pritalia.ui.widget.CustomSearchView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * The main screen: a toolbar, the drawer menu, the quick-access arc menu and the overlays over one
 * main fragment. It holds the session of the signed-in user and turns menu ids and in-app links
 * (scheme://menu, detail, prehome, fenvenex, link, tel) into screens.
 */
public class ContainerActivity extends URActivity {

	private static final Logger LOGGER = Logger.getLogger(ContainerActivity.class);

	// ================================================
	// Session, shared by every screen
	// ================================================

	private static User user;
	/**
	 * Session token; when the notification service broadcasts its error action,
	 * onNotificationServiceResult asks for a new one using the stored user's customer id.
	 */
	private static String token;
	/**
	 * Replaced whole by updateContactRequests on each request broadcast; null until the first one
	 * is parsed.
	 */
	private static List<ContactRequest> contactRequests;
	/**
	 * Replaced on each history broadcast, after which showNotifications refreshes the drawer and,
	 * if it is shown, the notifications list.
	 */
	private static List<ContactHistory> contactHistory;
	private static ServicesSpace servicesSpace;
	/**
	 * Keyed by numeric service id; openServicesSpace parses the link's id with Integer.valueOf and
	 * looks it up here, and a null map or unknown id falls back to the space list.
	 */
	private static Map<Integer, ServicesSpaceService> servicesSpaceServices;
	/**
	 * Created at most once per process in onCreate, and only when the centre config has a
	 * non-empty chat API key; null otherwise.
	 */
	private static FenvenexSharedAPI fenvenexSharedAPI;

	/**
	 * Raised by the map screens while they animate: touches are then dropped.
	 */
	public static boolean blockInterraction;
	/**
	 * The contact whose profile opened the meet-me map.
	 */
	public static User contact;
	/**
	 * Set in onCreate from the menu map already stored, then again by setMenuItems once the menus
	 * load.
	 */
	public static boolean hasCinema;

	public static User getCurrentUser() {
		return user;
	}

	public static void setUser(User u) {
		user = u;
	}

	/**
	 * A user object whose customer id StringUtils reports as empty still counts as a guest.
	 */
	public static boolean isUserConnected() {
		return user != null && StringUtils.isNotEmpty(user.getCustomerId());
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String t) {
		token = t;
	}

	public static List<ContactRequest> getContactRequests() {
		return contactRequests;
	}

	public static void setContactRequests(List<ContactRequest> requests) {
		contactRequests = requests;
	}

	public static List<ContactHistory> getContactHistory() {
		return contactHistory;
	}

	public static void setContactHistory(List<ContactHistory> history) {
		contactHistory = history;
	}

	public static ServicesSpace getServicesSpace() {
		return servicesSpace;
	}

	public static void setServicesSpace(ServicesSpace space) {
		servicesSpace = space;
	}

	public static Map<Integer, ServicesSpaceService> getServicesSpaceServices() {
		return servicesSpaceServices;
	}

	public static void setServicesSpaceServices(Map<Integer, ServicesSpaceService> services) {
		servicesSpaceServices = services;
	}

	/**
	 * "insite" or "outside" the centre; the arc menu offers other shortcuts in each case.
	 */
	public static String getUserSituation() {
		return AnalyticsLocationProvider.getInstance().isInCC() ? Const.IN_SITE : Const.OUTSIDE;
	}

	public static FenvenexSharedAPI getFenvenexSharedAPI() {
		return fenvenexSharedAPI;
	}

	// ================================================
	// Screen
	// ================================================

	/**
	 * What the screens asked of the toolbar: content under it (overlay), its opacity, hidden.
	 */
	public static class ToolbarState {
		public boolean isOverlay;
		/**
		 * 255 is fully opaque; restoreToolBar puts this value back on the background after a hide.
		 */
		public int transparency = 255;
		public boolean isHidden;
	}

	private Toolbar toolbar;
	/**
	 * One instance for the activity's life; the toolbar methods below write it and getToolbarState
	 * hands it out as is.
	 */
	private final ToolbarState toolbarState = new ToolbarState();
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private MenuAdapter menuAdapter;
	/**
	 * Empty until loadMenus answers, so clickAndSelectMenuItem finds no position before then.
	 */
	private List<MenuItem> itemMenuList = new ArrayList<>();
	/**
	 * Set by selectMenuLabel and by the web-page menu cases; getCurrentMenuLabel replaces it with
	 * the current fragment's remembered label when there is one.
	 */
	private String currentMenuLabel;
	/** Each menu screen's label, shown again when back returns to it. */
	private final Map<URFragment, String> menuLabels = new java.util.WeakHashMap<>();
	/**
	 * Final and handed out by reference, so callers fill and read this one map.
	 */
	private final HashMap<String, Location> listUserContactsWithLocation = new HashMap<>();
	private BroadcastReceiver notificationReceiver;

	@Override
	public int getMainLayoutId() {
		return R.layout.activity_container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Toolbar, with its own background so that screens can fade it
		toolbar = (Toolbar) findViewById(R.id.container_toolbar);
		toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.PRITALIA_GREEN)));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The search screen shows this field in place of the title
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(new CustomSearchView(this));
			actionBar.getCustomView().setVisibility(View.GONE);
		}

		// Drawer menu; the toggle keeps the toolbar's icon as the up arrow of stacked screens
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Opening the drawer hides the keyboard and tells the current fragment; closing tells it
		// too. getCurrentFragment may be null before the first screen is shown.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.menu_drawer_open,
				R.string.menu_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				hideSoftKeyboard();
				if (getCurrentFragment() != null) {
					getCurrentFragment().onDrawerMenuOpened();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (getCurrentFragment() != null) {
					getCurrentFragment().onDrawerMenuClosed();
				}
			}
		};
		// The toggle calls this only while its drawer indicator is disabled, which
		// onChangeMainFragment does once two or more fragments are stacked; the arrow then acts as
		// back.
		drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		drawerLayout.addDrawerListener(drawerToggle);
		// Aligns the icon with the drawer's current state; onChangeMainFragment calls it again
		// after switching the indicator.
		drawerToggle.syncState();

		RecyclerView menuList = (RecyclerView) findViewById(R.id.menu_list);
		menuList.setLayoutManager(new LinearLayoutManager(this));
		menuAdapter = new MenuAdapter(this);
		menuList.setAdapter(menuAdapter);
		menuAdapter.setFooter(buildMenuFooter());

		// Quick-access menu
		ArcMenuUtils.initArcMenu(this, (ArcMenu) findViewById(R.id.arc_menu), findViewById(R.id.arc_menu_layer));

		// The items reach the adapter through the subscriber: the loaded list in onNext or, on
		// error, the static menu.
		loadMenus();

		// Friend requests and history polled by the notification service
		notificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNotificationServiceResult(intent);
			}
		};
		// Three actions, each the app scheme followed by a NotificationService suffix;
		// onNotificationServiceResult tells them apart by that suffix.
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.app_scheme) + NotificationService.SERVICE_NOTIFICATION_REQUEST);
		filter.addAction(getString(R.string.app_scheme) + NotificationService.SERVICE_NOTIFICATION_HISTORY);
		filter.addAction(getString(R.string.app_scheme) + NotificationService.SERVICE_NOTIFICATION_ERROR);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(notificationReceiver, filter);

		// Chat SDK, for centres that offer it
		if (fenvenexSharedAPI == null && Centre.getInstance().getConfig() != null
				&& StringUtils.isNotEmpty(Centre.getInstance().getConfig().getFenvenexApiKey())) {
			fenvenexSharedAPI = new FenvenexSharedAPI(this);
		}

		// The splash has loaded the menu; the first timeline reads this before loadMenus answers
		hasCinema = MenuUtils.getMapMenuItem(this).containsKey(MenuUtils.ID_MENU_CINEMA);
		// A fresh start shows the linked or notified screen without stacking it; otherwise the
		// news menu opens through the same link path, including its login check.
		if (!routeIntent(getIntent(), false)) {
			goToURL(getString(R.string.app_scheme) + "://menu?target=" + MenuUtils.ID_MENU_ACTUS, false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent calls return the newest intent rather than the one that
		// started the activity.
		setIntent(intent);
		// over the screen already shown, so that back returns to it
		routeIntent(intent, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service polls friend requests only while someone is signed in
		Intent service = new Intent(this, NotificationService.class);
		if (isUserConnected()) {
			startService(service);
		} else {
			stopService(service);
		}
		// Redraws the drawer rows, as the session may have changed while another activity was in
		// front.
		updateMenuHeader();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}

	/**
	 * A deep link or a notification: returns false when the intent asks for no screen.
	 */
	private boolean routeIntent(Intent intent, boolean addToStack) {
		if (intent == null) {
			return false;
		}
		// A data URI wins over the smart-park extra, so an intent carrying both opens the link.
		if (intent.getData() != null) {
			goToURL(intent.getData().toString(), addToStack);
			return true;
		}
		// The smart-park flag is copied into the fragment's arguments, and the label is set from
		// the menu map so getCurrentMenuLabel returns that item's name.
		if (intent.getBooleanExtra(Const.SMARTPARK_NOTIFICATION, false)) {
			Bundle args = new Bundle();
			args.putBoolean(Const.SMARTPARK_NOTIFICATION, true);
			selectMenuLabel(MenuUtils.ID_MENU_SMARTPARK);
			changeMainFragment(withArguments(new SmartParkFragment(), args), addToStack);
			return true;
		}
		return false;
	}

	private void onNotificationServiceResult(Intent intent) {
		String action = intent.getAction();
		String data = intent.getStringExtra("data");
		try {
			// Matching by suffix works because every registered action is the app scheme plus one
			// of these constants.
			if (action.endsWith(NotificationService.SERVICE_NOTIFICATION_REQUEST)) {
				updateContactRequests(new JSONObject(data));
			} else if (action.endsWith(NotificationService.SERVICE_NOTIFICATION_HISTORY)) {
				setContactHistory(new ContactHistoryParser().parse(new JSONObject(data)));
				showNotifications();
			} else if (isUserConnected()) {
				// The session token expired
				GigyaManager gigyaManager = GigyaManager.getInstance(this);
				// Any other action that passes the filter is the error one: a guest gets nothing,
				// and a signed-in user gets a new token request built from the stored customer id
				// and the session token and secret.
				new URAPIManager(this, user.getCustomerId(), gigyaManager.getSessionToken(),
						gigyaManager.getSessionSecret()).getNewToken();
			}
		} catch (JSONException e) {
			// Unparsable data is only logged; the stored lists keep their previous values.
			LOGGER.e("notification service data", e);
		}
	}

	public void updateContactRequests(JSONObject data) {
		try {
			// A parse failure leaves the previous list in place; showNotifications runs either
			// way.
			setContactRequests(new ContactRequestParser().parse(data));
		} catch (JSONException e) {
			LOGGER.e("contact requests", e);
		}
		showNotifications();
	}

	/** The notifications row shows the count, and the notifications screen, when shown, the lists. */
	private void showNotifications() {
		menuAdapter.notifyDataSetChanged();
		if (getCurrentFragment() instanceof NotificationsListFragment) {
			((NotificationsListFragment) getCurrentFragment()).updateList();
		}
	}

	// ================================================
	// Menu
	// ================================================

	private void loadMenus() {
		mDataManager.getMenus().subscribe(new Subscriber<List<MenuItem>>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				LOGGER.e("menu", e);
				// On failure the drawer falls back to the static menu; MenuUtils.setMapMenuItem is
				// called only in onNext, so this path does not replace the map.
				setMenuItems(Datas.getInstance().loadStaticMenu(ContainerActivity.this));
			}

			@Override
			public void onNext(List<MenuItem> menuItems) {
				// The server's items carry image URLs; -1 is the rows' "no local icon" mark
				for (MenuItem item : menuItems) {
					if (item.getImageResourceOn() == 0) {
						item.setImageResourceOn(-1);
						item.setImageResourceOff(-1);
					}
				}
				MenuUtils.setMapMenuItem(menuItems);
				setMenuItems(menuItems);
			}
		});
	}

	/**
	 * Shared by the loaded and the static menu, so both paths refresh hasCinema and the drawer
	 * alike.
	 */
	private void setMenuItems(List<MenuItem> menuItems) {
		itemMenuList = menuItems;
		// Recomputed because the list now shown may add or drop the cinema item.
		hasCinema = MenuUtils.hasItem(this, MenuUtils.ID_MENU_CINEMA);
		menuAdapter.setMenuItems(menuItems);
	}

	private List<MenuAdapter.FooterBean> buildMenuFooter() {
		String prefix = getString(R.string.app_scheme) + "://menu?target=";
		List<MenuAdapter.FooterBean> footer = new ArrayList<>();
		footer.add(new MenuAdapter.FooterBean(getString(R.string.menu_footer_terms_of_use),
				getString(R.string.menu_footer_terms_of_use), prefix + MenuUtils.ID_MENU_TERMS_OF_USE));
		footer.add(new MenuAdapter.FooterBean(getString(R.string.menu_footer_privacy_policy),
				getString(R.string.menu_footer_privacy_policy), prefix + MenuUtils.ID_MENU_PRIVACY_POLICY));
		return footer;
	}

	public List<MenuItem> getItemMenuList() {
		return itemMenuList;
	}

	public String getCurrentMenuLabel() {
		// Null when the current fragment was not opened through openMenu; the last label set then
		// stays, e.g. a web page opened from a link keeps the previous menu's name.
		String shown = menuLabels.get(getCurrentFragment());
		if (shown != null) {
			currentMenuLabel = shown;
		}
		return currentMenuLabel;
	}

	public void clickAndSelectMenuItem(MenuItem item) {
		if (item != null) {
			// The item's url goes through the same routing as any link, without stacking.
			goToURL(item.getUrl());
			// indexOf uses equals; an item not in the loaded list gives -1 and leaves the
			// selection as it was.
			int position = itemMenuList.indexOf(item);
			if (position >= 0) {
				// the header row comes first
				menuAdapter.setSelectedPosition(position + 1);
			}
		}
	}

	public void closeMenuDrawer() {
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	public void updateMenuHeader() {
		menuAdapter.notifyDataSetChanged();
	}

	public boolean hasGigyaKey() {
		return Centre.getInstance().getConfig() != null
				&& StringUtils.isNotEmpty(Centre.getInstance().getConfig().getGigyaKey());
	}

	@Override
	public void onChangeMainFragment(boolean fromFragment) {
		hideSoftKeyboard();
		hideErrorView();
		// The navigation button goes back inside a stack, and opens the drawer at its root
		drawerToggle.setDrawerIndicatorEnabled(fragmentStack.size() < 2);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		drawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only then reaches the stacked screens.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			closeMenuDrawer();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// hidden while searching; shown otherwise as inflated, unless the screen's fragment hid it
		android.view.MenuItem search = menu.findItem(R.id.actionbar_search);
		if (search != null && getActionBarSearchingMode()) {
			search.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == R.id.actionbar_search) {
			// Search is passed true for addToStack, so back returns to the screen it was opened
			// from.
			changeMainFragment(new SearchFragment(), true, true);
			return true;
		}
		// The toggle handles the home button first; anything it does not consume goes to the base
		// class.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the flag is up the event is reported as handled and never reaches any view.
		return blockInterraction || super.dispatchTouchEvent(ev);
	}

	// ================================================
	// In-app links
	// ================================================

	public void goToURL(String url) {
		goToURL(url, false);
	}

	public void goToURL(String url, boolean addToStack) {
		goToURL(url, null, addToStack);
	}

	/**
	 * Opens what the link names: a screen for the app's own scheme, a web page in the app for
	 * http(s), and any other scheme in the app that handles it.
	 */
	public void goToURL(String url, String title, boolean addToStack) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// Scheme matching ignores case, so HTTPS links also open in the in-app web view.
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			openWebView(url, title, addToStack);
		} else if (getString(R.string.app_scheme).equalsIgnoreCase(scheme)) {
			// A switch on a null String throws, so a link without host is mapped to "" and reaches
			// the default branch.
			String type = uri.getHost() == null ? "" : uri.getHost();
			switch (type) {
				case Const.URL_INAPP_TYPE_MENU:
					openMenu(uri.getQueryParameter(Const.URL_INAPP_PARAM_TARGET), uri, addToStack);
					break;
				case Const.URL_INAPP_TYPE_DETAIL:
					openDetail(uri, addToStack);
					break;
				case Const.URL_INAPP_ESPACE_SERVICES:
					openServicesSpace(uri.getQueryParameter(Const.URL_INAPP_ESPACE_SERVICES_ID), addToStack);
					break;
				case Const.URL_INAPP_SERVICES:
					openService(uri.getQueryParameter(Const.URL_INAPP_SERVICES_ID), addToStack);
					break;
				case Const.URL_INAPP_PREHOME:
					// Starts the pre-home activity with no extra, unlike the login redirect in
					// openMenu.
					startActivity(new Intent(this, PreHomeActivity.class));
					break;
				case Const.URL_INAPP_FENVENEX:
					changeMainFragment(new FenvenexFragment(), addToStack, true);
					break;
				case Const.URL_INAPP_TYPE_LINK:
					// Unlike an http link, the page and its title come from query parameters; a
					// missing url is ignored by openWebView.
					openWebView(uri.getQueryParameter("url"), uri.getQueryParameter("title"), addToStack);
					break;
				case Const.URL_INAPP_TYPE_TEL:
					startOutside(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri.getQueryParameter("number"))));
					break;
				default:
					LOGGER.w("unknown in-app link " + url);
			}
		} else if (scheme != null) {
			// Any other scheme goes to whichever app handles it; a URL without scheme does
			// nothing.
			startOutside(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	private void startOutside(Intent intent) {
		try {
			// A link no installed app handles is only logged instead of ending the activity.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOGGER.e("no application for " + intent.getData());
		}
	}

	private void openWebView(String url, String title, boolean addToStack) {
		// Also guards the link and menu cases whose url parameter may be absent.
		if (StringUtils.isEmpty(url)) {
			return;
		}
		Bundle args = new Bundle();
		args.putString(Const.URL, url);
		args.putString(Const.TITLE, title);
		changeMainFragment(withArguments(new WebViewFragment(), args), addToStack, true);
	}

	private void selectMenuLabel(String target) {
		// An id missing from the map leaves the previous label unchanged.
		MenuItem item = MenuUtils.getMapMenuItem(this).get(target);
		if (item != null) {
			currentMenuLabel = item.getName();
		}
	}

	/**
	 * The screen of a menu id. An item that needs a session sends a guest to the login.
	 */
	private void openMenu(String target, Uri uri, boolean addToStack) {
		// A menu link without target does nothing.
		if (target == null) {
			return;
		}
		MenuItem item = MenuUtils.getMapMenuItem(this).get(target);
		// An id missing from the map has no item to check, so it opens without the login check.
		if (item != null && item.isNeedConnection() && !isUserConnected()) {
			Intent intent = new Intent(this, PreHomeActivity.class);
			intent.putExtra(Const.PREHOME_REASON, Const.PREHOME_LOGIN);
			startActivity(intent);
			return;
		}

		Bundle args = new Bundle();
		URFragment fragment;
		switch (target) {
			case MenuUtils.ID_MENU_ACTUS:
				fragment = new NewsFragment();
				break;
			case MenuUtils.ID_MENU_BOUTIQUES:
			case MenuUtils.ID_MENU_ESTABLISHMENTS:
				// Both ids share the list screen; the target argument tells it which id opened it.
				args.putString(StoreListFragment.TARGET, target);
				fragment = withArguments(new StoreListFragment(), args);
				break;
			case MenuUtils.ID_MENU_CINEMA:
				fragment = new MovieListFragment();
				break;
			case MenuUtils.ID_MENU_RESTAURANTS:
				fragment = new RestaurantsListFragment();
				break;
			case MenuUtils.ID_MENU_SERVICES:
				fragment = new ServicesFragment();
				break;
			case MenuUtils.ID_MENU_ESPACE_SERVICES:
			case MenuUtils.ID_MENU_CLICK_AND_SERVICES:
				fragment = new ServicesSpaceFragment();
				break;
			case MenuUtils.ID_MENU_CLICK_AND_EAT:
				fragment = new ClickAndEatFragment();
				break;
			case MenuUtils.ID_MENU_INFOS:
				fragment = new CenterInfosFragment();
				break;
			case MenuUtils.ID_MENU_PLAN:
				fragment = new PlanFragment();
				break;
			case MenuUtils.ID_MENU_SMARTPARK:
				fragment = new SmartParkFragment();
				break;
			case MenuUtils.ID_MENU_MEETME:
				fragment = new MeetMeFragment();
				break;
			case MenuUtils.ID_MENU_NOTIFICATIONS:
				fragment = new NotificationsListFragment();
				break;
			case MenuUtils.ID_MENU_CARTE_CADEAUX:
				fragment = new CarteAccueilFragment();
				break;
			case MenuUtils.ID_MENU_CARTE_FIDELITE:
				fragment = new FidCardFragment();
				break;
			case MenuUtils.ID_MENU_OFFERS:
				fragment = new OffersListFragment();
				break;
			case MenuUtils.ID_MENU_COUPONING:
				fragment = new CouponingFragment();
				break;
			case MenuUtils.ID_MENU_STYLING:
				fragment = new StylingFragment();
				break;
			case MenuUtils.ID_MENU_GIFT_FINDER:
				fragment = new GiftFinderFragment();
				break;
			case MenuUtils.ID_MENU_GOLDEN_TICKET:
				fragment = new GoldenTicketFragment();
				break;
			case MenuUtils.ID_MENU_SMARTART:
				fragment = new SmartArtFragment();
				break;
			case MenuUtils.ID_MENU_CALCUL_SOLDE:
				fragment = new AssistantFragment();
				break;
			case MenuUtils.ID_MENU_FENVENEX:
				fragment = new FenvenexFragment();
				break;
			case MenuUtils.ID_MENU_SELFIE:
				fragment = new SelfieIntroFragment();
				break;
			case MenuUtils.ID_MENU_TERMS_OF_USE:
			case MenuUtils.ID_MENU_PRIVACY_POLICY:
				// Without loaded centre infos there is no page address, so nothing opens.
				CenterInfo infos = Centre.getInstance().getInfos();
				if (infos == null) {
					return;
				}
				String title = getString(target.equals(MenuUtils.ID_MENU_TERMS_OF_USE)
						? R.string.menu_footer_terms_of_use : R.string.menu_footer_privacy_policy);
				// Set directly because these pages return before the fragment could be added to
				// menuLabels.
				currentMenuLabel = title;
				openWebView(target.equals(MenuUtils.ID_MENU_TERMS_OF_USE) ? infos.getUrlTermsOfUse()
						: infos.getUrlPrivacyPolicy(), title, addToStack);
				return;
			case MenuUtils.ID_MENU_WEBVIEW:
				// The page address comes from the item or the link, and the name from the item, so
				// an id missing from the map opens nothing.
				if (item == null) {
					return;
				}
				currentMenuLabel = item.getName();
				// the page's address is the link's own url parameter, or the item's url
				String page = uri.getQueryParameter("url");
				openWebView(page != null ? page : item.getUrl(), item.getName(), addToStack);
				return;
			default:
				LOGGER.w("unknown menu id " + target);
				return;
		}
		// The label is set first so menuLabels stores this target's name; for an id missing from
		// the map it stores the previous label.
		selectMenuLabel(target);
		menuLabels.put(fragment, currentMenuLabel);
		// addToStack fills both flags: false for a drawer click or a fresh start, true when
		// onNewIntent routes the link.
		changeMainFragment(fragment, addToStack, addToStack);
	}

	/**
	 * One item: scheme://detail?target=TYPE&...Id=ID
	 */
	private void openDetail(Uri uri, boolean addToStack) {
		String target = uri.getQueryParameter(Const.URL_INAPP_PARAM_TARGET);
		if (target == null) {
			return;
		}
		Bundle args = new Bundle();
		// Every branch that breaks sets fragment, so the setArguments below never sees null.
		URFragment fragment = null;
		switch (target) {
			case Const.URL_INAPP_DETAIL_BOUTIQUE:
				args.putString(Const.STORE_ID_KEY, uri.getQueryParameter(Const.URL_INAPP_PARAM_STORE_ID));
				fragment = new StoreDetailFragment();
				break;
			case Const.URL_INAPP_DETAIL_RESTAURANT:
				args.putString(Const.STORE_ID_KEY, uri.getQueryParameter(Const.URL_INAPP_PARAM_STORE_ID));
				fragment = new RestaurantDetailFragment();
				break;
			case Const.URL_INAPP_DETAIL_SERVICE:
				openService(uri.getQueryParameter(Const.URL_INAPP_SERVICES_ID), addToStack);
				return;
			case Const.URL_INAPP_DETAIL_FILM:
				args.putString(Const.MOVIE_ID_KEY, uri.getQueryParameter(Const.URL_INAPP_PARAM_FILM_ID));
				fragment = new MovieDetailFragment();
				break;
			case Const.URL_INAPP_DETAIL_OFFER:
				String offerId = uri.getQueryParameter(Const.URL_INAPP_PARAM_OFFER_ID);
				String promos = uri.getQueryParameter(Const.URL_INAPP_PARAM_PROMOS);
				// An offer id wins over promos; with neither, the offers list opens.
				if (StringUtils.isNotEmpty(offerId)) {
					args.putString(Const.OFFERS_ID_KEY, offerId);
					fragment = new OffersDetailFragment();
				} else if (StringUtils.isNotEmpty(promos)) {
					// the map, with the offers of that kind picked out
					args.putString(Const.URL_INAPP_PARAM_PROMOS, promos);
					fragment = new PlanFragment();
				} else {
					fragment = new OffersListFragment();
				}
				break;
			case Const.URL_INAPP_DETAIL_ACTU:
				args.putString(Const.NEWS_ID_KEY, uri.getQueryParameter(Const.URL_INAPP_PARAM_EVENT_ID));
				fragment = new NewsDetailFragment();
				break;
			case Const.URL_INAPP_DETAIL_SMARTART:
				args.putString(Const.SMARTART_ID, uri.getQueryParameter(Const.URL_INAPP_PARAM_SMARTART_ID));
				fragment = new SmartArtDetailsFragment();
				break;
			case Const.URL_INAPP_DETAIL_PLAN:
				args.putString(Const.MAP_PLACE_KEY, uri.getQueryParameter(Const.URL_INAPP_PARAM_PLACE_ID));
				fragment = new PlanFragment();
				break;
			case Const.URL_INAPP_DETAIL_INFOS_PRATIQUES:
				String subMenu = uri.getQueryParameter(Const.URL_INAPP_PARAM_ITEM);
				if (Const.URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_PARKING.equals(subMenu)) {
					fragment = new ParkingFragment();
				} else if (Const.URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_FINDMYCAR.equals(subMenu)) {
					fragment = new OuEstMaVoitureFragment();
				} else if (Const.URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_INFO_TRAFIC.equals(subMenu)) {
					fragment = new InfoTraficFragment();
				} else {
					fragment = new CenterInfosFragment();
				}
				break;
			default:
				LOGGER.w("unknown detail " + target);
				return;
		}
		// The infos-pratiques screens get no arguments at all rather than an empty Bundle.
		if (!args.isEmpty()) {
			fragment.setArguments(args);
		}
		// Detail screens always pass true as the third argument, whatever addToStack is.
		changeMainFragment(fragment, addToStack, true);
	}

	private void openService(String serviceId, boolean addToStack) {
		ServicesFragment fragment = new ServicesFragment();
		// Without an id the services list opens with no arguments.
		if (serviceId != null) {
			Bundle args = new Bundle();
			args.putString(Const.SERVICE_ID_KEY, serviceId);
			fragment.setArguments(args);
		}
		changeMainFragment(fragment, addToStack, true);
	}

	/**
	 * The services space; a service of it that is already loaded opens as its own list does.
	 */
	private void openServicesSpace(String serviceId, boolean addToStack) {
		ServicesSpaceService service = null;
		if (serviceId != null && servicesSpaceServices != null) {
			try {
				// Integer.valueOf throws on non-numeric text; that is logged and the space list
				// opens.
				service = servicesSpaceServices.get(Integer.valueOf(serviceId));
			} catch (NumberFormatException e) {
				LOGGER.w("services space id " + serviceId);
			}
		}
		// E.g. an id whose service has type 1 opens its buttons screen and type 0 its info screen;
		// any other type, or no match, opens the space list with the menu label.
		if (service != null && service.getType() == 0) {
			changeMainFragment(new ServicesSpaceInfoFragment(service), addToStack, true);
		} else if (service != null && service.getType() == 1) {
			changeMainFragment(new ServicesSpaceButtonsFragment(service), addToStack, true);
		} else {
			selectMenuLabel(MenuUtils.ID_MENU_ESPACE_SERVICES);
			changeMainFragment(new ServicesSpaceFragment(), addToStack, true);
		}
	}

	/**
	 * Generic so the caller keeps the concrete fragment type; the same instance is returned.
	 */
	private static <T extends URFragment> T withArguments(T fragment, Bundle args) {
		fragment.setArguments(args);
		return fragment;
	}

	// ================================================
	// Toolbar
	// ================================================

	public Toolbar getToolbar() {
		return toolbar;
	}

	public ToolbarState getToolbarState() {
		return toolbarState;
	}

	/**
	 * The screen's content starts at the top, under the toolbar.
	 */
	public void setToolbarOverlay() {
		setContentTopMargin(0);
	}

	public void removeToolbarOverlay() {
		// Pushes the content down by the toolbar's height in pixels so it starts below the
		// toolbar.
		setContentTopMargin(getResources().getDimensionPixelSize(R.dimen.toolbar_height));
	}

	private void setContentTopMargin(int margin) {
		View content = findViewById(R.id.main_container);
		// The cast fails unless main_container carries margin layout params; setLayoutParams makes
		// the new margin take effect.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
		params.topMargin = margin;
		content.setLayoutParams(params);
	}

	/**
	 * @param alpha 0 (transparent) to 255 (opaque)
	 */
	public void setToolbarTransparency(int alpha) {
		// Stored first so restoreToolBar can reapply the value after hideToolbar.
		toolbarState.transparency = alpha;
		toolbar.getBackground().setAlpha(alpha);
	}

	public void hideToolbar() {
		toolbarState.isHidden = true;
		// GONE also frees the toolbar's space; the state flag records the hide for anyone reading
		// getToolbarState.
		toolbar.setVisibility(View.GONE);
	}

	public void restoreToolBar() {
		toolbarState.isHidden = false;
		toolbar.setVisibility(View.VISIBLE);
		// Reapplies the last transparency, e.g. 120 set before the hide comes back as 120, not
		// opaque.
		toolbar.getBackground().setAlpha(toolbarState.transparency);
	}

	// ================================================
	// Keyboard, overlays
	// ================================================

	public void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view there is no window token, so nothing is hidden.
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard() {
		View focus = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			// SHOW_IMPLICIT asks for the keyboard without forcing it.
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Puts a blurred picture of the current screen behind the given overlay.
	 */
	public void setBlurredBackground(View overlay) {
		View content = findViewById(R.id.main_container);
		ImageView background = (ImageView) overlay.findViewById(R.id.background_image);
		// Before layout the container measures 0 wide or high, and createBitmap rejects a 0 size;
		// the overlay must also contain background_image.
		if (background == null || content.getWidth() == 0 || content.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the current screen into the bitmap, which the blur helper then applies to the
		// overlay's image.
		content.draw(new Canvas(bitmap));
		ImageUtils.blurImageWithEffect(false, 80, true, bitmap, background, this);
	}

	/**
	 * Last known places of the signed-in user's contacts, by customer id; the meet-me map fills it.
	 */
	public HashMap<String, Location> getListUserContactsWithLocation() {
		return listUserContactsWithLocation;
	}
}
