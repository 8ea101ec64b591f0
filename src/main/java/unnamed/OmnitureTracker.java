/*
 * Builds Omniture analytics variable maps for app screens and user actions, and hands each map to
 * OmnitureSender.track under a page or action name. Several page methods first check
 * AuthenticationLauncher.authRequestCode. In APP mode they only forward a page id, and sometimes
 * an event, through App.get(context); otherwise they build the map themselves. Page maps follow
 * one pattern: a journey string grows by appending " - <segment>", each stage is stored in prop4,
 * prop5 and prop6, and the last stage serves as both pageName and track name. The static mmfMode
 * flag switches in-app sale pages and sendPage between sale labels and client labels, and
 * addPassVars appends the user's pass state from PassManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvenix.android.canal.application.App;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.UserData;

import java.util.HashMap;
import java.util.List;

public final class OmnitureTracker {

	/**
	 * Shared by every in-app sale method and by sendPage, and changed only through setMmfMode, so
	 * whatever value was last set applies to every later call.
	 */
	private static boolean mmfMode = false;

	/**
	 * Uses the page's tracking label as the last journey segment of a trackDiverse page. If page
	 * or page.tracking is null, null is passed on and string concatenation yields a journey ending
	 * in " - null".
	 */
	public static void trackWithSource(Context context, Page page, String id) {
		String title = null;

		if (page != null
				&& page.tracking != null) {
			title = page.tracking.label;
		}

		trackDiverse(context, title, id);
	}

	/**
	 * Sends the page's own Omniture variables (its tracking block); in APP mode only the id.
	 */
	public static void trackPage(Context context, Page page, String id) {
		// In non-APP mode nothing is sent when page, page.tracking or its omniture block is null,
		// because sendPage ignores null data.
		sendPage(context, page != null && page.tracking != null ? page.tracking.omniture : null, id);
	}

	/**
	 * Sends each analytics tag of a live programs response as its own page state.
	 */
	public static void track(List<String> tags) {
		// Each tag becomes its own pageName and track name, so an empty list sends nothing. The
		// list itself must be non-null.
		for (String tag : tags) {
			HashMap<String, Object> vars = new HashMap<>();
			vars.put("channel", getChannelName());
			vars.put("pageName", tag);

			OmnitureSender.track(tag, vars);
		}
	}

	public static void trackLiveTvChannel(String channelName) {
		// An empty channel name sends nothing. A null name throws on isEmpty.
		if (!channelName.isEmpty()) {
			HashMap<String, Object> vars = new HashMap<>();
			vars.put("eVar40", channelName);

			OmnitureSender.track("Omniture Live TV Channel", vars);
		}
	}

	public static void trackSourceAccount(String source) {
		// Same guard as trackLiveTvChannel: an empty source is skipped and a null one throws.
		if (!source.isEmpty()) {
			HashMap<String, Object> vars = new HashMap<>();
			vars.put("eVar21", "");
			vars.put("eVar36", source);

			OmnitureSender.track("Omniture Source Account", vars);
		}
	}

	/**
	 * In non-APP mode builds a three-level "Divers" journey. For example, with intitule "Contact",
	 * prop4 is "<channel> - Divers", prop5 is "<channel> - Divers - En plus", and prop6 and
	 * pageName are "<channel> - Divers - En plus - Contact".
	 */
	public static void trackDiverse(Context context, String intitule, String id) {
		if (AuthenticationLauncher.authRequestCode == AnalyticsEvent.Mode.APP) {
			App.get(context).trackPage(id);
		}
		else {
			HashMap<String, Object> vars = new HashMap<>();
			vars.put("channel", getChannelName());

			String journey = getChannelName() + " - Divers";
			vars.put("prop4", journey);

			journey += " - En plus";
			vars.put("prop5", journey);

			journey += " - " + intitule;
			vars.put("prop6", journey);
			vars.put("pageName", journey);

			vars.put("prop10", "Autres");
			vars.put("prop11", "Autres");
			vars.put("prop12", "Consumer");

			vars.put("events", "event3");

			// addPassVars writes into vars and returns that same map, so putAll leaves the
			// contents unchanged. The pass variables are in the map either way.
			vars.putAll(addPassVars(context, vars));

			OmnitureSender.track(journey, vars);
		}
	}

	/**
	 * Unlike trackDiverse, this has no APP-mode branch and always sends a two-level error page,
	 * with the error text in eVar14.
	 */
	public static void trackError(Context context, String error) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - Erreur";
		vars.put("prop4", journey);
		vars.put("pageName", journey);

		vars.put("prop10", "Autres");
		vars.put("prop11", "Autres");
		vars.put("prop12", "Consumer");

		vars.put("eVar14", error);
		vars.put("events", "event3");

		vars.putAll(addPassVars(context, vars));

		OmnitureSender.track(journey, vars);
	}

	public static void trackLiveTvFavorites(Context context, boolean hasFav) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - Live TV";
		vars.put("prop4", journey);

		// Only the second journey segment depends on hasFav. Levels, categories and events are the
		// same in both cases.
		if (hasFav) {
			journey += " - Chaines favorites";
			vars.put("prop5", journey);
		}
		else {
			journey += " - Chaines favorites vide";
			vars.put("prop5", journey);
		}

		vars.put("pageName", journey);

		vars.put("prop10", "Contenu");
		vars.put("prop11", "Autres");
		vars.put("prop12", "Consumer");

		vars.put("events", "event3");

		vars.putAll(addPassVars(context, vars));

		// The map is always built, including the PassManager lookups in addPassVars, but it is
		// only sent for subscribers.
		if (PassManager.isSubscriber(context)) {
			OmnitureSender.track(journey, vars);
		}
	}

	public static void trackPlayer(Context context, String methode, String source, String id) {
		if (AuthenticationLauncher.authRequestCode == AnalyticsEvent.Mode.APP) {
			App.get(context).trackPage(id);

			// In APP mode an extra event is recorded only for these two exact, case-sensitive
			// method labels. Any other label sends just the page id.
			if ("Regarder ALD".equals(methode)) {
				App.get(context).trackEvent(AnalyticsEvent.Event.event27);
			}
			else if ("Regarder Live".equals(methode)) {
				App.get(context).trackEvent(AnalyticsEvent.Event.event44);
			}
		}
		else {
			HashMap<String, Object> vars = new HashMap<>();
			vars.put("channel", getChannelName());

			String journey = getChannelName() + " - Live TV";
			vars.put("prop4", journey);

			journey += " - Lecture player";
			vars.put("prop5", journey);
			vars.put("pageName", journey);

			vars.put("prop10", "Contenu");
			vars.put("prop12", "Consumer");

			vars.put("eVar38", methode);

			vars.put("events", "event17, event3");

			// A recognised source, compared without case, replaces the default events string with
			// one that adds event10. Any other source, or null, leaves "event17, event3" and no
			// eVar37.
			if (source != null && (source.equalsIgnoreCase("ALD") ||
					source.equalsIgnoreCase("Live") ||
					source.equalsIgnoreCase("Live TV"))) {
				vars.put("eVar37", source);
				vars.put("events", "event3, event10, event17");
			}

			vars.putAll(addPassVars(context, vars));

			OmnitureSender.track(journey, vars);
		}
	}

	/**
	 * source must be non-null because equalsIgnoreCase is called on it directly. "ALD" builds a
	 * three-level "Prog - Lecture - <title>" journey; any other source builds the two-level "Live
	 * TV - Lecture player" journey.
	 */
	public static void trackProgram(Context context, String launchMode, String source, String programId, String title, String access) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName();
		String pageName;

		if (source.equalsIgnoreCase("ALD")) {
			journey += " - Prog";
			vars.put("prop4", journey);

			journey += " - Lecture";
			vars.put("prop5", journey);

			journey += " - " + title;
			vars.put("prop6", journey);

			pageName = journey;
		}
		else {
			journey += " - Live TV";
			vars.put("prop4", journey);

			journey += " - Lecture player";
			vars.put("prop5", journey);

			pageName = journey;
		}

		vars.put("pageName", pageName);

		vars.put("prop10", "Contenu");

		// A null access, "clear" or "false" (ignoring case) counts as unencrypted ("Clair"); any
		// other value counts as encrypted ("Crypte").
		if (access == null ||
				access.equalsIgnoreCase("clear") ||
				access.equalsIgnoreCase("false")) {
			vars.put("prop11", "Clair");
		}
		else {
			vars.put("prop11", "Crypte");
		}

		vars.put("prop12", "Consumer");

		vars.put("eVar38", launchMode);

		vars.put("eVar40", title);

		vars.put("events", "event17, event3");

		if (source.equalsIgnoreCase("ALD") ||
				source.equalsIgnoreCase("Live") ||
				source.equalsIgnoreCase("Live TV")) {
			vars.put("eVar37", source);
			vars.put("events", "event10, event17, event3");
		}

		// The programme id is sent only when it is present and non-empty.
		if (programId != null && !programId.isEmpty()) {
			vars.put("eVar39", programId);
		}

		vars.putAll(addPassVars(context, vars));

		OmnitureSender.track(pageName, vars);
	}

	/**
	 * Same shape as the "Divers" page in trackDiverse, with the video id as the third segment and
	 * as eVar40. methode must be non-null.
	 */
	public static void trackVirtualReality(Context context, String methode, String idYoutube) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - Divers";
		vars.put("prop4", journey);

		journey += " - Realite Virtuelle 360";
		vars.put("prop5", journey);

		journey += " - " + idYoutube;
		vars.put("prop6", journey);
		vars.put("pageName", journey);

		vars.put("prop10", "Contenu");
		vars.put("prop11", "Clair");
		vars.put("prop12", "Consumer");

		vars.put("eVar40", idYoutube);

		vars.put("events", "event17, event3");

		// As in trackProgram, a recognised method overrides events and adds eVar37, but the set
		// here accepts "Realite Virtuelle 360" instead of "Live TV".
		if (methode.equalsIgnoreCase("ALD") ||
				methode.equalsIgnoreCase("Live") ||
				methode.equalsIgnoreCase("Realite Virtuelle 360")) {
			vars.put("eVar37", methode);
			vars.put("events", "event10, event17, event3");
		}

		if (0L > 1L) {
			vars.put("eVar39", 0L);
		}

		vars.putAll(addPassVars(context, vars));

		OmnitureSender.track(journey, vars);
	}

	public static void trackPassAction(Context context, String action) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("eVar21", "Adhesion");

		UserData userData = PassManager.getUserData(context);

		// Without user data eVar36 is omitted. With user data, an empty or null partner falls back
		// to the default label.
		if (userData != null) {
			String partner = userData.getPartner();

			if (TextUtils.isEmpty(partner)) {
				vars.put("eVar36", "CANAL");
			}
			else {
				vars.put("eVar36", partner);
			}
		}

		// Action names are compared without case. An action that matches none of the four leaves
		// the map without an events entry.
		if (action.equalsIgnoreCase("Authentification")) {
			vars.put("events", "event4");
		}
		else if (action.equalsIgnoreCase("Creation du compte")) {
			vars.put("events", "event5");
		}
		else if (action.equalsIgnoreCase("Deconnexion")) {
			vars.put("events", "event6");
		}
		else if (action.equalsIgnoreCase("Connecte")) {
			vars.put("events", "event7");
		}

		OmnitureSender.track("Omniture Pass Action", vars);
	}

	/**
	 * Sends the same five pass variables that addPassVars adds to page maps, but on their own
	 * under a fixed action name.
	 */
	public static void trackPass(Context context) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("eVar20", getMicroServices(context));
		vars.put("eVar19", getSubscriberIdLabel(context));
		vars.put("eVar18", "");
		vars.put("eVar16", getIdentifiedState(context));
		vars.put("eVar17", getSubscriberState(context));

		OmnitureSender.track("Omniture Pass", vars);
	}

	public static void trackCartSummary(Context context, String offerId, String offerTitle) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - In App";
		vars.put("prop4", journey);

		// In mmfMode the page is labelled as a client account flow ("MMF", "Client"). Otherwise it
		// is a sale flow ("Vente", "Vente"/"Shopper"). The same flag is tested again below for
		// each dependent variable.
		if (mmfMode) {
			journey += " - MMF";
			vars.put("prop5", journey);
		}
		else {
			journey += " - Vente";
			vars.put("prop5", journey);
		}

		journey += " - recapitulatif";
		vars.put("prop6", journey);

		vars.put("pageName", journey);

		if (mmfMode) {
			vars.put("prop10", "Client");
		}
		else {
			vars.put("prop10", "Vente");
		}

		vars.put("prop11", "Autres");

		if (mmfMode) {
			vars.put("prop12", "Client");
		}
		else {
			vars.put("prop12", "Shopper");
		}

		// Product string in Omniture's semicolon-separated format: category, product id, quantity
		// 1, then empty fields. For offer "ABC" it reads "SSEngag;ABC;1;;".
		vars.put("products", "SSEngag;" + offerId + ";1;;");

		if (mmfMode) {
			vars.put("eVar22", "Client - Mon compte - Abo - MMF");
		}
		else {
			vars.put("eVar22", "Vente Sans engagement");
		}

		vars.put("eVar23", "Form Step 1");

		// offerTitle must be non-null. Any title containing "tv", ignoring case, is tagged as the
		// Android TV variant.
		if (offerTitle.toLowerCase().contains("tv")) {
			vars.put("eVar26", "OTT Android TV");
		}
		else {
			vars.put("eVar26", "OTT");
		}

		vars.put("eVar27", "Pas de materiel");

		// Pass variables are added only in mmfMode. The sale flow instead adds the cart events
		// scAdd and scOpen.
		if (mmfMode) {
			vars.putAll(addPassVars(context, vars));
			vars.put("events", "event3, event15, event13");
		}
		else {
			vars.put("events", "event3, event15, event13, scAdd, scOpen");
		}

		OmnitureSender.track(journey, vars);
	}

	/**
	 * Nothing is sent unless the page carries a tracking label.
	 */
	public static void trackErrorFromRef(Context context, Page page) {
		if (page != null
				&& page.tracking != null
				&& page.tracking.label != null) {
			trackError(context, page.tracking.label);
		}
	}

	/**
	 * Mutates the caller's OfferData before sending it: each "socle" in prop6 and pageName becomes
	 * "packs". Both fields must be non-null. The null tms id means APP mode sends a null page id.
	 */
	public static void trackProduct(Context context, OfferData data) {
		if (data != null) {
			data.prop6 = data.prop6.replace("socle", "packs");
			data.pageName = data.pageName.replace("socle", "packs");
			data.events = "prodview, event3";

			sendPage(context, data, null);
		}
	}

	public static void trackPurchaseConfirmation(Context context, String offerId, String purchaseToken) {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - In App";
		vars.put("prop4", journey);

		if (mmfMode) {
			journey += " - MMF";
			vars.put("prop5", journey);
		}
		else {
			journey += " - Vente";
			vars.put("prop5", journey);
		}

		journey += " - Confirmation";
		vars.put("prop6", journey);

		vars.put("pageName", journey);

		if (mmfMode) {
			vars.put("prop10", "Client");
		}
		else {
			vars.put("prop10", "Vente");
		}

		vars.put("prop11", "Autres");

		if (mmfMode) {
			vars.put("prop12", "Client");
		}
		else {
			vars.put("prop12", "Buyer");
		}

		// The product field uses the SKU label that BillingManager resolves for offerId rather
		// than the raw id, unlike trackCartSummary.
		vars.put("products", "SSEngag;" + BillingManager.getSkuLabel(context, offerId) + ";1;;");

		vars.put("eVar21", "Adhesion");
		vars.put("eVar23", "Form Step 2");

		// Unlike trackCartSummary, the TV test looks at the offer id, which must therefore be
		// non-null.
		if (offerId.toLowerCase().contains("tv")) {
			vars.put("eVar26", "OTT Android TV");
		}
		else {
			vars.put("eVar26", "OTT");
		}

		vars.put("eVar27", "Pas de materiel");

		if (!mmfMode) {
			if (purchaseToken != null) {
				// Takes the last 12 characters of the token and strips dashes, so the token must
				// be at least 12 characters long. For example, "abcd-efgh-ijkl-mnop" gives
				// "gh-ijkl-mnop", which becomes "ghijklmnop".
				vars.put("purchaseID", purchaseToken.substring(purchaseToken.length() - 12, purchaseToken.length()).replace("-", ""));
			}
		}

		if (mmfMode) {
			vars.putAll(addPassVars(context, vars));
			vars.put("events", "event3, event5, event14, event15");
		}
		else {
			// The "purchase" event is only sent in the sale flow. mmfMode instead adds pass
			// variables.
			vars.put("events", "event3, event5, event14, event15, purchase");
		}

		OmnitureSender.track(journey, vars);
	}

	/**
	 * The non-APP branch adds no pass variables, unlike the other "Divers" pages. The journey ends
	 * with "<title> Reponse".
	 */
	public static void trackFaq(Context context, String title, String id) {
		if (AuthenticationLauncher.authRequestCode == AnalyticsEvent.Mode.APP) {
			App.get(context).trackPage(id);
		}
		else {
			HashMap<String, Object> vars = new HashMap<>();
			vars.put("channel", getChannelName());

			String journey = getChannelName() + " - Divers";
			vars.put("prop4", journey);

			journey += " - FAQ";
			vars.put("prop5", journey);

			journey += " - " + title + " Reponse";
			vars.put("prop6", journey);
			vars.put("pageName", journey);

			vars.put("prop10", "Contenu");
			vars.put("prop11", "Autres");
			vars.put("prop12", "Consumer");

			vars.put("events", "event3");

			OmnitureSender.track(journey, vars);
		}
	}

	/**
	 * Needs no Context and sends no pass variables and no events: only the journey, pageName and
	 * categories. The next three methods share this shape.
	 */
	public static void trackPurchaseFailureDsi() {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - In App";
		vars.put("prop4", journey);

		if (mmfMode) {
			journey += " - MMF";
			vars.put("prop5", journey);
		}
		else {
			journey += " - Vente";
			vars.put("prop5", journey);
		}

		journey += " - Echec DSI";
		vars.put("prop6", journey);

		vars.put("pageName", journey);

		if (mmfMode) {
			vars.put("prop10", "Client");
		}
		else {
			vars.put("prop10", "Vente");
		}

		vars.put("prop11", "Autres");
		vars.put("prop12", "Autres");

		OmnitureSender.track(journey, vars);
	}

	public static void trackPurchaseFailureAndroid() {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - In App";
		vars.put("prop4", journey);

		if (mmfMode) {
			journey += " - MMF";
			vars.put("prop5", journey);
		}
		else {
			journey += " - Vente";
			vars.put("prop5", journey);
		}

		journey += " - Echec Android";
		vars.put("prop6", journey);

		vars.put("pageName", journey);

		if (mmfMode) {
			vars.put("prop10", "Client");
		}
		else {
			vars.put("prop10", "Vente");
		}

		vars.put("prop11", "Autres");
		vars.put("prop12", "Autres");

		OmnitureSender.track(journey, vars);
	}

	public static void trackDownloads(Context context, String id) {
		if (AuthenticationLauncher.authRequestCode == AnalyticsEvent.Mode.APP) {
			App.get(context).trackPage(id);
		}
		else {
			HashMap<String, Object> vars = new HashMap<>();
			vars.put("channel", getChannelName());

			String journey = getChannelName() + " - Mes Videos";
			vars.put("prop4", journey);

			journey += " - Téléchargement";
			vars.put("prop5", journey);

			vars.put("pageName", journey);

			vars.put("prop10", "Autres");
			vars.put("prop11", "Autres");
			vars.put("prop12", "Consumer");

			// events is added after the pass variables. addPassVars never writes events, so the
			// order has no effect on the result.
			vars.putAll(addPassVars(context, vars));

			vars.put("events", "event3");

			OmnitureSender.track(journey, vars);
		}
	}

	public static void trackSubscriberPopin() {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - In App";
		vars.put("prop4", journey);

		if (mmfMode) {
			journey += " - MMF";
			vars.put("prop5", journey);
		}
		else {
			journey += " - Vente";
			vars.put("prop5", journey);
		}

		journey += " - Popin abonnes";
		vars.put("prop6", journey);

		vars.put("pageName", journey);

		if (mmfMode) {
			vars.put("prop10", "Client");
		}
		else {
			vars.put("prop10", "Vente");
		}

		vars.put("prop11", "Autres");
		vars.put("prop12", "Autres");

		OmnitureSender.track(journey, vars);
	}

	public static void trackRestoreRights() {
		HashMap<String, Object> vars = new HashMap<>();
		vars.put("channel", getChannelName());

		String journey = getChannelName() + " - In App";
		vars.put("prop4", journey);

		if (mmfMode) {
			journey += " - MMF";
			vars.put("prop5", journey);
		}
		else {
			journey += " - Vente";
			vars.put("prop5", journey);
		}

		journey += " - Restaurer droits";
		vars.put("prop6", journey);

		vars.put("pageName", journey);

		if (mmfMode) {
			vars.put("prop10", "Client");
		}
		else {
			vars.put("prop10", "Vente");
		}

		vars.put("prop11", "Autres");
		vars.put("prop12", "Buyer");

		OmnitureSender.track(journey, vars);
	}

	/**
	 * Starts the Omniture session for the activity. eVar41 carries the title of the stored
	 * geographic zone when one is saved; otherwise the session starts with an empty map.
	 */
	public static void trackActivity(Activity activity) {
		HashMap<String, Object> vars = new HashMap<>();

		ZoneConfig zone = AppPreferences.getGeoZone(activity.getApplicationContext());

		if (zone != null) {
			vars.put("eVar41", zone.title);
		}

		OmnitureSession.start(activity, vars);
	}

	public static void endTracking() {
		OmnitureSession.stop();
	}

	/**
	 * Affects every later sale-flow page and sendPage's prop10/prop12 mapping until it is called
	 * again.
	 */
	public static void setMmfMode(boolean mmfMode) {
		OmnitureTracker.mmfMode = mmfMode;
	}

	/**
	 * In APP mode only tmsId is forwarded. Otherwise each non-null OfferData field is copied under
	 * its own variable name, so absent fields are simply omitted.
	 */
	private static void sendPage(Context context, OfferData data, String tmsId) {
		if (AuthenticationLauncher.authRequestCode == AnalyticsEvent.Mode.APP) {
			App.get(context).trackPage(tmsId);
		}
		else {
			if (data != null) {
				HashMap<String, Object> vars = new HashMap<>();

				// channel
				if (data.channel != null) {
					vars.put("channel", data.channel);
				}

				// prop4
				if (data.prop4 != null) {
					vars.put("prop4", data.prop4);
				}

				// prop5
				if (data.prop5 != null) {
					vars.put("prop5", data.prop5);
				}

				// prop6
				if (data.prop6 != null) {
					vars.put("prop6", data.prop6);
				}

				// prop10
				if (data.prop10 != null) {
					// In mmfMode a "Contenu" category is relabelled "Client"; prop12 below does
					// the same for "Consumer".
					if (mmfMode && data.prop10.equalsIgnoreCase("Contenu")) {
						vars.put("prop10", "Client");
					}
					else {
						vars.put("prop10", data.prop10);
					}
				}

				// prop11
				if (data.prop11 != null) {
					vars.put("prop11", data.prop11);
				}

				// prop12
				if (data.prop12 != null) {
					if (mmfMode && data.prop12.equalsIgnoreCase("Consumer")) {
						vars.put("prop12", "Client");
					}
					else {
						vars.put("prop12", data.prop12);
					}
				}

				// eVar14
				if (data.eVar14 != null) {
					vars.put("eVar14", data.eVar14);
				}

				// eVar16
				if (data.eVar16 != null) {
					vars.put("eVar16", data.eVar16);
				}

				// eVar17
				if (data.eVar17 != null) {
					vars.put("eVar17", data.eVar17);
				}

				// eVar18
				if (data.eVar18 != null) {
					vars.put("eVar18", data.eVar18);
				}

				// eVar19
				if (data.eVar19 != null) {
					vars.put("eVar19", data.eVar19);
				}

				// eVar30
				if (data.eVar30 != null) {
					vars.put("eVar30", data.eVar30);
				}

				// eVar31
				if (data.eVar31 != null) {
					vars.put("eVar31", data.eVar31);
				}
				else {
					// eVar31 is the one field that always gets a value, defaulting to "Aucun".
					vars.put("eVar31", "Aucun");
				}

				// eVar35
				if (data.eVar35 != null) {
					vars.put("eVar35", data.eVar35);
				}

				// eVar37
				if (data.eVar37 != null) {
					vars.put("eVar37", data.eVar37);
				}

				// eVar38
				if (data.eVar38 != null) {
					vars.put("eVar38", data.eVar38);
				}

				// eVar39
				if (data.eVar39 != null) {
					vars.put("eVar39", data.eVar39);
				}

				// pageName
				if (data.pageName != null) {
					vars.put("pageName", data.pageName);

					// events
					if (data.pageName.toLowerCase().contains("offre") && data.pageName.toLowerCase().contains("vente")) {
						vars.put("events", "event3, prodview");
					}
					else {
						vars.put("events", "event3");
					}
				}

				// pageType
				if (data.pageType != null) {
					vars.put("pageType", data.pageType);
				}

				vars.putAll(addPassVars(context, vars));

				OmnitureSender.track(data.pageName, vars);
			}
		}
	}

	private static String getSubscriberState(Context context) {
		// Three-way state: a subscriber is "Abonne", an authenticated non-subscriber is
		// "Prospect", anything else is "Inconnu".
		return PassManager.isSubscriber(context) ? "Abonne" : PassManager.isAuthenticated(context) ? "Prospect" : "Inconnu";
	}

	private static String getIdentifiedState(Context context) {
		return PassManager.isIdentified(context) ? "Identifie" : "Inconnu";
	}

	private static String getSubscriberIdLabel(Context context) {
		int subscriberId = PassManager.getSubscriberId(context);
		// Only positive ids are sent as digits. Zero or negative ids become "Aucun".
		return subscriberId > 0 ? String.valueOf(subscriberId) : "Aucun";
	}

	/**
	 * Extracts the text after "SERVICES:" plus one following character, up to the first "]". For
	 * example, "[SERVICES: FOO,BAR]" gives prefix "[SERVICES: ", then "FOO,BAR]", then "FOO,BAR".
	 * A null value, or a missing or too-short marker, can make the string calls throw, and the
	 * catch then leaves "Aucun".
	 */
	private static String getMicroServices(Context context) {
		String status = "Aucun";

		try {
			String microEligibility = PassManager.getMicroEligibility(context);

			int lastIndex;
			String prefix;
			String servicesString;
			String servicesStringTwo;

			lastIndex = microEligibility.indexOf("SERVICES:");
			prefix = microEligibility.substring(0, lastIndex + "SERVICES:".length()+ 1);
			// replace removes every occurrence of the prefix, not just the leading one.
			servicesString = microEligibility.replace(prefix, "");
			servicesStringTwo = servicesString.substring(0, servicesString.indexOf("]"));

			status = servicesStringTwo;
		}
		catch (Exception e) {}

		return status;
	}

	private static String getChannelName() {
		// The channel label depends only on whether ScreenUtils reports a "TV" device, so every
		// map built here carries the same channel on a given device.
		return "TV".equals(ScreenUtils.getDeviceType()) ? "MyCAndroidTV" : "MyCAndroid";
	}

	/**
	 * Writes the five pass variables into the given map, overwriting any existing values under
	 * those keys, and returns that same map. eVar18 is always sent empty.
	 */
	private static HashMap<String, Object> addPassVars(Context context, HashMap<String, Object> infos) {
		infos.put("eVar20", getMicroServices(context));
		infos.put("eVar19", getSubscriberIdLabel(context));
		infos.put("eVar18", "");
		infos.put("eVar16", getIdentifiedState(context));
		infos.put("eVar17", getSubscriberState(context));

		return infos;
	}

}
