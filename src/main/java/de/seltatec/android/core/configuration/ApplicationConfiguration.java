/*
 * Declares read access to application settings, returned as org.json objects or arrays, Strings or
 * a Boolean; the getters taking a short language argument pick language-specific content.
 */
package de.seltatec.android.core.configuration;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ApplicationConfiguration {
	JSONArray getSupportedHotspots();
	String getMainMenuIcon();
	JSONObject getShareMenuSettings();
	JSONObject getTermsAndConditions(String shortLanguage);
	JSONArray getApplicationLanguages();
	JSONObject getAccountDeletionSettings();
	JSONObject getLoginProvider();
	JSONObject getMainMenuEntry(String shortLanguage);
	JSONObject getImprint(String shortLanguage);
	JSONObject getStatisticsSettings();
	JSONObject getInitialAppMessage();
	JSONObject getAccountDeletion(String shortLanguage);
	JSONObject getBasketProvider();
	JSONArray getAppComponents();
	JSONObject getStartDialog();
	JSONObject getStoreProvider();
	JSONObject getDefaultUser();
	String getStartMessage(String shortLanguage);
	JSONObject getDownloadProvider();
	String getSharedSecret();
	JSONObject getContentAuthentication();
	/**
	 * The return type is a boxed Boolean, which allows null; unboxing a null result into a boolean
	 * throws a NullPointerException.
	 */
	Boolean getHeaderImage();

}
