package de.seltatec.android.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.news.NewsArticle;
import de.seltatec.android.domain.news.NewsChannel;
import de.seltatec.android.domain.news.NewsSliderItem;
import de.seltatec.android.news.datasource.rss.NewsParserRss;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.books.BookDetailActivity;
import de.seltatec.android.view.newsletter.NewsletterDialogFragment;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The News tab as the user reaches it from the start: the channels of the current language with their newest
 * articles, the slider above them, "show all" and pull to refresh.
 * (A tall German phone, so that the whole dashboard is laid out.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w411dp-h3000dp")
public class NewsFragmentTest {

    /**
     * Index of the News tab as selectBottomItem takes it.
     */
    static final int NEWS_TAB = 2;

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void dashboardShowsTheNewestArticlesPerChannelRefreshesAndShowsAllOfAChannel() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView list = openNewsTab(activity);

            // four of the five current news (the one without dates included, the expired one left out), newest first
            assertEquals(Arrays.asList(
                    "Nachrichten", "Alle anzeigen",
                    "Lesesommer 2024", "Neue Ausgabe erschienen", "Lesesäle im Vergleich", "Bibliotheksportal neu gestaltet",
                    "Termine",
                    "Bibliothekskongress Leipzig", "Lesung mit Musik"), shownTexts(list));
            // Row 1 is the newest article. Its date is written out in German because of the "de"
            // qualifier.
            assertEquals("14. März 2024", shownText(list, 1, R.id.textview_news_grid_date));
            // Row 5 is the "Termine" header, so row 6 is that channel's first article.
            assertEquals("Leipzig", shownText(list, 6, R.id.textview_news_grid_platform));

            // pull to refresh loads the channels again
            try (Realm realm = Realm.getDefaultInstance()) {
                // All articles are deleted first, so the count after the pull proves they were
                // loaded again rather than kept.
                realm.executeTransaction(r -> r.delete(NewsArticle.class));
            }
            SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.swipe_refresh_layout_home);
            pullDown(refreshLayout);
            waitForRefresh();
            assertFalse(refreshLayout.isRefreshing());
            try (Realm realm = Realm.getDefaultInstance()) {
                // Eight stored articles against six shown on the dashboard: the store keeps more
                // than the dashboard lists.
                assertEquals(8, realm.where(NewsArticle.class).count());
            }
            assertEquals("Lesesommer 2024", shownText(list, 1, R.id.textview_news_grid_title));

            // a tap on the news section's header with its "show all" lists all five current news, without the slider
            list.getChildAt(0).performClick();
            // The channel's own fragment starts a refresh of its own, which is awaited before its
            // list is read.
            waitForRefresh();
            // Looked up again after the tap; the channel's list uses the same id as the
            // dashboard's.
            RecyclerView all = activity.findViewById(R.id.recyclerview_news);
            assertEquals(Arrays.asList(
                    "Nachrichten",
                    "Lesesommer 2024", "Neue Ausgabe erschienen", "Lesesäle im Vergleich", "Bibliotheksportal neu gestaltet",
                    "Fernleihe vereinfacht"), shownTexts(all));
            // The slider's view is still part of the first row but is hidden in a single channel's
            // list.
            assertFalse(all.getChildAt(0).findViewById(R.id.recyclerview_news_slider).isShown());
        }
    }

    @Test
    public void sliderShowsItsItemsAboveTheChannelsAndActsOnATapByItemType() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView list = openNewsTab(activity);
            try (Realm realm = Realm.getDefaultInstance()) {
                // The edition item opens a book by its id. The test waits until the catalogue has
                // stored that book so the tap can find it.
                BackendRule.waitFor("the catalogue", () -> realm.where(Book.class).equalTo("id", "bib-2024-01").count() == 1);
            }

            RecyclerView slider = list.getChildAt(0).findViewById(R.id.recyclerview_news_slider);
            assertTrue(slider.isShown());
            // Four items are given; a fifth is inserted further down.
            assertEquals(4, slider.getAdapter().getItemCount());

            // an edition opens its detail
            View edition = sliderItem(slider, 0);
            // An edition's item shows its title and its issue on two lines.
            assertEquals("Licht im Lesesaal\nBiB Magazin 01/2024",
                    ((TextView) edition.findViewById(R.id.textview_news_slider_item_title)).getText().toString());
            edition.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("bib-2024-01", intent.getStringExtra("bookId"));

            // the newsletter item opens the newsletter dialog
            sliderItem(slider, 2).performClick();
            // The dialog fragment is committed asynchronously. Idling runs the pending transaction
            // before the lookup by tag.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialogNewsletter") instanceof NewsletterDialogFragment);

            // a link opens the browser
            sliderItem(slider, 3).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://localhost:8765/external/index.html", intent.getDataString());

            // a text without a target opens nothing and says so
            try (Realm realm = Realm.getDefaultInstance()) {
                // An item with a title only, no target. Position 5 puts it after the four given
                // items, at adapter position 4.
                NewsSliderItem text = new NewsSliderItem();
                text.setId("slider-5");
                text.setPosition(5);
                text.setTitle("Viel Spaß beim Lesen!");
                realm.executeTransaction(r -> r.insertOrUpdate(text));
            }
            // Lets the database's change notification reach the slider's adapter before position 4
            // is scrolled to.
            shadowOf(Looper.getMainLooper()).idle();
            sliderItem(slider, 4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing is started for an item without a target.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.lvb_library_catalog_unavailable_body),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void aWebinarWithoutAReadableDateIsLeftOutAndTheFeedReadOn() throws Exception {
        try (MockWebServer server = new MockWebServer(); Realm realm = Realm.getDefaultInstance()) {
            // A channel of its own whose url points at this MockWebServer, so the feed's content
            // is set by the test alone.
            NewsChannel channel = new NewsChannel();
            channel.setId("webinars");
            channel.setChannelType(NewsChannel.ChannelType.WEBINARS.getValue());
            channel.setUrl(server.url("/webinars.xml").toString());
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(channel));

            // the webinar on an unreadable date is left out, the feed is read on
            server.enqueue(new MockResponse().setBody(feed(webinar("1", "14.03.2099"), webinar("2", "Sat, 14 Mar 2099 10:00:00 +0100"))));
            // Only the second item's date is in the RFC 822 form RSS uses for pubDate; the first
            // cannot be read.
            new NewsParserRss().parseFeed("webinars");
            // An article's id is the channel id, an underscore and the item's id attribute, e.g.
            // "webinars" and "2" give "webinars_2".
            assertEquals(Arrays.asList("webinars_2"), realm.where(NewsChannel.class).equalTo("id", "webinars").findFirst()
                    .getNewsArticles().stream().map(NewsArticle::getId).collect(Collectors.toList()));
        }
    }

    /**
     * Id and date are inserted unescaped, so they must hold no XML special characters.
     */
    private static String webinar(String id, String date) {
        return "<item id=\"" + id + "\"><title>Webinar " + id + "</title><pubDate>" + date + "</pubDate></item>";
    }

    private static String feed(String... items) {
        return "<rss><channel><title>Webinare</title>" + String.join("", items) + "</channel></rss>";
    }

    /** Taps the News tab and waits until its dashboard shows what it loaded. */
    public static RecyclerView openNewsTab(MainActivity activity) throws InterruptedException {
        // Selecting the tab only posts the fragment's creation. waitForRefresh runs it and its
        // refresh before the list is looked up.
        activity.selectBottomItem(NEWS_TAB);
        waitForRefresh();
        RecyclerView list = activity.findViewById(R.id.recyclerview_news);
        assertNotNull(list);
        return list;
    }

    /**
     * Waits until the background work started so far is done (AsyncTasks run one after another) and shown. The main
     * thread's pending work (a tab's or channel's fragment, which starts its refresh) runs first.
     */
    static void waitForRefresh() throws InterruptedException {
        // Runs the main thread's pending work first, so the refresh task it starts is queued
        // before the marker below.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one after another, so the marker runs only after every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        BackendRule.waitFor("the news refresh", done::get);
        // Runs the results posted back to the main thread, including those posted with a delay of
        // up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The dashboard's texts as shown: section titles, "show all" where shown and article titles. */
    public static List<String> shownTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows off the screen are left out; the tall screen
        // qualifier keeps all rows laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row holds only some of these views; the others are null there.
            for (int id : new int[] {R.id.news_grid_category_title, R.id.textview_news_grid_category_showall, R.id.textview_news_grid_title}) {
                TextView view = list.getChildAt(i).findViewById(id);
                if (view != null && view.isShown()) {
                    texts.add(view.getText().toString());
                }
            }
        }
        return texts;
    }

    public static String shownText(RecyclerView list, int row, int id) {
        TextView view = list.getChildAt(row).findViewById(id);
        // Null for a hidden view, so an expected text also fails on a hidden one.
        return view.isShown() ? view.getText().toString() : null;
    }

    public static View sliderItem(RecyclerView slider, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // slider is scrolled there and laid out first.
        slider.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return slider.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger drawn down over the list from its top. The layout calls its listener when the spinner's animation has
     * ended; the host draws no animation frames, so the listener is called here.
     */
    private static void pullDown(SwipeRefreshLayout layout) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger starts 10 pixels below the top and moves in steps of 30 up to 1200, i.e. 40
        // moves, far past the distance that starts a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1200, 0));
        // Releasing past that distance sets the spinner refreshing before any listener is called.
        assertTrue(layout.isRefreshing());
        // Reads the layout's private field "mListener" by name; the test breaks if the library
        // renames it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }
}
