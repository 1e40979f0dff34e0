/*
 * Parses one JSON document once, in the constructor, and answers lookups of its sections for the
 * application configuration interface. Each getter reads a fixed key from the shared parsed object
 * and turns any lookup failure into a fallback, usually null and sometimes after logging, so
 * callers must null-check every result. Four getters take a short language code and pick the entry
 * whose "Language" matches from an array, falling back to the first entry; getStartMessage applies
 * the same rule to the object getStartDialog returns. No getter changes the parsed object, so the
 * getters can be called in any order and any number of times.
 */
package de.seltatec.android.core.configuration;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationConfigurationPlist implements ApplicationConfiguration {
	/**
	 * Root of the parsed configuration; set once by the constructor and only read afterwards.
	 */
	private JSONObject json;
	
	/**
	 * A malformed or non-object string throws JSONException here, so a broken configuration fails
	 * at construction rather than inside a getter.
	 */
	public ApplicationConfigurationPlist(String data) throws JSONException {
		this.json = new JSONObject(data);
	}

	/**
	 * Returns null, after logging, when "SupportedHotspots" is missing or is not an array.
	 */
	@Override
	public JSONArray getSupportedHotspots() {
        try
        {
            return json.getJSONArray("SupportedHotspots");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading supported hotspots from configuration file: " + ex.getMessage());
        }
        return null;
	}
	
	@Override
	public String getMainMenuIcon() {
		// The default covers two cases: a missing "LVBMainMenu" object makes getJSONObject throw,
		// which is caught silently, and a missing "MainMenuIcon" key is handled by optString.
		String defaultIcon = "Info";
        try
        {
            return json.getJSONObject("LVBMainMenu").optString("MainMenuIcon", defaultIcon);
        }
        catch (JSONException ex)
        {
        }
        return defaultIcon;
	}

	/**
	 * Returns null, after logging, when "LVBShareMenu" is absent or not an object.
	 */
	@Override
	public JSONObject getShareMenuSettings() {
        try
        {
            return json.getJSONObject("LVBShareMenu");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading share menu settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	/**
	 * Failures here are not logged, so a missing "LVBTermsAndConditions" object or
	 * "PrivacyStatements" array simply yields null.
	 */
	@Override
	public JSONObject getTermsAndConditions(String shortLanguage) {
        try
        {
        	JSONArray array = json.getJSONObject("LVBTermsAndConditions").getJSONArray("PrivacyStatements");
        	JSONObject defaultObject = array.optJSONObject(0);
            // With entries for "de" and "en" and shortLanguage "en", the loop returns the second
            // entry; with "fr" nothing matches and the first entry is returned. With a single
            // entry the loop is skipped, so that entry is returned whatever its language.
            if (array.length() > 1) {
                for (int i=0; i<array.length(); i++) {
                	JSONObject object = array.optJSONObject(i);
                    if (object.optString("Language").equals(shortLanguage)) {
                    	return object;
                    }
                }
            }
            return defaultObject;
        }
        catch (Exception ex)
        {
        }
        return null;
	}

	/**
	 * Returns null, after logging, when "LVBApplicationLanguages" is absent or not an array.
	 */
	@Override
	public JSONArray getApplicationLanguages() {
        try
        {
            return json.getJSONArray("LVBApplicationLanguages");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading app languages from configuration file: " + ex.getMessage());
        }
        return null;
	}

	/**
	 * Returns null silently when "LVBAccountDeletion" is absent; getAccountDeletion reads its
	 * "AccountDeletions" array from the same object.
	 */
	@Override
	public JSONObject getAccountDeletionSettings() {
        try
        {
            return json.getJSONObject("LVBAccountDeletion");
        }
        catch (Exception ex)
        {
        }
        return null;
	}

	@Override
	public JSONObject getLoginProvider() {
        try
        {
        	// Checking has() first means an absent key returns null without logging; only a
        	// present value that is not an object reaches the catch and is logged.
        	return json.has("LVBLoginProvider") ? json.getJSONObject("LVBLoginProvider") : null;
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading login settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public JSONObject getMainMenuEntry(String shortLanguage) {
        try
        {
        	// Same selection rule as getTermsAndConditions, over "MainMenuEntries" inside the
        	// "LVBMainMenu" object that getMainMenuIcon also reads.
        	JSONArray array = json.getJSONObject("LVBMainMenu").getJSONArray("MainMenuEntries");
        	JSONObject defaultObject = array.optJSONObject(0);
            if (array.length() > 1) {
                for (int i=0; i<array.length(); i++) {
                	JSONObject object = array.optJSONObject(i);
                    if (object.optString("Language").equals(shortLanguage)) {
                    	return object;
                    }
                }
            }
            return defaultObject;
        }
        catch (Exception ex)
        {
        }
        return null;
	}

	@Override
	public JSONObject getImprint(String shortLanguage) {
        try
        {
        	// The imprint array sits at the top level rather than inside an object, and unlike the
        	// other language lookups a failure here is logged.
        	JSONArray array = json.getJSONArray("LVBImprints");
        	JSONObject defaultObject = array.optJSONObject(0);
            if (array.length() > 1) {
                for (int i=0; i<array.length(); i++) {
                	JSONObject object = array.optJSONObject(i);
                    if (object.optString("Language").equals(shortLanguage)) {
                    	return object;
                    }
                }
            }
            return defaultObject;
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading imprint settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public JSONObject getStatisticsSettings() {
        try
        {
            // Returns null, after logging, when "LVBStatistics" is absent or not an object.
            return json.getJSONObject("LVBStatistics");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading statistics settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public JSONObject getInitialAppMessage() {
        try
        {
            // Returns null without logging when "LVBInitialAppMessage" is absent.
            return json.getJSONObject("LVBInitialAppMessage");
        }
        catch (Exception ex)
        {
        }
        return null;
	}

	@Override
	public JSONObject getAccountDeletion(String shortLanguage) {
        try
        {
        	// Same selection rule as the other language lookups; with an empty "AccountDeletions"
        	// array optJSONObject(0) gives null, which is returned.
        	JSONArray array = json.getJSONObject("LVBAccountDeletion").getJSONArray("AccountDeletions");
        	JSONObject defaultObject = array.optJSONObject(0);
            if (array.length() > 1) {
                for (int i=0; i<array.length(); i++) {
                	JSONObject object = array.optJSONObject(i);
                    if (object.optString("Language").equals(shortLanguage)) {
                    	return object;
                    }
                }
            }
            return defaultObject;
        }
        catch (Exception ex)
        {
        }
        return null;
	}

	@Override
	public JSONObject getBasketProvider() {
        try
        {
            // Like getLoginProvider, an absent key is a quiet null and only a non-object value is
            // logged.
            return json.has("LVBBasketProvider") ? json.getJSONObject("LVBBasketProvider") : null;
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading basket settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public JSONArray getAppComponents() {
        try
        {
            // Returns null, after logging, when "LVBAppComponents" is absent or not an array.
            return json.getJSONArray("LVBAppComponents");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading app components from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public JSONObject getStartDialog() {
        try
        {
            // Returns null without logging when "LVBStartDialog" is absent; getStartMessage relies
            // on this null.
            return json.getJSONObject("LVBStartDialog");
        }
        catch (Exception ex)
        {
        }
        return null;
	}

	@Override
	public JSONObject getStoreProvider() {
        try
        {
            // Unlike the provider getters that check has(), an absent "LVBStoreProvider" is logged
            // as an error.
            return json.getJSONObject("LVBStoreProvider");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading store provider settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public JSONObject getDefaultUser() {
        try
        {
        	// An absent "LVBDefaultUser" returns null quietly; a non-object value is logged.
        	return json.has("LVBDefaultUser") ? json.getJSONObject("LVBDefaultUser") : null;
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading default user settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public String getStartMessage(String shortLanguage) {
		// There is no try block here; a missing dialog or a missing or non-array "StartMessages"
		// both turn into null and then into an empty string.
		JSONObject startDialog = getStartDialog();
		JSONArray array = startDialog != null ? startDialog.optJSONArray("StartMessages") : null;
		if (array == null || array.length() == 0) {
			return "";
		}
		// The fallback is the first message's "Text", or "" when it has none; with entries "de"
		// and "en" and shortLanguage "en" the loop returns the second text instead.
		String defaultText = array.optJSONObject(0).optString("Text", "");
        if (array.length() > 1) {
            for (int i=0; i<array.length(); i++) {
            	JSONObject object = array.optJSONObject(i);
                if (object.optString("Language").equals(shortLanguage)) {
                	return object.optString("Text", "");
                }
            }
        }
        return defaultText;
	}

	@Override
	public JSONObject getDownloadProvider() {
        try
        {
        	// An absent "LVBDownloadProvider" returns null quietly; only a non-object value is
        	// logged.
        	return json.has("LVBDownloadProvider") ? json.getJSONObject("LVBDownloadProvider") : null;
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading download settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public String getSharedSecret() {
        try
        {
            // Returns null, after logging, when "LVBPhrase" is absent.
            return json.getString("LVBPhrase");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading shared secret from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public JSONObject getContentAuthentication() {
        try
        {
            // Returns null, after logging, when "LVBContentAuthentication" is absent or not an
            // object.
            return json.getJSONObject("LVBContentAuthentication");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading content authentication settings from configuration file: " + ex.getMessage());
        }
        return null;
	}

	@Override
	public Boolean getHeaderImage() {
        try
        {
            // The boxed return type lets a missing or unreadable "LVBHeaderImage" come back as
            // null, which callers can tell apart from false.
            return json.getBoolean("LVBHeaderImage");
        }
        catch (Exception ex)
        {
            Log.e("SELTATEC", "error reading header image from configuration file: " + ex.getMessage());
        }
        return null;
	}

}
