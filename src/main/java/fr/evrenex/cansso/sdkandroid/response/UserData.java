package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Profil associé à l'utilisateur PassID.
 *
 */
public class UserData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized profiles readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 2866085519929644323L;
	/**
	 * ACTIVATED_BY_* are single bits tested by mask in testActivationStatus. The ACTIVE_ and
	 * INACTIVE_ values are whole status values matched exactly.
	 */
	private static final int ACTIVE_ACCOUNT_WITH_ALL_DATA		= 0x1;
	private static final int ACTIVATED_BY_EMAIL					= 0x8;	
	private static final int ACTIVATED_BY_SMS					= 0x10;
	private static final int ACTIVATED_BY_OAUTH2_PARTNER		= 0x20;
	/**
	 * 0x15 (21) and 0x16 (22) both contain bit 0x10. That is why testActivationStatus lists them
	 * as exact cases, so they never count as SMS activation.
	 */
	private static final int ACTIVE_ACCOUNT_WITHOUT_PASSWORD 	= 0x15;
	private static final int INACTIVE_ACCOUNT_WITH_ALL_DATA		= 0x2;
	private static final int ACTIVE_ACCOUNT_WITH_EMAIL_ONLY	= 0x16;
	
	private final int      subscriberId;
	private final String   email;
	private final int      auth_level;	
	private final String   activation_status;
	private final String   fname;
	private final String   lname;
	private final int      gender;
	private final String   cgaNumber;
	private final String   cgaNumberWeb;
	private final String   postal_code;
	private final String   mobile_phone;
	private final String   nickname;
	private final boolean  is_optin;
	private final boolean  notification_sms;
	private final String   isoCountryCode;
	private final String   label_Zone;
	private final boolean  isSubscriber;
	private final String   social_network;
	private final String   social_ref;
	private final String   access_token;

	private final String macroEligibility;
	private final String microEligibility;
	private final String sasbb_rights;
	private final String epgid;
	private final String epgid_cat5;
	private final String epgid_hybrid;
	private final String epgid_OTT;
	private final String extrainfo;
	private final String vectCode;
	private final String vectCode_OTT;
	private final String cos_subscriber_number;
	private final String zone_time;
	private final String cos_zone;
	private final String partner;
	private final String partnerType;

	/**
	 * Constructeur de l'objet
	 * @param userData : un objet JSON contenant ledit profil
	 */
	public UserData(JSONObject userData) {
		// accountId takes precedence. subscriberId is used only when accountId is absent or not
		// numeric, and -1 is used when neither is present.
		this.subscriberId = userData.optInt("accountId", userData.optInt("subscriberId",-1));
		this.email = userData.optString("email", null);
		// Defaults when the key is missing: auth_level 0 and gender 1.
		this.auth_level = userData.optInt("auth_level",0);;
		this.activation_status = userData.optString("activation_status", null);
		this.fname = userData.optString("fname", null);
		this.lname = userData.optString("lname", null);;
		this.gender = userData.optInt("gender", 1);
		// personId takes precedence over cgaNumber. Both getCgaNumber() and getPersonId() return
		// this value.
		this.cgaNumber = userData.optString("personId", userData.optString("cgaNumber",null));
		this.cgaNumberWeb = userData.optString("cgaNumberWeb", null);
		this.postal_code = userData.optString("postal_code", null);
		this.mobile_phone = userData.optString("mobile_phone", null);
		this.nickname = userData.optString("nickname", null);
		this.is_optin = userData.optBoolean("is_optin",false);
		this.notification_sms = userData.optBoolean("notification_sms",false);
		// Keys are matched case-sensitively, so "IsoCountryCode" and "Label_Zone" must keep these
		// capitals.
		this.isoCountryCode = userData.optString("IsoCountryCode", null);
		this.label_Zone = userData.optString("Label_Zone", null);
		this.isSubscriber = userData.optBoolean("isSubscriber",false);
		this.social_network = userData.optString("social_network", null);
		this.social_ref = userData.optString("social_ref", null);
		this.access_token = userData.optString("access_token", null);
		
		this.macroEligibility = userData.optString("macroEligibility", null);
		this.microEligibility = userData.optString("microEligibility", null);
		this.sasbb_rights = userData.optString("sasbb_rights", null);
		this.epgid = userData.optString("epgid", null);
		this.epgid_cat5 = userData.optString("epgid_cat5", null);
		this.epgid_hybrid = userData.optString("epgid_hybrid", null);
		this.epgid_OTT = userData.optString("epgid_OTT", null);
		this.extrainfo = userData.optString("extrainfo", null);
		this.vectCode = userData.optString("vectCode", null);
		this.vectCode_OTT = userData.optString("vectCode_OTT", null);
		this.cos_subscriber_number = userData.optString("cos_subscriber_number", null);
		this.zone_time = userData.optString("zone_time", null);
		this.cos_zone = userData.optString("cos_zone", null);
		this.partner = userData.optString("partner", null);
		this.partnerType = userData.optString("partnerType", null);
	}

	public String getAccess_token() { return access_token; }

	public String getActivation_status() { return activation_status; }
	/**
	 * Indique si le compte PassId est activé par mail, par sms ou par un partenaire OAuth2.
	 * @return true si le compte est activé.
	 */
	public boolean isActived() { return (isActivedEmail() || isActivedSms() || testActivationStatus(ACTIVATED_BY_OAUTH2_PARTNER)); }
	/**
	 * Indique si le compte PassId est activé par mail.
	 * @return true ou false en fonction de l'activation de compte par mail.
	 */
	public boolean isActivedEmail() { return testActivationStatus(ACTIVATED_BY_EMAIL); }
	/**
	 * Indique si le compte PassId est activé par sms.
	 * @return true ou false en fonction de l'activation de compte par sms.
	 */
	public boolean isActivedSms()   { return testActivationStatus(ACTIVATED_BY_SMS); }
	public int getAuth_level() { return auth_level; }
	/**
	 * Retourne le CGA PassId associé au compte.
	 * @deprecated utiliser le getter "getPersonId()"
	 * @return Le CGA PassId associé au compte utilisateur.
	 */
	@Deprecated
	public String getCgaNumber() { return cgaNumber; }
	/**
	 * Retourne l'identifiant de la personne associé au compte
	 * (valeur "personId", ou à défaut "cgaNumber").
	 * @return l'identifiant de la personne, ou null s'il n'est pas renseigné.
	 */
	public String getPersonId() { return this.getCgaNumber(); }
	public String getCgaNumberWeb() { return cgaNumberWeb; }
	/**
	 * Retourne l'email PassId associé au compte.
	 * @return L'email PassId associé au compte ou null s'il n'est pas renseigné.
	 */
	public String getEmail() { return email; }
	public String getExtrainfo() { return extrainfo; }
	public String getFname() { return fname; }
	public int getGender() { return gender; }
	public boolean is_optin() { return is_optin; }
	public String getLname() { return lname; }
	public String getMacroEligibility() { return macroEligibility; }
	public String getMicroEligibility() { return microEligibility; }
	public String getMobile_phone() { return mobile_phone; }
	public String getNickname() { return nickname; }
	public boolean isNotification_sms() { return notification_sms; }
	public String getPostal_code() { return postal_code; }
	public String getSasbb_rights() { return sasbb_rights; }
	public String getSocial_network() { return social_network; }
	public String getSocial_ref() { return social_ref; }
	/**
	 * Retourne l'identifiant PassId associé au compte
	 * (valeur "accountId", ou à défaut "subscriberId").
	 * @return l'identifiant PassId, ou -1 s'il n'est pas renseigné.
	 */
	public int getSubscriberId() { return subscriberId; }
	/**
	 * Retourne l'identifiant PassId associé au compte.
	 * @return la même valeur que getSubscriberId().
	 */
	public int getAccountId() { return (this.getSubscriberId()); }

	public String getVectCode() { return vectCode; }
	public String getEpgid_cat5() { return epgid_cat5; }
	public String getEpgid_OTT() { return epgid_OTT; }
	public String getEpgid() { return epgid; }
	public String getEpgid_hybrid() { return epgid_hybrid; }
	public String getVectCode_OTT() { return vectCode_OTT; }
	public String getIsoCountryCode() { return isoCountryCode; }
	public String getLabel_Zone() { return label_Zone; }
	public String getCos_subscriber_number() { return cos_subscriber_number; }
	public String getZone_time() { return zone_time; }
	public String getCos_zone() { return cos_zone; }
	public boolean isSubscriber() { return isSubscriber; }
	public String getPartner() { return partner; }
	public String getPartnerType() { return partnerType; }


	/**
	 * Tests one activation code against activation_status. Examples: null gives true for
	 * ACTIVATED_BY_EMAIL and ACTIVE_ACCOUNT_WITH_ALL_DATA; "1" gives true only for
	 * ACTIVATED_BY_EMAIL; "2", "21" and "22" give false for every code; "24" (0x18) gives true for
	 * email and SMS but not OAuth2.
	 */
	protected boolean testActivationStatus(int code) {
		boolean test = false;
		// A missing status is treated as an account with all data activated by email.
		if (this.activation_status==null) {
			test = (ACTIVATED_BY_EMAIL==code || ACTIVE_ACCOUNT_WITH_ALL_DATA==code);	
		}
		else {
			try {
				int i = Integer.parseInt(this.activation_status);
				switch (i) {
				// Status 1 counts as email activation, although bit 0x8 is not set in it. A plain
				// mask test would say the opposite.
				case ACTIVE_ACCOUNT_WITH_ALL_DATA:
					test = (ACTIVATED_BY_EMAIL==code);
					break;
				case INACTIVE_ACCOUNT_WITH_ALL_DATA:
				// Exact matches that never report activation. Without them, 21 and 22 would pass
				// the SMS mask test.
				case ACTIVE_ACCOUNT_WITH_EMAIL_ONLY:
				case ACTIVE_ACCOUNT_WITHOUT_PASSWORD:
					break;
				default:
					// Every bit of code must be set in the status. For example, 40 (0x28) passes
					// for ACTIVATED_BY_EMAIL and ACTIVATED_BY_OAUTH2_PARTNER but not for
					// ACTIVATED_BY_SMS.
					test = ((i&code)==code); 
				}
			}
			catch (NumberFormatException ex) {
				// A non-numeric status is logged and tests false for every code.
				SdkLogging.error("PassSdkManager", "L'activation_status n'est pas un entier: [" + activation_status+"]");
			}
		}
		return test;
	}
}
