/*
 * Sets up the application process at startup and then acts as a shared holder for settings,
 * providers and helpers. onCreate creates the covers and books folders, configures Realm and
 * resets stale download states, then reads and decrypts a raw settings resource and builds the
 * configuration from it. From that configuration it picks the UI language, builds the list of app
 * components and creates the login, download, store, basket and statistics providers, keeping each
 * in a public field. The database step must run first because language selection counts stored
 * books. Language changes are saved to the default shared preferences and posted on the EventBus,
 * and the remaining public methods are dialog, toast, e-mail and web view helpers for activities.
 */
package de.seltatec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.basket.BasketProvider;
import de.seltatec.android.core.AppComponent;
import de.seltatec.android.core.configuration.ApplicationConfiguration;
import de.seltatec.android.core.configuration.ApplicationConfigurationPlist;
import de.seltatec.android.core.database.DatabaseMigration;
import de.seltatec.android.core.download.DownloadProvider;
import de.seltatec.android.core.events.ApplicationLanguageChangedEvent;
import de.seltatec.android.core.security.HttpAuthenticator;
import de.seltatec.android.core.utils.encryption.XOREncryption;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookCategory;
import de.seltatec.android.domain.book.hotspots.Hotspot;
import de.seltatec.android.library.LibraryProvider;
import de.seltatec.android.login.LoginProvider;
import de.seltatec.android.news.AppComponentNews;
import de.seltatec.android.statistics.DefaultStatisticsProvider;
import de.seltatec.android.statistics.StatisticsProvider;
import de.seltatec.android.store.StoreProvider;
import de.seltatec.android.view.html.ExternalWebViewActivity;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.io.IOUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Most public fields are filled once during onCreate and read afterwards through this instance;
 * selectedBookId and selectedHotspot are not written anywhere in this class.
 */
public class SeltatecAndroidApplication extends Application {

  /**
   * Parsed settings that every init method reads, so loadConfiguration must assign it before any
   * of them runs.
   */
  public ApplicationConfiguration configuration;

  public String selectedBookId;

  public BasketProvider basketProvider;

  /**
   * Holds the last component whose GlobalLibraryProvider flag is true, and stays null if no
   * component sets it.
   */
  public AppComponent globalLibraryComponent;

  /**
   * languages holds all configured language objects and currentLanguage the one in use; both are
   * matched by their "Language" code, compared as an exact string.
   */
  public JSONArray languages;
  public JSONObject currentLanguage;

  public LoginProvider loginProvider;

  /**
   * Set only as a side effect of initAppComponents, for a component whose controller class
   * contains ".shop."; if several match, the last one wins.
   */
  public LibraryProvider libraryProvider;

  public DownloadProvider downloadProvider;

  public StoreProvider storeProvider;

  /**
   * Never null after onCreate, because initStatisticsProvider falls back to
   * DefaultStatisticsProvider.
   */
  public StatisticsProvider statisticsProvider;

  /**
   * Created only when content authentication has a non-blank user name; otherwise it stays null.
   */
  public HttpAuthenticator authenticator;

  /**
   * Each component's id equals its index in this list.
   */
  public ArrayList<AppComponent> appComponents;

  public String coversPath;
  public String booksPath;

  public Hotspot selectedHotspot;

  /**
   * getDir returns the private "content" directory, and mkdir returns false without error when a
   * subfolder already exists, so existing covers and books survive restarts.
   */
  private void createContentDirectories() {
    // Create content directories for covers and books
    final File filesDir = getDir("content", Context.MODE_PRIVATE);
    File cacheDir = new File(filesDir.getAbsolutePath() + File.separator + "covers");
    cacheDir.mkdir();
    coversPath = cacheDir.getAbsolutePath();
    cacheDir = new File(filesDir.getAbsolutePath() + File.separator + "books");
    cacheDir.mkdir();
    booksPath = cacheDir.getAbsolutePath();
  }

  /**
   * With exactly one configured language, that language is returned and the saved preference is
   * ignored. Otherwise it returns the language whose code equals the saved identifier in upper
   * case (a stored "en" matches "EN"), or null when nothing is saved or nothing matches.
   */
  private JSONObject getUserPreferredLanguage() {
    JSONArray applicationLanguages = configuration.getApplicationLanguages();
    // there is only one configured language: use this language
    if (applicationLanguages.length() == 1) {
      return applicationLanguages.optJSONObject(0);
    } else {
      // configured languages allow selection: use preferences for selection (if necessary)
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      String preferredLanguageIdentifier = prefs.getString(
          "lvb_preferences_user_language", null);
      if (preferredLanguageIdentifier != null) {
        // look for preferredLanguage in available languages
        for (int idx = 0; idx < applicationLanguages.length(); idx++) {
          JSONObject language = applicationLanguages.optJSONObject(idx);
          if (language.optString("Language").equals(preferredLanguageIdentifier.toUpperCase())) {
            return language;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the first entry flagged "Default", or null if none is flagged.
   */
  private JSONObject getDefaultLanguage() {
    // look for default language
    JSONArray applicationLanguages = configuration.getApplicationLanguages();
    for (int idx = 0; idx < applicationLanguages.length(); idx++) {
      JSONObject language = applicationLanguages.optJSONObject(idx);
      if (language.optBoolean("Default", false)) {
        return language;
      }
    }
    return null;
  }

  /**
   * Device locales are checked in the user's priority order, so that order beats the configured
   * order. For example, with device locales fr_FR then en_US and configured DE and EN, FR finds
   * nothing and EN is returned. If no locale matches, it falls back to getDefaultLanguage.
   */
  private JSONObject getDeviceMatchingLanguage() {
    JSONArray applicationLanguages = configuration.getApplicationLanguages();
    LocaleList deviceLocales = this.getResources().getConfiguration().getLocales();
    for (int i = 0; i < deviceLocales.size(); i++) {
      Locale deviceLocale = deviceLocales.get(i);
      String deviceAppLanguageCode = deviceLocale.getLanguage().toUpperCase();
      // search for user language list
      for (int idx = 0; idx < applicationLanguages.length(); idx++) {
        JSONObject language = applicationLanguages.optJSONObject(idx);
        if (language.optString("Language").equals(deviceAppLanguageCode)) {
          return language;
        }
      }
    }
    return getDefaultLanguage();
  }

  /**
   * Builds appComponents from the configured component list. Any missing key makes getString or
   * getBoolean throw JSONException, which stops the loop and, through onCreate, fails application
   * startup.
   */
  private void initAppComponents() throws JSONException {
    appComponents = new ArrayList<>();
    JSONArray appComponentsConfig = configuration.getAppComponents();
    int idx = 0;
    for (int i = 0; i < appComponentsConfig.length(); i++) {
      JSONObject componentConfig = appComponentsConfig.getJSONObject(i);
      AppComponent appComponent = null;
      // The component type is chosen by a substring of ControllerClass: ".news." gives
      // AppComponentNews, ".shop." gives a date-sorted LibraryProvider that is also stored in
      // libraryProvider, and anything else gives a plain AppComponent.
      if (componentConfig.getString("ControllerClass").contains(".news.")) {
        appComponent = new AppComponentNews();
      } else if (componentConfig.getString("ControllerClass").contains(".shop.")) {
        appComponent = libraryProvider = new LibraryProvider(LibraryProvider.Sorting.SORTING_DATE);
      } else {
        appComponent = new AppComponent();
      }
      // idx grows by one for each added component, so the id matches the list position that
      // getAppComponent uses for lookup.
      appComponent.setId(idx);
      appComponent.application = this;
      appComponent.setName(componentConfig.getString("Name"));
      appComponent.setControllerClass(componentConfig.getString("ControllerClass"));
      appComponent.setXibName(componentConfig.getString("XIBName"));
      appComponent.setIconClass(componentConfig.getString("IconClass"));
      appComponent.setInitialSelection(componentConfig.getBoolean("InitialSelection"));
      appComponent.setGlobalLibraryProvider(componentConfig.getBoolean("GlobalLibraryProvider"));
      appComponent.setGlobalSearchProvider(componentConfig.getBoolean("GloablSearchProvider"));
      // A later component with the flag replaces an earlier one.
      if (appComponent.isGlobalLibraryProvider()) {
        globalLibraryComponent = appComponent;
      }
      appComponent.setBadgeValue("");
      appComponent.setConfig(componentConfig.getJSONObject("Parameters"));

      appComponents.add(appComponent);
      idx++;

      Log.i("SELTATEC",
          "------> added appComponent " + appComponent.getName() + " with id: " + appComponent.getId() + " and class: " + appComponent.getClass());
    }
  }

  /**
   * A language saved by the user wins. Without one, the choice is made once here and then saved by
   * applyLanguage, so later starts take the saved path.
   */
  private void initLanguage() {
    languages = configuration.getApplicationLanguages();
    currentLanguage = getUserPreferredLanguage();
    Log.d("SELTATEC", "----> currentAppLanguage: " + currentLanguage);
    if (currentLanguage != null) {
      Log.d("SELTATEC", "----> currentAppLanguage identifier: " + currentLanguage.optString("Language"));
    }
    if (currentLanguage == null) {
      JSONObject defaultLanguage = getDefaultLanguage();
      Log.d("SELTATEC", "------> defaultLanguage: " + defaultLanguage.optString("Language"));
      JSONObject deviceMatchingOrDefaultLanguage = getDeviceMatchingLanguage();
      Log.d("SELTATEC", "------> deviceMatchingOrDefaultLanguage: " + deviceMatchingOrDefaultLanguage.optString("Language"));
      // Uses the default Realm configuration, which initDatabase must have set before this runs.
      Realm realm = Realm.getDefaultInstance();
      RealmQuery<Book> query = realm.where(Book.class);
      Log.d("SELTATEC", "------> number of existing books: " + query.count());
      // if deviceLang is only available in defaultLang && we already have books: stick to default language
      if (!defaultLanguage.optString("Language")
          .equals(deviceMatchingOrDefaultLanguage.optString("Language")) && query.count() > 0) {
        Log.d("SELTATEC", "------> using defaultLanguage");
        applyLanguage(defaultLanguage, false);
      } else {
        // otherwise: use the device matching or default language
        Log.d("SELTATEC", "------> using deviceMatchingOrDefaultLanguage");
        applyLanguage(deviceMatchingOrDefaultLanguage, false);
      }
      realm.close();
    }
  }

  /**
   * The whole resource is read into one string and its stream is closed before the content is
   * decrypted and parsed.
   */
  private void loadConfiguration() throws IOException, JSONException {
    // Plist parsen
    InputStream is = getResources().openRawResource(R.raw.appsettings);
    String plistContent = IOUtils.toString(is);
    IOUtils.closeQuietly(is);
    // Decrypt
    plistContent = XOREncryption.decrypt(plistContent);

    // Authentication is set up first; initStoreProvider later reads the same credentials.
    // Statistics comes last because its initialize receives this fully set-up application.
    configuration = new ApplicationConfigurationPlist(plistContent);
    initHttpAuthentication();
    initLanguage();
    initAppComponents();
    initLoginProvider();
    initDownloadProvider();
    initStoreProvider();
    initBasketProvider();
    initStatisticsProvider();

  }

  /**
   * Optional: runs only when a basket provider is configured.
   */
  private void initBasketProvider() {
    if (configuration.getBasketProvider() != null) {
      JSONObject providerConfig = configuration.getBasketProvider();
      try {
        // The class is loaded reflectively and needs a public no-argument constructor. A failure
        // before this assignment leaves the field null; a failure after it (for example, missing
        // Parameters) leaves an instance without config. Either way the exception is only logged.
        basketProvider = (BasketProvider) Class
            .forName(providerConfig.getString("ProviderClass")).newInstance();
        JSONObject providerOpts = providerConfig.getJSONObject("Parameters");
        basketProvider.setConfig(providerOpts);
        Log.i("SELTATEC", "initialized basket provider: " + basketProvider.getClass());
      } catch (Exception e) {
        Log.e("SELTATEC", "could not initialize basket provider: " + Log.getStackTraceString(e));
      }
    }
  }

  /**
   * Runs on the main thread from onCreate, so UI-thread queries and writes are enabled explicitly
   * for the synchronous work below and in initLanguage.
   */
  private void initDatabase() {
    // Realm konfigurieren
    Realm.init(this);
    // Realm is opened with schema version 16 and DatabaseMigration, which Realm applies when the
    // stored schema needs upgrading.
    RealmConfiguration realmConfig = new RealmConfiguration.Builder().schemaVersion(16)
        .migration(new DatabaseMigration()).allowQueriesOnUiThread(true).allowWritesOnUiThread(true).build();
    Realm.setDefaultConfiguration(realmConfig);
    final Realm realm = Realm.getDefaultInstance();

    // Default Category "All"
    final BookCategory category = realm.where(
        BookCategory.class).equalTo("id", "0").findFirst();
    // Ensures the "All" category with id "0" exists; copyToRealmOrUpdate makes the insert
    // idempotent.
    if (category == null) {
      final BookCategory defaultCategory = new BookCategory();
      defaultCategory.setId("0");
      defaultCategory.setTitle("All");
      realm.executeTransaction(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          realm.copyToRealmOrUpdate(defaultCategory);
        }
      });
    }

    // sanity check on DOWNLOADINPROGRESS status
    List<Book> booksInDLProgress = realm.where(Book.class).equalTo("installationState",
        Book.InstallationState.DOWNLOADINPROGRESS.getValue()).sort("validFrom", Sort.DESCENDING).findAll();
    // No download can be running this early in startup, so any book still marked in progress is
    // set back to pending with progress 0. Each book is updated in its own transaction.
    for (final Book book : booksInDLProgress) {
      realm.executeTransaction(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
          book.setDownloadProgress(0);
          realm.insertOrUpdate(book);
        }
      });
    }


    realm.close();
  }

  /**
   * Unlike the optional providers there is no null check. Any exception, including a missing
   * config or Parameters, is only logged and leaves downloadProvider null.
   */
  private void initDownloadProvider() {
    JSONObject providerConfig = configuration.getDownloadProvider();
    try {
      JSONObject providerOpts = providerConfig.getJSONObject("Parameters");
      downloadProvider = new DownloadProvider(providerOpts);
      Log.i("SELTATEC", "initialized download provider: " + downloadProvider.getClass());
    } catch (Exception e) {
      Log.e("SELTATEC", "could not initialize downloadProvider provider: " + Log.getStackTraceString(e));
    }
  }

  /**
   * A missing Username or Password key throws JSONException, which aborts startup through
   * onCreate.
   */
  private void initHttpAuthentication() throws JSONException {
    JSONObject authOpts = configuration.getContentAuthentication();
    // Authenticator.setDefault is process-wide, so the credentials apply to any URL connection
    // that asks for authentication.
    if (StringUtils.isNotBlank(authOpts.getString("Username"))) {
      // setup authentication
      authenticator = new HttpAuthenticator(authOpts.getString("Username"), authOpts.getString("Password"));

      // register security authenticator
      Authenticator.setDefault(authenticator);
    }
  }

  /**
   * Same reflective pattern as the basket provider. The dialog class name comes from
   * ControllerClass, and clearSettings receives the configured default user.
   */
  private void initLoginProvider() {
    if (configuration.getLoginProvider() != null) {
      JSONObject providerConfig = configuration.getLoginProvider();
      try {
        loginProvider = (LoginProvider) Class.forName(providerConfig.getString("ProviderClass")).newInstance();
        JSONObject providerOpts = providerConfig.getJSONObject("Parameters");
        loginProvider.setConfig(providerOpts);
        loginProvider.setDialogClassName(providerConfig.getString("ControllerClass"));
        loginProvider.clearSettings(configuration.getDefaultUser());
        Log.i("SELTATEC", "initialized login provider: " + loginProvider.getClass());
      } catch (Exception e) {
        Log.e("SELTATEC", "could not initialize login provider: " + Log.getStackTraceString(e));
      }
    }
  }

  /**
   * Uses the configured Provider class only when Enabled is true and instantiation succeeds; any
   * other case gets the default provider, and initialize is always called.
   */
  private void initStatisticsProvider() {
    JSONObject settings = configuration.getStatisticsSettings();
    if (settings != null && settings.optBoolean("Enabled", false)) {
      try {
        statisticsProvider = (StatisticsProvider) Class.forName(settings.optString("Provider", ""))
            .newInstance();
      } catch (Exception e) {
        Log.e("SELTATEC", "could not initiate statistics provider: " + e.getMessage());
      }
    }
    if (statisticsProvider == null) {
      statisticsProvider = new DefaultStatisticsProvider();
    }
    statisticsProvider.initialize(this);
  }

  /**
   * Credentials are copied into the provider's Parameters before setConfig, with empty strings
   * when they are not configured.
   */
  private void initStoreProvider() {
    if (configuration.getStoreProvider() != null) {
      JSONObject providerConfig = configuration.getStoreProvider();
      try {
        storeProvider = (StoreProvider) Class.forName(providerConfig.getString("ProviderClass")).newInstance();
        JSONObject providerOpts = providerConfig.getJSONObject("Parameters");
        // add credentials if they are provided for content download, otherwise empty strings
        providerOpts
            .put("Username", configuration.getContentAuthentication().optString("Username", ""));
        providerOpts.put("Password", configuration.getContentAuthentication().optString("Password", ""));
        storeProvider.setConfig(providerOpts);
        Log.i("SELTATEC", "initialized store provider: " + storeProvider.getClass());
      } catch (Exception e) {
        Log.e("SELTATEC", "could not initialize store provider: " + Log.getStackTraceString(e));
      }
    }
  }

  /**
   * Sets the language, persists its code, then notifies subscribers. The animated flag travels as
   * the event's enabled value.
   */
  private void applyLanguage(JSONObject language, boolean animated) {
    currentLanguage = language;
    // Save language in preferences
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    // Falls back to "DE" when the language object has no code.
    editor.putString("lvb_preferences_user_language",
        currentLanguage.optString("Language", "DE"));
    // commit writes synchronously, so the preference is stored before the event is posted.
    editor.commit();
    // notify all view controllers
    ApplicationLanguageChangedEvent event = new ApplicationLanguageChangedEvent();
    event.setData(language);
    event.setEnabled(animated);
    EventBus.getDefault().post(event);
  }

  /**
   * Ignores a request for the same code as the current one, e.g. EN while EN is active. When no
   * language is set yet, the new one is always applied.
   */
  public void changeLanguage(JSONObject newLanguage, boolean animated) {
    // application language code must be different from the currently set
    if (currentLanguage != null && currentLanguage.optString("Language")
        .equals(newLanguage.optString("Language"))) {
      return;
    }
    applyLanguage(newLanguage, animated);
  }

  /**
   * Relies on ids being list positions; an unknown identifier throws IndexOutOfBoundsException.
   */
  public AppComponent getAppComponent(int identifier) {
    return appComponents.get(identifier);
  }

  /**
   * Returns versionName from the package info, or an empty string if the package lookup fails.
   */
  public String getAppVersionName() {
    String version = "";
    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("SELTATEC",
          "could not obtain app version number: " + Log.getStackTraceString(e));
      // do not return any version number, accept an empty string
    }
    return version;

  }

  /**
   * Checked exceptions from setup are wrapped in RuntimeException, so any configuration or
   * database failure crashes startup instead of leaving the application half set up.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // Order matters: folders first, then Realm, because loadConfiguration's language step queries
    // books.
    try {
      createContentDirectories();
      initDatabase();
      loadConfiguration();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Shows the no-connection dialog when offline and also returns false, so callers only need to
   * check the result.
   */
  public boolean checkNetworkConnection(Context context) {
    boolean isConnected = WebUtils.isNetworkAvailable(context);
    if (!isConnected) {
      showNoInternetDialog(context);
    }
    return isConnected;
  }

  /**
   * The target URL is passed under the "URL_TO_LOAD" extra.
   */
  public void openExternalWebView(Activity activity, String clientUrl) {
    Intent externalWebViewIntent = new Intent(activity, ExternalWebViewActivity.class);
    externalWebViewIntent.putExtra("URL_TO_LOAD", clientUrl);
    activity.startActivity(externalWebViewIntent);
  }

  /**
   * A mailto URI with ACTION_SENDTO offers only e-mail apps, wrapped in a chooser with a fixed
   * title.
   */
  public void sendEmail(Activity activity, String recipient, String subject, String body) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
        "mailto", recipient, null));

    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    activity.startActivity(Intent.createChooser(intent, "E-Mail versenden..."));
  }

  /**
   * Context must be able to host a dialog, typically an activity; the OK button only closes the
   * dialog.
   */
  public void showAlertDialog(Context context, String message) {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    // Setting Dialog Message
    alertDialog.setMessage(message);
    // Setting OK Button
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // nothing to do so far
          }
        });
    alertDialog.show();
  }

  public void showNoInternetDialog(Context context) {
    showAlertDialog(context, getResources().getString(R.string.lvb_common_error_no_internet_connection));
  }

  /**
   * Inflates the custom toast layout with the application context, sets the message into its text
   * view, and shows it at the bottom with the given duration. The view passed to the toast is the
   * layout's toast_layout_root element.
   */
  public void showToast(String message, int duration) {
    LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View layout = inflater.inflate(R.layout.toast, null);

    // set a message
    TextView text = layout.findViewById(R.id.text);
    text.setText(message);

    // Toast...
    Toast toast = new Toast(this.getApplicationContext());
    toast.setGravity(Gravity.BOTTOM, 0, 0);
    toast.setDuration(duration);
    toast.setView(layout.findViewById(R.id.toast_layout_root));

    toast.show();
  }

}
