/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar of up to five configured app
 * components and a content area that shows the fragment of the selected tab. onCreate builds the
 * tabs from application.appComponents and shows tab 0, and each tab selection goes through
 * showTab, which reuses or reflectively creates the tab fragment. The toolbar's info item opens a
 * popup menu whose labels come from the configuration plus fixed entries; a click is dispatched by
 * comparing the label text and may open dialogs, URLs or another tab. On each resume the activity
 * re-registers as login observer, may fetch a remote initial message in the background and may
 * show a versioned start dialog once.
 */
package de.seltatec.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.AppComponent;
import de.seltatec.android.core.utils.FragmentUtils;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.core.xml.InitialAppMessageParser;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.model.User;
import de.seltatec.android.store.StoreProvider;
import de.seltatec.android.view.books.BookDetailActivity;
import de.seltatec.android.view.common.AlertDialogFragment;
import de.seltatec.android.view.common.DefaultDialogFragment;
import de.seltatec.android.view.events.EventDetailActivity;
import de.seltatec.android.view.html.ExternalWebViewActivity;
import de.seltatec.android.view.info.InfoDialogFragment;
import de.seltatec.android.view.news.NewsDetailActivity;
import de.seltatec.android.view.news.NewsFragment;
import de.seltatec.android.view.newsletter.NewsletterDialogFragment;
import de.seltatec.android.view.reader.ReaderContainerActivity;
import de.seltatec.android.view.settings.LanguageSettingsDialogFragment;
import de.seltatec.android.view.startmessage.StartMessageDialogFragment;

import io.realm.Realm;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Implements Observer so the login provider can notify it of login status changes, which are
 * handled in update.
 */
public class MainActivity extends AppCompatActivity implements Observer {

    /**
     * Set once the initial message download has been started, so later resumes of this instance
     * don't fetch it again.
     */
    private boolean initialMessageRequested = false;
	/**
	 * The open info popup, or null when none is shown; dismissInfoMenu resets it.
	 */
	private PopupWindow infoPopup;
	/**
	 * Kept so onOptionsItemSelected can recognise the item by reference.
	 */
	private MenuItem infoMenuItem;
	/**
	 * Only assigned when a login provider exists; otherwise stays null and never matches a
	 * selected item.
	 */
	private MenuItem accountMenuItem;

    private BottomNavigationView bottomNavigation;

	private SeltatecAndroidApplication application;

	/**
	 * Fragment of the tab shown last by showTab; null after a failed creation.
	 */
	private AppComponentFragment currentFragment;

	public ImageView teaserImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The splash screen has to be installed before super.onCreate.
		SplashScreen.installSplashScreen(this);

		super.onCreate(savedInstanceState);
		UIUtils.setStatusBarAppearance(getWindow(), false);

		setContentView(R.layout.activity_main);

		// Some builds lock the screen to portrait through this resource flag.
		if (getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		application = (SeltatecAndroidApplication) getApplication();

		//init store provider
		StoreProvider storeProvider = application.storeProvider;
		if (storeProvider != null) {
			// optString yields an empty string when the store configuration has no "Key".
			String key = storeProvider.getConfiguration().optString("Key");
            storeProvider.initialize(MainActivity.this, key);
		}

		//add observer for login status changes
		if (application.loginProvider != null) {
			application.loginProvider.addObserver(this);
		}

        Toolbar toolbar = findViewById(R.id.toolbar);
		// Pushes the toolbar below the status bar and away from side bars; returning CONSUMED
		// stops the insets from reaching child views.
		ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
			Insets systemBars = insets
					.getInsets(WindowInsetsCompat.Type.systemBars());
			// apply the insets as margins (left, top and right) to the toolbar
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v
					.getLayoutParams();
			mlp.leftMargin = systemBars.left;
			mlp.topMargin = systemBars.top;
			mlp.rightMargin = systemBars.right;
			v.setLayoutParams(mlp);

			return WindowInsetsCompat.CONSUMED;
		});
		toolbar.setLogo(R.drawable.logo);

		setSupportActionBar(toolbar);

		//bottom menu
        bottomNavigation = findViewById(R.id.bottom_navigation);
		// Same inset handling as the toolbar, but using the bottom inset so the bar sits above the
		// navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(bottomNavigation, (v, insets) -> {
			Insets systemBars = insets
					.getInsets(WindowInsetsCompat.Type.systemBars());
			// apply the insets as margins (left, bottom and right) to the bottom navigation
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v
					.getLayoutParams();
			mlp.leftMargin = systemBars.left;
			mlp.bottomMargin = systemBars.bottom;
			mlp.rightMargin = systemBars.right;
			v.setLayoutParams(mlp);

			return WindowInsetsCompat.CONSUMED;
		});

        // Menu item ids are the indices into application.appComponents (see addBottomMenuItems),
        // so the id can be passed straight to showTab.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });

        teaserImage = findViewById(R.id.imageview_teaser);

        // An image hidden by the layout stays hidden; otherwise the header-image setting decides,
        // and a missing (null) setting hides it too.
        if (teaserImage.getVisibility()!=View.GONE) {
            Boolean teaserImageEnabled = application.configuration.getHeaderImage();
            if (teaserImageEnabled != null && teaserImageEnabled.booleanValue()) {
                teaserImage.setVisibility(View.VISIBLE);
            }
            else {
                teaserImage.setVisibility(View.GONE);
            }
        }

		//generate app-components
		addBottomMenuItems();

		//show the first tab
		showTab(0);

		//if it was called with an bookId set, open the specific book details
		String bookId = getIntent().getStringExtra("bookId");
		// Opened with autoDismissReader false, so a book missing from the catalog is ignored
		// without a dialog.
		if (bookId!=null) {
			openBook(bookId, this, null, null, false, null, null,false);
		}
	}

	//bottom menu icons
    private void addBottomMenuItems() {
		// Serves as both menu item id and order, matching the index showTab uses; the break at
		// idx>4 limits the bar to five items (indices 0 to 4).
		int idx = 0;
		for (AppComponent appComponent : application.appComponents) {
			if (idx>4) {
				break;
			}

			String title = appComponent.getTitle();

			// A title like "My Books" becomes the key "common_tab_name_my_books"; getIdentifier
			// returns 0 when no such string exists, and the raw title is kept.
			String identifier = "common_tab_name_"+title.toLowerCase().replaceAll(" ","_");
			int ressourceId = getResources().getIdentifier(identifier, "string", getPackageName());
			if (ressourceId!=0) {
				title = getResources().getString(ressourceId);
			}

            MenuItem menuItem = bottomNavigation.getMenu().add(Menu.NONE, idx, idx, title);

			//get the icon
			int iconId = getResources().getIdentifier("drawable/"+appComponent.getIcon(),null, getPackageName());
			menuItem.setIcon(getResources().getDrawable(iconId));
			menuItem.setContentDescription("Tab "+title);

			idx++;
		}
    }

    /**
     * Rebuilds menuEntries from the main menu configuration for the app's current language,
     * defaulting to "DE" when none is set.
     */
    private void loadMenuEntries() {
    	menuEntries.clear();

		JSONObject currentApplicationLanguage = application.currentLanguage;
		String currentLanguage = currentApplicationLanguage.optString("Language", "DE");
		JSONObject menuEntriesConfig = application.configuration.getMainMenuEntry(currentLanguage);
		if (menuEntriesConfig!=null) {
			try {
				JSONArray menuEntriesArray = menuEntriesConfig.optJSONArray("Entries");
				// A JSONException from a malformed entry ends the loop, so entries read before it
				// stay in the map.
				for (int i = 0; i < menuEntriesArray.length(); i++) {
					JSONObject menuObject = menuEntriesArray.getJSONObject(i);
					String text = menuObject.getString("Text");
					//add translation, if present -> common_tab_name_xxx
					String identifier = "common_tab_name_"+text.toLowerCase().replaceAll(" ","_");
					int ressourceId = getResources().getIdentifier(identifier, "string", getPackageName());
					if (ressourceId!=0) {
						text = getResources().getString(ressourceId);
					}

					//add menu entry
					menuEntries.put(text,menuObject.getString("Url"));
				}
			} catch (JSONException e) {
				Log.e("SELTATEC","could not read menu entry from configuration",e);
			}
		}
	}

    /**
     * Uses the device locale, uppercased (e.g. "de" to "DE"), not the app's chosen language;
     * absent Text or Url fall back to empty strings.
     */
    private void showAccountDeletionInfo() {
		String currentLangauge = Locale.getDefault().getLanguage().toUpperCase();
		JSONObject accountDeletionConfiguration = application.configuration.getAccountDeletion(currentLangauge);

		showInfoDialog(getString(R.string.lvb_close_account), accountDeletionConfiguration.optString("Text", ""), "lvb_preferences_account_deletion", accountDeletionConfiguration.optString("Url", ""), false, "dialogAccountDeletion");
	}

	private void handleMenuUrl(String title, String url) {
		//maintabs
		if (url.startsWith("maintab://")) {
			String tabId = StringUtils.substringAfterLast(url, "/");
			showTab(Integer.parseInt(tabId) );
		}
		else {
			openUrl(MainActivity.this, url, true, title);
		}
	}

	private void showInfoDialog(String title, String text, String contentSyncGroup, String contentSyncUrl, boolean poweredByEnabled, String tag) {
		InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(0, title, text,contentSyncGroup, contentSyncUrl, poweredByEnabled);
		infoDialogFragment.show(getSupportFragmentManager(), tag);
	}

	/**
	 * Only runs when an initial message URL is configured and the network is available;
	 * initialMessageRequested is set only after the task starts, so an offline resume leaves it
	 * false and a later resume tries again.
	 */
	private void checkInitialMessage() throws JSONException {
		JSONObject initialMessageConfig = application.configuration.getInitialAppMessage();
		if (initialMessageConfig!=null && !initialMessageRequested) {

			String url = initialMessageConfig.getString("URL");
			if (WebUtils.isNetworkAvailable(MainActivity.this)) {
				new InitialMessageTask(url, MainActivity.this).execute();

				initialMessageRequested = true;
			}
		}
	}

	/**
	 * Unregisters here and re-registers in onResume, so login notifications only arrive while the
	 * activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (application.loginProvider != null) {
			application.loginProvider.deleteObserver(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (application.loginProvider != null) {
			application.loginProvider.addObserver(this);
		}
		update(null, null);

		try {
			// The two checks are wrapped separately so a bad initial message setting does not
			// prevent the start dialog.
			checkInitialMessage();
		} catch (JSONException e) {
			Log.e("SELTATEC", "error reading inital app message settings");
		}

		try {
			showStartMessageIfNeeded();
		} catch (JSONException e) {
			Log.e("SELTATEC","error reading start dialog settings");
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The account icon only exists when the application has a login provider.
        if (application.loginProvider!=null) {
			accountMenuItem = menu.add(Menu.NONE, R.id.menu_item_main_account, Menu.NONE, "");
			accountMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			accountMenuItem.setIcon(getResources().getDrawable(R.drawable.icon_account));
			accountMenuItem.setContentDescription("Login");
		}

		infoMenuItem = menu.add(Menu.NONE, R.id.menu_item_main_info, Menu.NONE, "");
		infoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The icon name comes from configuration: a value "Info" resolves to the drawable
		// icon_info.
		String dynamicIconRef = "drawable/icon_"+application.configuration.getMainMenuIcon().toLowerCase();
		int ressourceId = getResources().getIdentifier(dynamicIconRef, "drawable", getPackageName());
		infoMenuItem.setIcon(ressourceId);
		infoMenuItem.setContentDescription(getResources().getString(R.string.lvb_info_imprint));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int action = item.getItemId();
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			if (item==accountMenuItem) {
				onAccountMenuClick();
				return true;
			}
			else if (item==infoMenuItem) {
                // The view with the item's id is looked up to anchor the popup below the toolbar
                // icon.
                showInfoMenu(findViewById(action));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Without a logged-in user the login dialog opens; with one, a dialog offering logout.
	 */
	private void onAccountMenuClick() {
		if (application.loginProvider.getUser()==null) {
			application.loginProvider.showLoginDialog(getSupportFragmentManager(), null);
		}
		else {
			showUserMenu();
		}
	}

	private void showUserMenu() {
		User user = application.loginProvider.getUser();
		if (user!=null) {
			new MaterialDialog.Builder(MainActivity.this)
					.title(getString(R.string.lvb_login_title))
					.content(String.format(getString(R.string.lvb_login_current_user), user.getUserName()))
					.positiveText(getString(R.string.lvb_logout))
					.negativeText(getString(R.string.close))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							application.loginProvider.logout();
						}
					}).show();
		}
	}

    /**
     * Shows the start dialog when it is enabled and its configured Version is higher than the
     * stored one; the stored default 0 means any version of 1 or more shows once on first launch.
     * For example stored 2, configured 3: the dialog shows and 3 is saved, so it stays hidden
     * until the configuration raises Version again.
     */
    private void showStartMessageIfNeeded() throws JSONException {
		JSONObject startMessageConfiguration = application.configuration.getStartDialog();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int versionAtLastLaunch = sharedPreferences.getInt("lvb_preferences_start_message_version", 0);
        if (startMessageConfiguration!=null) {
			boolean startMessageEnabled = startMessageConfiguration.optBoolean("Enabled", false);
            if (startMessageEnabled) {
				int versionCurrent = startMessageConfiguration.getInt("Version");
                if (versionAtLastLaunch < versionCurrent) {
                    StartMessageDialogFragment startMessageDialogFragment = StartMessageDialogFragment.newInstance(0);
                    startMessageDialogFragment.show(getSupportFragmentManager(), "dialogStartMessage");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("lvb_preferences_start_message_version", versionCurrent);
                    // commit writes synchronously, so the new version is stored before the next
                    // resume can check it.
                    editor.commit();
                }
			}
        }
    }

	/**
	 * tabId is an index into application.appComponents. The fragment is found by the tag
	 * "MAINTAB_" plus the component id, but the replace below adds it without that tag.
	 */
	private void showTab(int tabId) {
		AppComponent appComponent = application.appComponents.get(tabId);

		String fragmentTag = "MAINTAB_"+appComponent.getId();
		currentFragment = null;
		//try to reuse the tab fragment, if already existing
		if (getSupportFragmentManager().findFragmentByTag(fragmentTag)!=null) {
			Log.d("SELTATEC","reusing fragment!");
			currentFragment = (AppComponentFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
		}
		else {
			//create the current tab via the static newInstance(int) of its controller class
			try {
				// The controller class must have a public static newInstance(int) returning an
				// AppComponentFragment; invoke is called with null because the method is static.
				Method method = Class.forName(appComponent.getControllerClass()).getMethod("newInstance", Integer.TYPE);
				currentFragment = (AppComponentFragment) method.invoke(null, appComponent.getId());
				Log.d("SELTATEC","created new fragment with controller class: "+appComponent.getControllerClass()+", id: "+appComponent.getId());
			} catch (Exception e) {
				Log.e("SELTATEC","could not create app component: " + Log.getStackTraceString(e));
				// a tab without its fragment isn't shown
				return;
			}
		}

		//enable fragmentutils
        FragmentUtils.enabled = true;

        //remove subfragments from backstack
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentUtils.enabled = false;

		//show the tab fragment
		getSupportFragmentManager().beginTransaction().replace(R.id.content, currentFragment).commit();

	    // The title is set but its display turned off, so the toolbar shows the logo.
	    getSupportActionBar().setTitle(appComponent.getTitle());
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * The https check ignores case; "http:" links, other schemes, or useWebView false go to an
	 * ACTION_VIEW intent handled by whichever app claims the URL.
	 */
	private void openUrl(Activity activity, String url, boolean useWebView, String title) {
		//https links are shown in the app's web view, everything else in an external app
		if (url.toLowerCase().startsWith("https:") && useWebView) {
			Intent intent = new Intent(activity, ExternalWebViewActivity.class);
			intent.putExtra("URL_TO_LOAD", url);
			intent.putExtra("TITLE", title);
			intent.putExtra("OPEN_IN_BROWSER_ENABLED", true);
			activity.startActivity(intent);
		}
		else {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	//SHOW INFO MENU
	public void showInfoMenu(View toolbarView) {
		// Closes an open popup and reloads the entries, so each opening reflects the current
		// language and configuration.
		dismissInfoMenu();
		loadMenuEntries();

		final List<String> menuItems = new ArrayList<String>();

		for(String item : menuEntries.keySet()) {
			menuItems.add(item);
		}

		// Menu order: configured entries in configuration order, language change if more than one
		// language exists, imprint, terms, then account closing.
		if (application.configuration.getApplicationLanguages().length()>1) {
			menuItems.add(getString(R.string.lvb_application_language_change_title));
		}

		//add imprint and terms
		menuItems.add(getString(R.string.lvb_info_imprint));
		menuItems.add(getString(R.string.lvb_info_terms_and_conditions));

		JSONObject accountConfig = application.configuration.getAccountDeletionSettings();
		if (accountConfig!=null && accountConfig.optBoolean("Enabled", false)==true) {
			// LoggedInOnly defaults to true, so the close-account entry needs a logged-in user
			// unless the configuration sets it to false.
			if (accountConfig.optBoolean("LoggedInOnly", true)==true) {
				if (application.loginProvider!=null && application.loginProvider.getUser()!=null) {
					menuItems.add(getString(R.string.lvb_close_account));
				}
			}
			else {
				menuItems.add(getString(R.string.lvb_close_account));
			}
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Width is 280dp, capped at the screen width.
		int dialogWidth = ImageUtils.dpToPx(this, 280);

		int maxDialogWidth = size.x - ImageUtils.dpToPx(this, 0);

		dialogWidth = Math.min(dialogWidth, maxDialogWidth);

		// Height is 100dp for up to two items plus 50dp per further item, capped at the screen
		// height minus 250dp; with five items this gives 100 + 3 * 50 = 250dp.
		int dialogHeightDp = 100;
		if (menuItems.size()>2) {
			dialogHeightDp += ((menuItems.size()-2) * 50);
		}
		int dialogHeight = ImageUtils.dpToPx(this, dialogHeightDp);

		dialogHeight = Math.min(dialogHeight, size.y - ImageUtils.dpToPx(this, 250));

		View popupView = getLayoutInflater().inflate(R.layout.info_menu, null, false);

		ListView listViewMenu = popupView.findViewById(R.id.listview_info_menu);

		ArrayAdapter<Object> menuAdapter = new ArrayAdapter<Object>(MainActivity.this,R.layout.menu_list_item, menuItems.toArray());
		listViewMenu.setAdapter(menuAdapter);
		listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Dispatch compares label text, so a configured entry whose translated text equals
				// a built-in label such as the imprint gets the built-in action, not its URL.
				String selectedItem = menuItems.get(position);
				dismissInfoMenu();

				//show the language selection
				if (selectedItem.equals(getString(R.string.lvb_application_language_change_title))) {
					showLanguageSettings();
				} else if (selectedItem.equals(getString(R.string.lvb_info_imprint))) {
					showImprint();
				} else if (selectedItem.equals(getString(R.string.lvb_info_terms_and_conditions))) {
					showTerms();
				} else if (selectedItem.equals(getString(R.string.lvb_close_account))) {
					showAccountDeletionInfo();
				} else {
					//any other option opens its configured url
					if (menuEntries.containsKey(selectedItem)) {
						handleMenuUrl(selectedItem, menuEntries.get(selectedItem));
					}
				}

			}
		});
		// The final true makes the popup focusable; together with outside-touchable it closes when
		// touched outside.
		infoPopup = new PopupWindow(popupView, dialogWidth, dialogHeight,true);
		infoPopup.setOutsideTouchable(true);
		infoPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners));

		// With a login provider the account icon also sits in the toolbar, so the popup is shifted
		// by the anchor width minus 10dp.
		if (application.loginProvider!=null) {
			infoPopup.showAsDropDown(toolbarView, toolbarView.getWidth() - ImageUtils.dpToPx(this, 10), 0, Gravity.END);
		}
		else {
			infoPopup.showAsDropDown(toolbarView, 0, 0, Gravity.END);
		}
	}

	/**
	 * Clears the field after dismissing, so a second call does nothing.
	 */
	public void dismissInfoMenu() {
		if (infoPopup!=null) {
			infoPopup.dismiss();
			infoPopup = null;
		}
	}

	public AppComponentFragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * Ids are the appComponents indices set in addBottomMenuItems; the bar's selection listener
	 * then calls showTab.
	 */
	public void selectBottomItem(int id) {
        this.bottomNavigation.setSelectedItemId(id);
	}

	/**
	 * Passing a null tag means several of these dialogs can be open together.
	 */
	public void showAlertDialog(String title, String text, String cancelButtonText, String okButtonText, DefaultDialogFragment.DialogListener listener) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(0);
        alertDialogFragment.setDialogListener(listener);
        alertDialogFragment.setTitle(title);
        alertDialogFragment.setMessage(text);
        alertDialogFragment.setCancelText(cancelButtonText);
        alertDialogFragment.setOkText(okButtonText);
        alertDialogFragment.show(getSupportFragmentManager(), null);
    }
	
	/**
	 * Looks the book up in the default Realm only to confirm it is in the catalog; the Realm is
	 * closed right away and only the null check uses the result. If missing, a dialog shows only
	 * when autoDismissReader is true, otherwise it returns silently.
	 */
	public void openBook(String bookId, final Activity activity,ReaderContainerActivity.ReaderMode autoOpenReaderMode, String autoOpenInitialTarget,Boolean autoOpenReader, String logInfo, Integer magId,boolean autoDismissReader) {
		//check if the book is in the catalog 
        Realm realm = Realm.getDefaultInstance();
        Book book = realm.where(Book.class).equalTo("id",bookId).findFirst();
        realm.close();
        
        if (book==null) {
        	//show some error message, books not in catalog
        	if (autoDismissReader) {
				new MaterialDialog.Builder(activity)
						.title(getResources().getString(R.string.lvb_library_catalog_unavailable_title))
						.content(getResources().getString(R.string.lvb_library_catalog_unavailable_body))
						.positiveText(getResources().getString(R.string.lvb_library_catalog_unavailable_button_ok))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
							}
						}).show();
			}
        	
        	return;
        }
        
    	Intent i = new Intent(activity, BookDetailActivity.class);
    	i.putExtra("bookId", bookId);
    	// Reader extras are added only when autoOpenReader is true; mode and initial target are
    	// optional within that.
    	if (autoOpenReader!=null && autoOpenReader.booleanValue()==true) {
    		i.putExtra("openReader", autoOpenReader);
    		if (autoOpenReaderMode!=null) {
    			i.putExtra("preferredReaderMode", autoOpenReaderMode.toString());
    		}
    		if (autoOpenInitialTarget!=null) {
    			i.putExtra("initialTarget", autoOpenInitialTarget);
    		}
    	}
    	startActivity(i);
	}
	
	public void openEvent(String eventId) {
		Intent intent = new Intent(this, EventDetailActivity.class);
		intent.putExtra("eventId", eventId);
		startActivity(intent);
	}
	
	/**
	 * Like showAccountDeletionInfo it selects the configuration by the device locale, and it is
	 * the only info dialog with the powered-by flag on.
	 */
	public void showImprint() {
		String currentLangauge = Locale.getDefault().getLanguage().toUpperCase();
		JSONObject imprintConfiguration = application.configuration.getImprint(currentLangauge);
		
		showInfoDialog(getString(R.string.lvb_info_imprint), imprintConfiguration.optString("Text",""), "lvb_preferences_imprint", imprintConfiguration.optString("Url",""), true,"dialogImprint");
	}
	
	/*
	 * Shows the terms and conditions
	 */
	public void showTerms() {
		String currentLangauge = Locale.getDefault().getLanguage().toUpperCase();
		JSONObject termsConfiguration = application.configuration.getTermsAndConditions(currentLangauge);
		
		showInfoDialog(getString(R.string.lvb_info_terms_and_conditions), termsConfiguration.optString("Text",""), "lvb_preferences_terms", termsConfiguration.optString("Url",""), false,"dialogTerms");
	}
	
	/**
	 * The positive button opens the Android link in an external app; any other result shows a
	 * blocking message again, so it can only be left by following the link.
	 */
	public void showInitialMessage(final InitialAppMessageParser.InitialMessage message) {
		showAlertDialog(message.getTitle(), message.getLongtext(), message.getButtonTitle(), message.getLinkButtonTitle(), new DefaultDialogFragment.DialogListener() {
			
			@Override
			public void onResult(int which) {
				if (which==DialogInterface.BUTTON_POSITIVE) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getLinkAndroid()));
					startActivity(browserIntent);
				}
					
				else {
					//a blocking message is shown again until the link is opened
					if (message.isBlock()) {
						showInitialMessage(message);
					}
				}
			}
		});
	}

	/**
	 * Prompts for login only when there is no user and the provider reports isUpstream.
	 */
	private void refreshLoginPrompt() {
		if (application.loginProvider!=null) {
			if (application.loginProvider.getUser() == null) {
				if (application.loginProvider.isUpstream()) {
					application.loginProvider.showLoginDialog(getSupportFragmentManager(), null);
				}
			}
		}
	}

	/**
	 * Unlike a tab, the news list goes on the back stack, so Back returns to the previous content;
	 * the four animations are enter, exit, and the reversed pair used when popping.
	 */
	public void showNews(int channel, String newsTypeKey) {
		NewsFragment newsFragment = NewsFragment.newInstance(channel);
		newsFragment.setCategoryId(newsTypeKey);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

		transaction.replace(R.id.content, newsFragment);
		transaction.addToBackStack("");
		transaction.commit();
	}

	public void openNewsDetail(String newsId) {
		Intent intent = new Intent(this, NewsDetailActivity.class);
		intent.putExtra("newsId", newsId);
		startActivity(intent);
	}

	/**
	 * The language list is handed over as its JSON string together with the current code,
	 * defaulting to "DE".
	 */
	public void showLanguageSettings() {
        final LanguageSettingsDialogFragment dialogFragment = LanguageSettingsDialogFragment.newInstance(0,
                this.application.languages.toString(),
                this.application.currentLanguage.optString("Language", "DE")
        );
        dialogFragment.setDialogListener(new DefaultDialogFragment.DialogListener() {
            @Override
            public void onResult(int val) {
                // The callback ignores val; only a selected language different from the current
                // one leads on, after its entry is found by its "Language" value.
                if (!application.currentLanguage.optString("Language", "DE").equals(dialogFragment.selectedLanguage)) {
                    JSONObject selectedLanguageObject = null;

                    for (int i=0; i<application.languages.length(); i++) {
                        JSONObject obj = application.languages.optJSONObject(i);
                        if (obj.optString("Language", "").equals(dialogFragment.selectedLanguage)) {
                            selectedLanguageObject = obj;
                            break;
                        }
                    }

                    confirmLanguageChange(selectedLanguageObject);
                }
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "dialogLanguage");
    }

	public void showNewsletter() {
		NewsletterDialogFragment dialogFragment = NewsletterDialogFragment.newInstance(0);
		dialogFragment.show(getSupportFragmentManager(), "dialogNewsletter");
	}

	/**
	 * Only the positive button applies the language change; cancelling leaves everything
	 * unchanged.
	 */
	private void confirmLanguageChange(final JSONObject language) {
        final AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(0);
        alertDialogFragment.setDialogListener(new DefaultDialogFragment.DialogListener() {
            @Override
            public void onResult(int val) {
                if (val==DialogInterface.BUTTON_POSITIVE) {
                    application.changeLanguage(language, true);
                }
            }
        });
        alertDialogFragment.setTitle(getString(R.string.lvb_application_language_change_alert_title));
        alertDialogFragment.setMessage(getString(R.string.lvb_application_language_change_alert_body));
        alertDialogFragment.setCancelText(getString(R.string.lvb_application_language_change_alert_button_cancel));
        alertDialogFragment.setOkText(getString(R.string.lvb_application_language_change_alert_button_ok));

        alertDialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Reacts only to notifications from the login provider. The prompt can open a dialog, so it
     * runs through runOnUiThread, which runs it at once on the UI thread and posts it otherwise.
     */
    @Override
    public void update(Observable observable, Object o) {
        //login status changed
        if (observable == application.loginProvider) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLoginPrompt();
                }
            });
        }
    }

    /**
     * Downloads and parses the initial app message off the UI thread, then shows it on the UI
     * thread.
     */
    private class InitialMessageTask extends AsyncTask<Void, Void, InitialAppMessageParser.InitialMessage> {

        private String url;

        public InitialMessageTask(String url, Context context) {
            this.url = url;
        }

        @Override
        protected InitialAppMessageParser.InitialMessage doInBackground(Void... params) {
            // Any failure, including timeouts, a parse error or an HTTP error status raised by
            // getInputStream, is logged and gives null, so no dialog appears.
            try {
                URL urlObject = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlObject.openConnection();
                con.setUseCaches(false);
                // Connect and read each time out after 30 seconds.
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                InputStream in = null;
                try {
                    in = con.getInputStream();
                    InitialAppMessageParser parser = new InitialAppMessageParser(in);
                    return parser.parse();
                } finally {
                    // The stream and connection are released even when parsing throws;
                    // closeQuietly accepts the null left when getInputStream failed.
                    IOUtils.closeQuietly(in);
                    con.disconnect();
                }
            } catch (Exception e) {
                Log.e("SELTATEC", "error parsing initial app message"+ Log.getStackTraceString(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(InitialAppMessageParser.InitialMessage result) {
            if (result!=null) {
                showInitialMessage(result);
            }
        }
    }

    /**
     * Maps each displayed info-menu label to its URL; the LinkedHashMap keeps configuration order,
     * and a repeated label keeps the last URL.
     */
    private final Map<String, String> menuEntries = new LinkedHashMap<String,String>();
}
