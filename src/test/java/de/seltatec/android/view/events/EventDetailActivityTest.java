/*
 * Opens the News tab of a Robolectric MainActivity, clicks the grid item at child index 6 and
 * checks that the click starts EventDetailActivity. The recorded intent then builds the detail
 * activity, whose title, date range and location text are read through the news tests' helpers.
 * The tall screen qualifier gives the grid room to lay out that many children, which getChildAt
 * needs because it only sees attached views.
 */
package de.seltatec.android.view.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.news.NewsDetailActivityTest;
import de.seltatec.android.view.news.NewsFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** An article of the events channel tapped on the News tab opens the event: title, dates and location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w411dp-h3000dp")
public class EventDetailActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void showsTheTappedEventWithItsDatesAndLocation() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView list = NewsFragmentTest.openNewsTab(main.get());
            // getChildAt counts laid-out children, so this is the seventh view on screen; the same
            // index is clicked next, so the checked title and the opened event belong together.
            assertEquals("Bibliothekskongress Leipzig", NewsFragmentTest.shownText(list, 6, R.id.textview_news_grid_title));
            list.getChildAt(6).performClick();
            // The click only records the start on the shadow activity. The detail activity is
            // built by hand from this same intent so that it gets whatever extras the click put
            // into it.
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());

            try (ActivityController<EventDetailActivity> detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup()) {
                EventDetailActivity activity = detail.get();
                assertEquals("Bibliothekskongress Leipzig", NewsDetailActivityTest.text(activity, R.id.textview_news_detail_title));
                // from the first to the last day, at the times of the device's zone
                String dates = NewsDetailActivityTest.text(activity, R.id.textview_news_detail_date);
                // The pattern fixes day, month, year and the en dash between start and end, and
                // leaves each hour open as any two digits. The rendered string is the assertion
                // message, so a mismatch shows what was actually displayed.
                assertTrue(dates, dates.matches("12\\.06\\.2030 \\d\\d:00 \u2013 14\\.06\\.2030 \\d\\d:00"));
                // Every location line arrives in the single info text view, joined by newlines.
                assertEquals("Congress Center Leipzig\nMesse-Allee 1\n04356 Leipzig",
                        NewsDetailActivityTest.text(activity, R.id.textview_news_detail_info));
            }
        }
    }
}
