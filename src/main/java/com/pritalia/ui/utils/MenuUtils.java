/*
 * Resolves navigation menu entries keyed by string identifiers. A lazily built static map pairs
 * each of 24 identifiers with a MenuItem carrying a label string, off and on icons and a flag. A
 * second map is filled from a supplied list and takes precedence whenever it is non-empty.
 * getMapMenuItem is the lookup point, returning the supplied map or falling back to the built-in
 * one, and hasItem tests an activity's current item list for one identifier. Both maps live in
 * static fields shared by the whole process.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.HashMap;
import java.util.List;

public class MenuUtils {
	/**
	 * Each identifier is both the map key and the identifier passed to the MenuItem constructor.
	 * TERMS_OF_USE, PRIVACY_POLICY, WEBVIEW and SELFIE get no entry in the built-in map, so a
	 * lookup for them returns null unless a supplied list carries them.
	 */
	public static final String ID_MENU_FENVENEX = "fenvenex";
	public static final String ID_MENU_NOTIFICATIONS = "notifications";
	public static final String ID_MENU_TERMS_OF_USE = "termsOfUse";
	public static final String ID_MENU_INFOS = "practicalInformation";
	public static final String ID_MENU_MEETME = "meetMe";
	public static final String ID_MENU_COUPONING = "couponing";
	public static final String ID_MENU_ACTUS = "timeline";
	public static final String ID_MENU_BOUTIQUES = "stores";
	public static final String ID_MENU_CINEMA = "movies";
	public static final String ID_MENU_SERVICES = "services";
	public static final String ID_MENU_RESTAURANTS = "restaurants";
	public static final String ID_MENU_PLAN = "map";
	public static final String ID_MENU_CARTE_CADEAUX = "giftCard";
	public static final String ID_MENU_CARTE_FIDELITE = "loyaltyCard";
	public static final String ID_MENU_SMARTPARK = "smartPark";
	public static final String ID_MENU_SMARTART = "smartArt";
	public static final String ID_MENU_STYLING = "styling";
	public static final String ID_MENU_PRIVACY_POLICY = "privacyPolicy";
	public static final String ID_MENU_GIFT_FINDER = "giftFinder";
	public static final String ID_MENU_ESPACE_SERVICES = "servicesSpace";
	public static final String ID_MENU_CLICK_AND_SERVICES = "servicesArea";
	public static final String ID_MENU_ESTABLISHMENTS = "establishments";
	public static final String ID_MENU_CLICK_AND_EAT = "clickAndEat";
	public static final String ID_MENU_GOLDEN_TICKET = "goldenTicket";
	public static final String ID_MENU_CALCUL_SOLDE = "saleCalculator";
    public static final String ID_MENU_WEBVIEW = "webview";
    public static final String ID_MENU_OFFERS = "offers";
    public static final String ID_MENU_SELFIE = "selfie";

	/**
	 * Detail-sheet type names, a separate set of strings from the menu identifiers above.
	 */
	public static final String FICHE_DETAIL_RESTAURANT = "restaurant";
	public static final String FICHE_DETAIL_BOUTIQUE = "boutique";
	public static final String FICHE_DETAIL_SERVICE = "service";
	public static final String FICHE_DETAIL_ACTUALITE = "evenement";

	/**
	 * Filled by setMapMenuItem and keyed by each item's target; null until that method first runs.
	 */
	private static HashMap<String, MenuItem> mapMenuItem;

	/**
	 * Built-in defaults, created on the first getStaticMapMenuItem call and returned unchanged
	 * afterwards.
	 */
	private static HashMap<String, MenuItem> staticMapMenuItem;
	
	/**
	 * The map is built only once, so the Context of the first call goes to every MenuItem
	 * constructor and later calls ignore their argument. Callers all get the same instance, so any
	 * change one of them makes is seen by the rest. Some identifiers share resources: stores and
	 * establishments reuse the same icons, and servicesSpace and servicesArea reuse both label and
	 * icons.
	 */
	public static HashMap<String, MenuItem> getStaticMapMenuItem(Context context) {
		if (staticMapMenuItem == null) {
			staticMapMenuItem = new HashMap<String, MenuItem>();
			staticMapMenuItem.put(ID_MENU_FENVENEX, new MenuItem(context, ID_MENU_FENVENEX, R.string.menu_fenvenex,
                    R.drawable.menu_ico_fenvenex_off, R.drawable.menu_ico_fenvenex_on, false));
			// Notifications is the only entry built with the final flag set to true.
			staticMapMenuItem.put(ID_MENU_NOTIFICATIONS, new MenuItem(context, ID_MENU_NOTIFICATIONS, R.string.menu_notifications,
                    R.drawable.menu_ico_notifications_off, R.drawable.menu_ico_notifications_on, true));
			staticMapMenuItem.put(ID_MENU_ACTUS, new MenuItem(context, ID_MENU_ACTUS, R.string.menu_timeline,
                    R.drawable.menu_ico_actus_off, R.drawable.menu_ico_actus_on, false));
			staticMapMenuItem.put(ID_MENU_BOUTIQUES, new MenuItem(context, ID_MENU_BOUTIQUES, R.string.menu_stores,
                    R.drawable.menu_ico_boutiques_off, R.drawable.menu_ico_boutiques_on, false));
			staticMapMenuItem.put(ID_MENU_ESTABLISHMENTS, new MenuItem(context, ID_MENU_ESTABLISHMENTS, R.string.menu_establishments,
                    R.drawable.menu_ico_boutiques_off, R.drawable.menu_ico_boutiques_on, false));
			staticMapMenuItem.put(ID_MENU_CINEMA, new MenuItem(context, ID_MENU_CINEMA, R.string.menu_movies,
                    R.drawable.menu_ico_cinema_off, R.drawable.menu_ico_cinema_on, false));
			staticMapMenuItem.put(ID_MENU_RESTAURANTS, new MenuItem(context, ID_MENU_RESTAURANTS, R.string.menu_restaurants,
                    R.drawable.menu_ico_restaurants_off, R.drawable.menu_ico_restaurants_on, false));
			staticMapMenuItem.put(ID_MENU_SERVICES, new MenuItem(context, ID_MENU_SERVICES, R.string.menu_services,
                    R.drawable.menu_ico_services_off, R.drawable.menu_ico_services_on, false));
			staticMapMenuItem.put(ID_MENU_ESPACE_SERVICES, new MenuItem(context, ID_MENU_ESPACE_SERVICES, R.string.menu_services_space,
                    R.drawable.menu_ico_services_off, R.drawable.menu_ico_services_on, false));
			staticMapMenuItem.put(ID_MENU_CLICK_AND_SERVICES, new MenuItem(context, ID_MENU_CLICK_AND_SERVICES, R.string.menu_services_space,
                    R.drawable.menu_ico_services_off, R.drawable.menu_ico_services_on, false));
			staticMapMenuItem.put(ID_MENU_INFOS, new MenuItem(context, ID_MENU_INFOS, R.string.menu_practicalInformation,
                    R.drawable.menu_ico_infos_off, R.drawable.menu_ico_infos_on, false));
			staticMapMenuItem.put(ID_MENU_PLAN, new MenuItem(context, ID_MENU_PLAN, R.string.menu_map,
                    R.drawable.menu_ico_plan_off, R.drawable.menu_ico_plan_on, false));
			staticMapMenuItem.put(ID_MENU_MEETME, new MenuItem(context, ID_MENU_MEETME, R.string.menu_meetmyfriends,
                    R.drawable.menu_ico_meetme_off, R.drawable.menu_ico_meetme_on, false));
			staticMapMenuItem.put(ID_MENU_CARTE_CADEAUX, new MenuItem(context, ID_MENU_CARTE_CADEAUX, R.string.menu_giftCard,
                    R.drawable.menu_ico_cartecadeaux_off, R.drawable.menu_ico_cartecadeaux_on, false));
			staticMapMenuItem.put(ID_MENU_CALCUL_SOLDE, new MenuItem(context, ID_MENU_CALCUL_SOLDE, R.string.menu_saleCalculator,
                    R.drawable.menu_ico_calculsolde_off, R.drawable.menu_ico_calculsolde_on, false));
			staticMapMenuItem.put(ID_MENU_GIFT_FINDER, new MenuItem(context, ID_MENU_GIFT_FINDER, R.string.menu_giftFinder,
                    R.drawable.menu_ico_giftfinder_off, R.drawable.menu_ico_giftfinder_on, false));
			staticMapMenuItem.put(ID_MENU_COUPONING, new MenuItem(context, ID_MENU_COUPONING, R.string.menu_couponing,
                    R.drawable.menu_ico_couponing_off, R.drawable.menu_ico_couponing_on, false));
			staticMapMenuItem.put(ID_MENU_CARTE_FIDELITE, new MenuItem(context, ID_MENU_CARTE_FIDELITE, R.string.menu_loyaltyCard,
                    R.drawable.menu_ico_cartefidelite_off, R.drawable.menu_ico_cartefidelite_on, false));
			staticMapMenuItem.put(ID_MENU_OFFERS, new MenuItem(context, ID_MENU_OFFERS, R.string.loyalty_tab_offers,
                    R.drawable.menu_ico_cartefidelite_off, R.drawable.menu_ico_cartefidelite_on, false));
			staticMapMenuItem.put(ID_MENU_STYLING, new MenuItem(context, ID_MENU_STYLING, R.string.menu_styling,
                    R.drawable.menu_ico_styling_off, R.drawable.menu_ico_styling_on, false));
			staticMapMenuItem.put(ID_MENU_GOLDEN_TICKET, new MenuItem(context, ID_MENU_GOLDEN_TICKET, R.string.menu_goldenTicket,
					R.drawable.menu_ico_goldenticket_off, R.drawable.menu_ico_goldenticket_on, false));
			staticMapMenuItem.put(ID_MENU_SMARTPARK, new MenuItem(context, ID_MENU_SMARTPARK, R.string.menu_smartpark,
                    R.drawable.menu_ico_smartpark_off, R.drawable.menu_ico_smartpark_on, false));
			staticMapMenuItem.put(ID_MENU_SMARTART, new MenuItem(context, ID_MENU_SMARTART, R.string.menu_smartArt,
                    R.drawable.menu_ico_smartart_off, R.drawable.menu_ico_smartart_on, false));
			// Click and eat gets -1 for both icons instead of drawable ids, so whatever reads
			// these icon ids receives -1 rather than a resource.
			staticMapMenuItem.put(ID_MENU_CLICK_AND_EAT, new MenuItem(context, ID_MENU_CLICK_AND_EAT, R.string.menu_click_and_eat,
                    -1, -1, false));
		}
		return staticMapMenuItem;
	}
	
	/**
	 * Always replaces the previous map with a fresh one before filling it. When
	 * Utils.isNotEmptyList rejects the list, the new map stays empty and getMapMenuItem falls back
	 * to the defaults. If two items share a target, the later one in the list wins.
	 */
	public static void setMapMenuItem(List<MenuItem> lstMenuItem) {
		mapMenuItem = new HashMap<String, MenuItem>();
		if (Utils.isNotEmptyList(lstMenuItem)) {
			for (MenuItem menuItem : lstMenuItem)
				mapMenuItem.put(menuItem.getTarget(), menuItem);
		}
	}

	/**
	 * Returns the supplied map only when it exists and holds at least one entry, and otherwise the
	 * built-in one, built with CTX on first need. Example: after setMapMenuItem receives three
	 * items, only those three targets resolve, and none of the defaults are merged in.
	 */
	public static HashMap<String, MenuItem> getMapMenuItem(Context CTX) {
		if (mapMenuItem == null || mapMenuItem.size() == 0) {
			return getStaticMapMenuItem(CTX);
		}
		return mapMenuItem;
	}

	/**
	 * vérifie si la liste des menuitem de l'activité contient un menuitem à l'identifiant donné
	 */
	public static boolean hasItem(ContainerActivity activity, String id) {
		// The probe item is built only as the argument of contains, so whether it matches depends
		// on how MenuItem defines equals.
		MenuItem mi = new MenuItem(activity, id, R.string.app_name, 0, 0, false);
		// The list is fetched twice, and a list rejected by Utils.isNotEmptyList yields false
		// before contains is tried.
		return (Utils.isNotEmptyList(activity.getItemMenuList()) && activity.getItemMenuList().contains(mi));
	}

}
