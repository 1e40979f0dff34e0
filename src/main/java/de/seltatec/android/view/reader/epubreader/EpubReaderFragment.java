/*
 * Shows an EPUB book inside a WebView that runs a bundled HTML/JavaScript reader page, and keeps
 * the reading position and display settings in sync with Realm and SharedPreferences. onCreate
 * sets up the app, Realm, a main-thread Handler and the gesture detector. onViewCreated binds the
 * views. onActivityCreated then loads the Book, configures the WebView, applies the saved settings
 * and loads index.html. After that page finishes, loadEpub is called once with the current
 * settings. The page calls back through JsBridge, and every callback is posted to the Handler, so
 * fields, Realm and the WebView are only touched on the main thread.
 */
package de.seltatec.android.view.reader.epubreader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookChapter;
import de.seltatec.android.view.reader.ReaderContainerActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity.SubmenuItem;
import de.seltatec.android.view.reader.epubreader.chapters.EpubChapter;
import de.seltatec.android.view.reader.epubreader.chapters.EpubChaptersFragment;
import de.seltatec.android.view.reader.epubreader.settings.EpubSettingsFragment;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class EpubReaderFragment extends Fragment implements ReaderContainerActivity.MenuDatasource, EpubChaptersFragment.EpubChapterSelectionListener, EpubSettingsFragment.EpubSettingsChangeListener {

    private SeltatecAndroidApplication app;
    private Realm realm;
    private Book book;
    private String bookId;
    private String bookDir;

    private Handler handler;
    private SharedPreferences preferences;

    private WebView webView;
    /**
     * Table of contents, rebuilt by parseChapters. It is cleared and refilled in place rather than
     * replaced, and this same list object is handed to EpubChaptersFragment.newInstance.
     */
    private ArrayList<EpubChapter> chapters = new ArrayList<EpubChapter>();

    /**
     * Last values reported by the page's pageChanged callback. Only currentTarget is persisted to
     * the book; the other two are only exposed through the getters.
     */
    private String currentTarget = null;
    private String currentChapter = null;
    private String currentPosition = null;

    /**
     * readerMode 0 means day and any other value means night (see setReaderMode). The three
     * indexes select entries in fonts, fontSizes and lineHeights, and loadPreferences overwrites
     * these defaults.
     */
    private int readerMode = 0;
    private int fontIndex = 0;
    private int fontSizeIndex = 1;
    private int lineHeightIndex = 1;
    /**
     * Becomes true once loadEpub has been issued in onPageFinished. Before that, the setters only
     * store values, and those values reach the page through loadEpub's arguments.
     */
    private boolean pageLoaded = false;

    private GestureDetector gestureDetector;

    private View tapLeftView;
    private View tapRightView;
    private List<SubmenuItem> submenuItems;
    private EpubChaptersFragment chaptersFragment;
    private EpubSettingsFragment settingsFragment;

    View rootView;

    /**
     * Passed in through newInstance and consumed once by JsBridge.ready, which nulls both so a
     * later ready falls back to the stored position. They are not restored after recreation.
     */
    private String initialTarget;
    private String initialChapter;

    /**
     * Font choices shown in the settings submenu. setFontIndex uses the bold flag to mark exactly
     * one entry as selected, and getFontFamily is what is sent to the page.
     */
    private final ArrayList<EpubFont> fonts = new ArrayList<EpubFont>() {
        {
            add(new EpubFont("Original", "", false));
            add(new EpubFont("Georgia", "Georgia", false));
            add(new EpubFont("Helvetica", "HelveticaNeue", false));
            add(new EpubFont("Times", "Times New Roman", false));
        }
    };
    /**
     * These values are passed to the page unchanged, and their positions are what fontSizeIndex
     * and lineHeightIndex address. With the default index 1, the page gets font size 0 and line
     * height 2.
     */
    private final float[] fontSizes = {-1, 0, 1, 2, 3, 4};
    private final float[] lineHeights = {1, 2, 4, 6, 8, 10};

    /**
     * The list is cleared before the loop, so malformed JSON leaves only the entries parsed before
     * the failure. For example, if there are three entries and the second has no href, only the
     * first remains.
     */
    private void parseChapters(String chaptersJson) {
        try {
            JSONArray json = new JSONArray(chaptersJson);
            chapters.clear();
            for (int i = 0; i < json.length(); ++i) {
                JSONObject jChapter = json.getJSONObject(i);
                EpubChapter chapter = parseChapter(jChapter);
                chapters.add(chapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current field values act as defaults for missing keys. applySettings then pushes each
     * value through its setter, which also writes the preferences back.
     */
    private void loadPreferences() {
        readerMode = preferences.getInt("lvb_preferences_epubreader_mode", readerMode);
        fontIndex = preferences.getInt("lvb_preferences_epubreader_font", fontIndex);
        fontSizeIndex = preferences.getInt("lvb_preferences_epubreader_font_size", fontSizeIndex);
        lineHeightIndex = preferences.getInt("lvb_preferences_epubreader_line_height", lineHeightIndex);
        applySettings();
    }

    /**
     * The argument keys are read back in onActivityCreated, and either initial value may be null.
     */
    public static EpubReaderFragment newInstance(String bookId, String initialTarget, String initialChapter) {
        EpubReaderFragment fragment = new EpubReaderFragment();
        Bundle args = new Bundle();
        args.putString("BOOK_ID", bookId);
        args.putString("initialTarget", initialTarget);
        args.putString("initialChapter", initialChapter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered on the WebView as "JSInterface". WebView calls these methods on its own
     * background thread, so each one only posts work to the handler. onDestroy drops anything
     * still queued.
     */
    private class JsBridge {
        @JavascriptInterface
        public void initializeChapters(String chaptersJson) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    parseChapters(chaptersJson);
                }
            });

        }

        @JavascriptInterface
        public void pageChanged(String target, String chapter, String position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentTarget = target;
                    currentChapter = chapter;
                    currentPosition = position;
                    saveLastPosition();
                }
            });

        }

        @JavascriptInterface
        public void ready() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (initialTarget != null) {
                        currentTarget = initialTarget;
                        initialTarget = null;
                        initialChapter = null;
                        webView.loadUrl("javascript:goto('" + currentTarget + "')");
                    } else if (initialChapter != null) {
                        if (StringUtils.isNotEmpty(book.getLastPositionEpub())) {
                            // The title is quoted with JSONObject.quote, so quotes inside it
                            // cannot break the JavaScript string literal. The stored position is
                            // passed as a second hint, or the literal null when there is none.
                            webView.loadUrl("javascript:findCfiForChapterWithTitle(" + JSONObject.quote(initialChapter) + ", '" + book.getLastPositionEpub() + "')");
                        } else {
                            webView.loadUrl("javascript:findCfiForChapterWithTitle(" + JSONObject.quote(initialChapter) + ", null)");
                        }
                        initialChapter = null;
                        initialTarget = null;
                    } else if (StringUtils.isNotEmpty(book.getLastPositionEpub())) {
                        webView.loadUrl("javascript:goto('" + book.getLastPositionEpub() + "')");
                    }
                    webView.loadUrl("javascript:getToc()");
                }
            });

        }
    }

    private void swipeToNextPage() {
        goToNextPage();
    }

    private void swipeToPreviousPage() {
        goToPreviousPage();
    }

    /**
     * A fling counts only when the vertical movement is at most 200 px, the horizontal distance
     * exceeds 120 px and the horizontal speed exceeds 200. For example, moving from x=400 to x=250
     * with y drift of 50 and velocityX of -300 gives diff=150, which turns to the next page.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                float diffAbs = Math.abs(e1.getY() - e2.getY());
                float diff = e1.getX() - e2.getX();

                // Mostly vertical flings are left alone so they do not turn pages.
                if (diffAbs > 200.0F)
                    return false;

                // right to left swipe
                if (diff > 120.0F
                        && Math.abs(velocityX) > 200.0F) {
                    swipeToNextPage();

                }
                // left to right swipe
                else if (-diff > 120.0F
                        && Math.abs(velocityX) > 200.0F) {
                    swipeToPreviousPage();
                }
            } catch (Exception e) {
                Log.e("SELTATEC", "error on gestures");
            }
            // The result is always false, so the touch listener never marks a fling as consumed
            // and the WebView still receives the events.
            return false;

        }
    }

    /**
     * Only the target is persisted. This needs the realm opened in onCreate, and a null target
     * writes nothing.
     */
    private void saveLastPosition() {
        if (this.currentTarget != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    book.setLastPositionEpub(currentTarget);
                }
            });
        }
    }

    /**
     * commit writes synchronously. Because every setter calls this, a single applySettings writes
     * the preferences four times.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lvb_preferences_epubreader_mode", readerMode);
        editor.putInt("lvb_preferences_epubreader_font", fontIndex);
        editor.putInt("lvb_preferences_epubreader_font_size", fontSizeIndex);
        editor.putInt("lvb_preferences_epubreader_line_height", lineHeightIndex);
        editor.commit();
    }

    private void goToNextPage() {
        webView.loadUrl("javascript:gotoNextPage();");
    }

    private void goToPreviousPage() {
        webView.loadUrl("javascript:gotoPreviousPage();");
    }

    /**
     * fontIndex must lie between 0 and fonts.size()-1, otherwise get throws. All bold flags are
     * reset first so that only the chosen font is marked.
     */
    private void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
        for (EpubFont font : fonts) {
            font.setBold(false);
        }
        EpubFont font = fonts.get(fontIndex);
        font.setBold(true);

        if (this.pageLoaded) {
            webView.loadUrl("javascript:setFont('" + font.getFontFamily() + "')");
        }

        if (this.settingsFragment != null) {
            this.settingsFragment.setCurrentFont(this.fontIndex);
        }

        savePreferences();
    }

    private void setFontSizeIndex(int fontSizeIndex) {
        this.fontSizeIndex = fontSizeIndex;
        // The index must lie between 0 and 5. The boxed value prints with a decimal, so index 1
        // sends setFontSize(0.0).
        Float fontSize = fontSizes[fontSizeIndex];

        if (this.pageLoaded) {
            webView.loadUrl("javascript:setFontSize(" + fontSize + ")");
        }

        if (this.settingsFragment != null) {
            this.settingsFragment.setCurrentFontSize(this.fontSizeIndex);
        }

        savePreferences();
    }

    private void setLineHeightIndex(int lineHeightIndex) {
        this.lineHeightIndex = lineHeightIndex;
        // With index 1, lineHeights gives 2, which is sent as setLineHeight(2.0).
        Float lineHeight = lineHeights[lineHeightIndex];

        if (this.pageLoaded) {
            webView.loadUrl("javascript:setLineHeight(" + lineHeight + ")");
        }

        if (this.settingsFragment != null) {
            this.settingsFragment.setCurrentLineHeight(this.lineHeightIndex);
        }

        savePreferences();
    }

    /**
     * The root background changes right away, even before the page is loaded, so the area around
     * the WebView matches the mode. rootView must already be set by onViewCreated.
     */
    private void setReaderMode(int readerMode) {
        if (readerMode == 0) {
            rootView.setBackgroundColor(Color.WHITE);
            if (this.pageLoaded) {
                webView.loadUrl("javascript:setModeDay();");
            }
        } else {
            rootView.setBackgroundColor(Color.BLACK);
            if (this.pageLoaded) {
                webView.loadUrl("javascript:setModeNight();");
            }
        }

        this.readerMode = readerMode;

        if (this.settingsFragment != null) {
            this.settingsFragment.setNightMode(this.readerMode);
        }

        savePreferences();
    }

    /**
     * Each setter applies its value, syncs the settings fragment if one exists, and saves the
     * preferences.
     */
    private void applySettings() {
        setReaderMode(this.readerMode);
        setFontIndex(this.fontIndex);
        setFontSizeIndex(this.fontSizeIndex);
        setLineHeightIndex(this.lineHeightIndex);
    }

    /**
     * Recursively builds the tree. label and href are required, so getString throws if either is
     * missing, while subitems is optional. The title is trimmed to empty, so a null or blank label
     * gives an empty string.
     */
    private EpubChapter parseChapter(JSONObject jChapter) throws JSONException {
        String title = jChapter.getString("label");
        title = StringUtils.trimToEmpty(title);

        String href = jChapter.getString("href");
        EpubChapter chapter = new EpubChapter(title, href);

        JSONArray jSubItems = jChapter.optJSONArray("subitems");
        if (jSubItems != null) {
            for (int i = 0; i < jSubItems.length(); ++i) {
                JSONObject jSubItem = jSubItems.getJSONObject(i);
                EpubChapter subItem = parseChapter(jSubItem);
                chapter.getChildren().add(subItem);
            }
        }
        return chapter;
    }

    /**
     * Hides the menu and asks the page to jump to the chapter's target.
     */
    private void openChapter(BookChapter chapter, boolean isBookmark) {
        ((ReaderContainerActivity) getActivity()).hideMenu();
        webView.loadUrl("javascript:goto('" + chapter.getTarget() + "');");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation only the book id is restored. The initial jump values are dropped, so
        // ready resumes from the stored position instead of repeating the jump.
        if (savedInstanceState != null) {
            this.bookId = savedInstanceState.getString("BOOK_ID");
            this.initialTarget = null;
            this.initialChapter = null;
        } else {
            this.bookId = getArguments().getString("BOOK_ID");
            this.initialTarget = getArguments().getString("initialTarget", null);
            this.initialChapter = getArguments().getString("initialChapter", null);
        }

        bookDir = this.app.booksPath + File.separator + bookId;

        // The book is looked up by id and marked as last opened in EPUB mode, inside a write
        // transaction.
        this.book = realm.where(Book.class).equalTo("id", bookId).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                book.setLastReaderMode(ReaderContainerActivity.ReaderMode.EPUB.name());
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match what the page script calls, and the bridge methods are annotated
        // with JavascriptInterface so the page can reach them.
        webView.addJavascriptInterface(new JsBridge(), "JSInterface");
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setAllowFileAccess(true);
        // File URLs may read other file URLs, which lets the asset page load the book file from
        // bookDir. Universal access from file URLs stays off.
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        loadPreferences();

        // On first creation pageLoaded is false, so the reader shell page is loaded. The book
        // itself follows in onPageFinished.
        if (!this.pageLoaded) {
            webView.loadUrl("file:///android_asset/epubreader/index.html");
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!pageLoaded) {
                    String epubUrl = "file://" + bookDir + "/epub.epub";
                    EpubFont font = fonts.get(fontIndex);
                    // Passes the current mode, font family, font size and line height, so the book
                    // opens with the saved settings.
                    webView.loadUrl("javascript:loadEpub('" + epubUrl + "', " + readerMode + ", '" + font.getFontFamily() + "', " + fontSizes[fontSizeIndex] + ", " + lineHeights[lineHeightIndex] + ");");
                    pageLoaded = true;
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();
                if (url.toLowerCase().startsWith("http://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    Intent chooser = Intent.createChooser(i, "Link öffnen mit");
                    startActivity(chooser);
                    return true;
                } else if (url.toLowerCase().startsWith("https://")) {
                    app.openExternalWebView(getActivity(), url);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    String emailAddress = StringUtils.removeStart(url, "mailto:");
                    app.sendEmail(getActivity(), emailAddress, "", "");
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = (SeltatecAndroidApplication) getActivity().getApplication();
        this.realm = Realm.getDefaultInstance();
        handler = new Handler();
        gestureDetector = new GestureDetector(new GestureHandler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view.
        return inflater.inflate(R.layout.epubreader, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // the page's calls still queued (e.g. pageChanged while leaving) would write through the closed realm
        handler.removeCallbacksAndMessages(null);
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.app.statisticsProvider.trackScreen("EPUB-Reader", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the book id is saved. The reading position already lives in Realm, and the settings
        // live in the preferences.
        outState.putString("BOOK_ID", this.bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        tapLeftView = view.findViewById(R.id.view_epubreaer_tap_left);
        // Tapping the left or right tap zone turns the page back or forward.
        tapLeftView.setOnClickListener(tapView -> {
            goToPreviousPage();
        });

        tapRightView = view.findViewById(R.id.view_epubreaer_tap_right);
        tapRightView.setOnClickListener(tapView -> {
            goToNextPage();
        });

        webView = (WebView) view.findViewById(R.id.webview_epub);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch goes to the gesture detector, and its result decides whether the
                // WebView's own handling is skipped.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public List<SubmenuItem> getSubmenuItems() {
        if (this.submenuItems == null) {
            submenuItems = new ArrayList<SubmenuItem>();
            SubmenuItem chapters = new SubmenuItem(
                    getResources().getString(R.string.lvb_reader_toc_title),
                    R.drawable.icon_button_chapters, false);
            submenuItems.add(chapters);

            SubmenuItem settings = new SubmenuItem(
                    getResources().getString(R.string.lvb_epubreader_settings_title),
                    R.drawable.icon_button_epub_settings, false);
            submenuItems.add(settings);
        }
        return this.submenuItems;
    }

    @Override
    public Fragment createSubmenuFragment(int submenuItemIndex) {
        SubmenuItem item = this.submenuItems.get(submenuItemIndex);
        if (item.getTitle().equals(getResources().getString(R.string.lvb_reader_toc_title))) {
            if (chaptersFragment == null) {
                chaptersFragment = EpubChaptersFragment.newInstance(this.chapters);
                chaptersFragment.setSelectionListener(this);
            }
            return chaptersFragment;
        } else if (item.getTitle().equals(getResources().getString(R.string.lvb_epubreader_settings_title))) {
            if (this.settingsFragment == null) {
                this.settingsFragment = EpubSettingsFragment.newInstance(this.fonts, this.fontSizes, this.lineHeights, this.readerMode, this.fontIndex, this.fontSizeIndex, this.lineHeightIndex);
                this.settingsFragment.setChangeListener(this);
            }
            return this.settingsFragment;
        }
        return null;
    }

    @Override
    public void onFontSelected(int fontIndex) {
        setFontIndex(fontIndex);
    }

    @Override
    public void onNightModeChanged(boolean night) {
        // The boolean from the settings fragment maps to reader mode 1 for night and 0 for day.
        setReaderMode(night ? 1 : 0);
    }

    @Override
    public void onFontSizeChanged(int index) {
        // setFontSizeIndex assigns the field again and does all the real work.
        this.fontSizeIndex = index;
        setFontSizeIndex(this.fontSizeIndex);
    }

    @Override
    public void onLineHeightChanged(int index) {
        setLineHeightIndex(index);
    }

    @Override
    public void onChapterSelected(EpubChapter chapter) {
        ((ReaderContainerActivity) getActivity()).hideMenu();
        BookChapter bookChapter = new BookChapter();
        bookChapter.setTitle(chapter.getTitle());
        bookChapter.setTarget(chapter.getHref());
        openChapter(bookChapter, true);
    }

    /**
     * Returns the target, chapter and position from the most recent pageChanged, or null before
     * the page has reported any.
     */
    public String getCurrentTarget() {
        return this.currentTarget;
    }

    public String getCurrentChapter() {
        return this.currentChapter;
    }

    public String getCurrentPosition() {
        return this.currentPosition;
    }

}
