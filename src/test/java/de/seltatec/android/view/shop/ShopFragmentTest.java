/*
 * Robolectric tests of the shop and library tabs, each starting the main activity and waiting
 * until the shop provider has loaded and the grid shows three covers. They work the category
 * chips, a pull to refresh, offline search in a downloaded book's page PDFs with fallback to
 * online search, a replaced and a cancelled search, and the category adapter. Realm is edited to
 * set titles or installation states, and openedBook unpacks a backend package into the books
 * folder. The titles and texts helpers are public and static so other tests reuse them.
 */
package de.seltatec.android.view.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.search.SearchListener;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.books.BookSearchOffline;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookCategory;
import de.seltatec.android.library.LibraryProvider;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.books.BookDetailActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The shop tab (the channel index's editions) and the library tab (the downloaded books, searched offline in their
 * page PDFs, with the shop's online search as fallback), from the app's start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w411dp-h891dp")
public class ShopFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The Robolectric application, cast to the app's class for its fields and components.
     */
    private final SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();

    @Test
    public void shelfShowsTheEditionsOfTheChannelIndexFiltersByCategoryAndReloadsOnPull() throws Exception {
        MainActivity activity = start().get();
        RecyclerView chips = activity.findViewById(R.id.recyclerview_shop_category_chips);
        RecyclerView grid = activity.findViewById(R.id.recyclerview_shop_list);

        assertEquals(Arrays.asList("Alle", "Magazin", "Sonderhefte"), texts(chips, R.id.textview_shop_category_chip_title));
        // the selected chip's white title stands on the primary colour
        GradientDrawable selected = (GradientDrawable) chips.getChildAt(0).findViewById(R.id.textview_shop_category_chip_title).getBackground();
        // Chip 0, "Alle", is selected at start; its background's colour must equal colorPrimary.
        assertEquals(app.getColor(R.color.colorPrimary), selected.getColor().getDefaultColor());
        assertEquals(Arrays.asList("BiB Sonderheft Bibliotheksbau", "BiB Magazin 02/2024", "BiB Magazin 01/2024"), titles(grid));
        // True only when every laid-out row shows a loaded bitmap.
        assertTrue(coversShown(grid));

        // Chip 2, "Sonderhefte", narrows the grid to the one special issue; chip 0 below brings
        // back all three.
        chips.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("BiB Sonderheft Bibliotheksbau"), titles(grid));
        chips.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, titles(grid).size());

        // a title changed on the device comes back from the backend with the reload
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.where(Book.class).equalTo("id", "bib-2024-02").findFirst().setTitle("veraltet"));
        // The shop's SwipeRefreshLayout, whose refresh ends when isRefreshing turns false.
        SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.layout_shop);
        pull(refreshLayout);
        BackendRule.waitFor("the reload", () -> !refreshLayout.isRefreshing());
        // The reload has replaced the local title "veraltet" with the backend's.
        assertEquals(Arrays.asList("BiB Sonderheft Bibliotheksbau", "BiB Magazin 02/2024", "BiB Magazin 01/2024"), titles(grid));
    }

    @Test
    public void librarySearchesItsBooksOfflineFallsBackToTheShopOnlineAndOpensResultsAtTheirPage() throws Exception {
        ActivityController<MainActivity> main = start();
        MainActivity activity = main.get();
        // Unpacks the first edition and marks it OPENED, so the library tab lists it.
        openedBook("bib-2024-01");
        // a newer edition of the catalogue that is not on the device (the search's batch is three books)
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.createObject(Book.class, "bib-2025-01").setValidFrom(new Date()));

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Navigation item 1 is the library tab; item 0 is the shop, as checked after the online
        // fallback.
        navigation.findViewById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShopFragment library = (ShopFragment) activity.getCurrentFragment();
        // The library lists only the opened book.
        assertEquals(Collections.singletonList("BiB Magazin 01/2024"), titles(library.getView().findViewById(R.id.recyclerview_shop_list)));

        // offline: the page PDFs of the downloaded book
        RecyclerView results = search(library, "Pendelleuchte");
        // "Pendelleuchte" occurs on pages 3 and 5 of the opened book.
        assertEquals(Arrays.asList("Seite 3", "Seite 5"), pages(results));
        assertTrue(textOf(results, "Seite 5").contains("Die Pendelleuchte Lumina sorgt"));
        // The tap starts the detail activity; the main activity is paused and stopped before the
        // detail activity is built from that intent.
        row(results, "Seite 5").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        main.pause().stop();
        // On creation the detail activity starts the reader at once, with the book id, PDF mode
        // and page 5 as target.
        Intent reader = shadowOf(Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get()).getNextStartedActivity();
        assertEquals(ReaderContainerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("bib-2024-01", reader.getStringExtra("BOOK_ID"));
        assertEquals("PDF", reader.getStringExtra("preferredReaderMode"));
        assertEquals("5", reader.getStringExtra("initialTarget"));

        // not in the library: the online search of the shop tab
        main.restart().resume();
        // Back on the resumed main screen; no downloaded book contains "Makerspace", so the
        // empty-result layout shows.
        search(library, "Makerspace");
        assertEquals(View.VISIBLE, library.getView().findViewById(R.id.layout_shop_search_result_empty).getVisibility());
        // The online button switches to the shop tab, item 0, and searches there.
        library.getView().findViewById(R.id.button_search_result_empty_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, navigation.getSelectedItemId());
        ShopFragment shop = (ShopFragment) activity.getCurrentFragment();
        BackendRule.waitFor("the online search", () -> shop.getSearch() != null && !shop.getSearch().isSearching()
                && !shop.getSearch().getResult().getSections().isEmpty());
        RecyclerView onlineResults = shop.getView().findViewById(R.id.recyclerview_shop_search_result);
        // Lets the results list bind the finished result before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Makerspace im Erdgeschoss", textOf(onlineResults, "Seite 2"));
        row(onlineResults, "Seite 2").performClick();
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // An online result opens the detail screen with openReader set and page 2 as its
        // initialTarget.
        assertEquals("bib-2024-02", detail.getStringExtra("bookId"));
        assertTrue(detail.getBooleanExtra("openReader", false));
        assertEquals("2", detail.getStringExtra("initialTarget"));
    }

    @Test
    public void aSearchReplacedOrCancelledWhileRunningEndsAsSuch() throws Exception {
        MainActivity activity = start().get();
        ShopFragment shop = (ShopFragment) activity.getCurrentFragment();

        // online: a query submitted while the previous one is still asked for shows its own results alone
        SearchView searchView = shop.getView().findViewById(R.id.searchview_shop);
        // Two queries are submitted back to back, so the first is still running when the second
        // starts.
        searchView.setQuery("Makerspace", true);
        searchView.setQuery("Pendelleuchte", true);
        BackendRule.waitFor("the search", () -> !shop.getSearch().isSearching() && !shop.getSearch().getResult().getSections().isEmpty());
        for (int i = 0; i < 20; i++) { // time for the previous query's answer
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> books = new ArrayList<>();
        for (SearchResultEntry entry : shop.getSearch().getResult().getSections().get(0).getEntries()) {
            books.add(entry.getBookId());
        }
        // Only the Pendelleuchte book is listed; a result left from the first query would add a
        // second edition.
        assertEquals(Collections.singletonList("bib-2024-01"), books);

        // offline: a search cancelled while it reads the page PDFs tells its listener so
        openedBook("bib-2024-01");
        // Built directly, outside the fragment, so the test can cancel it and watch its listener.
        BookSearchOffline search = new BookSearchOffline(activity);
        List<Boolean> finished = new ArrayList<>();
        search.setListener(new SearchListener() {
            public void onResultsUpdated() {
            }

            public void onSearchStarted() {
            }

            public void onSearchFinished(boolean cancelled) {
                finished.add(cancelled);
            }

            public void onBookSearchStarted() {
            }
        });
        search.startSearch("Pendelleuchte", 3, null);
        // Polls for up to 20000 sleeps of 1 ms until the search reports a current title, so the
        // cancel below lands while it reads.
        for (int i = 0; i < 20000 && search.getCurrentTitle() == null; i++) {
            Thread.sleep(1);
        }
        search.cancel();
        BackendRule.waitFor("the cancelled search", () -> !finished.isEmpty());
        // Exactly one finish is reported, and it is marked as cancelled.
        assertEquals(Collections.singletonList(true), finished);
    }

    /** The category list: a row per category, with the number of its books and these books in a row of their own. */
    @Test
    public void categoryRowsShowTheirBooksAndHandOnATappedOne() throws Exception {
        MainActivity activity = start().get();
        Realm realm = Realm.getDefaultInstance();
        // The adapter gets the top-level categories, those whose parent id is "0", sorted by order
        // ascending.
        ShopCategoryRecyclerViewAdapter adapter = new ShopCategoryRecyclerViewAdapter(activity.getCurrentFragment(), realm,
                realm.where(BookCategory.class).equalTo("parentCategory.id", "0").sort("order", Sort.ASCENDING).findAll(), 0.75f);
        List<String> tapped = new ArrayList<>();
        adapter.setClickListener(new ShopCategoryRecyclerViewAdapter.ClickListener() {
            @Override
            public void onCategoryClick(View view, int position) {
            }

            @Override
            public void onBookClick(String bookId) {
                tapped.add(bookId);
            }
        });
        RecyclerView categories = new RecyclerView(activity);
        categories.setLayoutManager(new LinearLayoutManager(activity));
        categories.setAdapter(adapter);
        // The RecyclerView is not attached to a window, so it is measured and laid out by hand at
        // 1080 by 4000 pixels.
        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1080, 4000);

        assertEquals(Arrays.asList("Magazin", "Sonderhefte"), texts(categories, R.id.textview_shop_category_title));
        // The first category, "Magazin", holds two books.
        assertEquals("2 Bücher", texts(categories, R.id.textview_shop_category_subtitle).get(0));
        RecyclerView magazines = categories.getChildAt(0).findViewById(R.id.recyclerview_shop_category_list);
        assertEquals(Arrays.asList("BiB Magazin 02/2024", "BiB Magazin 01/2024"), titles(magazines));
        // The second book of the nested magazine list is the 01/2024 edition, whose id the
        // listener must receive.
        magazines.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("bib-2024-01"), tapped);
    }

    /** The app from its launcher activity, once the shop tab has loaded the channel index. */
    private ActivityController<MainActivity> start() throws InterruptedException {
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // App component 0 is the shop tab's provider.
        LibraryProvider shopProvider = (LibraryProvider) app.getAppComponent(0);
        RecyclerView grid = main.get().findViewById(R.id.recyclerview_shop_list);
        BackendRule.waitFor("the channel index and its covers", () -> !shopProvider.needsUpdate(false)
                && grid.getChildCount() == 3 && coversShown(grid));
        return main;
    }

    /**
     * instanceof is false for a null drawable, so a cover not yet loaded counts as not shown.
     */
    private static boolean coversShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cover = grid.getChildAt(i).findViewById(R.id.imageview_book_cover);
            if (!(cover.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) cover.getDrawable()).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    /** A downloaded book the reader has unpacked: the backend's package in the books folder. */
    private void openedBook(String id) throws Exception {
        // Unpacks into a folder named after the id inside the books folder.
        File folder = new File(app.booksPath, id);
        try (ZipInputStream zip = new ZipInputStream(new URL("http://localhost:8765/editions/" + id + "/" + id + ".zip").openStream())) {
            // Directory entries are skipped, since each file's parent folders are made before it
            // is copied.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                if (!entry.isDirectory()) {
                    file.getParentFile().mkdirs();
                    // Files.copy reads from the ZipInputStream only up to the end of the current
                    // entry; it throws if the file already exists.
                    Files.copy(zip, file.toPath());
                }
            }
        }
        // Marks the book OPENED in Realm; findFirst gives null, and the lambda then throws, if the
        // catalogue lacks the id.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(Book.class).equalTo("id", id).findFirst()
                .setInstallationState(Book.InstallationState.OPENED.getValue()));
    }

    /**
     * Submits the query in the library's search field and waits for its results. BookSearchOffline fills its
     * results on a thread of its own while the list may be laid out from them (a race of the app's), so the main
     * looper is left alone until the search has ended.
     */
    private static RecyclerView search(ShopFragment fragment, String query) throws InterruptedException {
        ((SearchView) fragment.getView().findViewById(R.id.searchview_shop)).setQuery(query, true);
        // Sleeps in 50 ms steps for up to 400 steps, about 20 seconds, without idling the main
        // looper.
        for (int i = 0; i < 400 && fragment.getSearch().isSearching(); i++) {
            Thread.sleep(50);
        }
        // If the search is still running after that, waitFor waits on.
        BackendRule.waitFor("the search", () -> !fragment.getSearch().isSearching());
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView().findViewById(R.id.recyclerview_shop_search_result);
    }

    /**
     * The end of a pull on the shelf: SwipeRefreshLayout shows its spinner and calls its listener once the spinner's
     * animation has been drawn, which the host doesn't draw; so the listener the app set is called here.
     */
    private static void pull(SwipeRefreshLayout refreshLayout) throws Exception {
        // mListener is a private field, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set before calling the listener, so isRefreshing stays true until the app ends the
        // reload.
        refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }

    /** The book titles the grid shows. */
    public static List<String> titles(RecyclerView grid) {
        return texts(grid, R.id.textview_book_title);
    }

    /** The texts of the view with the id in each shown row. */
    public static List<String> texts(RecyclerView list, int textViewId) {
        // Only laid-out rows are read; rows scrolled out of view are not counted.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** The pages of the shown search results. */
    private static List<String> pages(RecyclerView results) {
        // Only visible subtitles beginning with "Seite " count, so rows of other kinds are
        // skipped.
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView subtitle = results.getChildAt(i).findViewById(R.id.textview_search_result_subtitle);
            if (subtitle.getVisibility() == View.VISIBLE && subtitle.getText().toString().startsWith("Seite ")) {
                pages.add(subtitle.getText().toString());
            }
        }
        return pages;
    }

    /**
     * The first laid-out row whose visible subtitle equals the text; contentEquals compares it
     * with the TextView's CharSequence.
     */
    private static View row(RecyclerView results, String subtitle) {
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView text = results.getChildAt(i).findViewById(R.id.textview_search_result_subtitle);
            if (text.getVisibility() == View.VISIBLE && subtitle.contentEquals(text.getText())) {
                return results.getChildAt(i);
            }
        }
        // No such row fails the test with this message.
        throw new AssertionError("no search result " + subtitle);
    }

    /**
     * The title of the row found by its subtitle, e.g. "Makerspace im Erdgeschoss" for "Seite 2".
     */
    private static String textOf(RecyclerView results, String subtitle) {
        return ((TextView) row(results, subtitle).findViewById(R.id.textview_search_result_title)).getText().toString();
    }
}
