/*
 * Checks the path from a tapped News article to its detail screen. The News list is opened through
 * NewsFragmentTest's helpers, and its third row is checked and clicked. The intent that the tap
 * starts is replayed into a NewsDetailActivity built by hand. The detail's texts, its image and
 * the intent of its link button are then checked.
 */
package de.seltatec.android.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** An article tapped on the News tab opens its detail: title, date, image, text and its link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w411dp-h3000dp")
public class NewsDetailActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void showsTheTappedArticleWithItsLink() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView list = NewsFragmentTest.openNewsTab(main.get());
            // Row 0 is the first section's header, so row 2 is its second article. Its title is
            // checked before the tap, so a changed order fails here rather than in the detail.
            assertEquals("Neue Ausgabe erschienen", NewsFragmentTest.shownText(list, 2, R.id.textview_news_grid_title));
            list.getChildAt(2).performClick();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());

            // Robolectric records the started intent but does not launch it, so the detail
            // activity is built from that same intent.
            try (ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup()) {
                NewsDetailActivity activity = detail.get();
                assertEquals("Neue Ausgabe erschienen", text(activity, R.id.textview_news_detail_title));
                assertEquals("20. Februar 2024", text(activity, R.id.textview_news_detail_date));
                assertEquals("Die Ausgabe 02/2024 ist da: Bibliotheken als dritter Ort, jetzt auch als EPUB.",
                        text(activity, R.id.textview_news_detail_text));
                ImageView image = activity.findViewById(R.id.imageview_news_detail);
                // The image is loaded in the background, so the test waits for a drawable before
                // checking that it is shown.
                BackendRule.waitFor("the article's image", () -> image.getDrawable() != null);
                assertTrue(image.isShown());

                // The link opens outside the app through an ACTION_VIEW intent carrying the URL as
                // its data.
                activity.findViewById(R.id.button_news_detail_link).performClick();
                Intent link = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, link.getAction());
                assertEquals("http://localhost:8765/external/index.html", link.getDataString());
            }
        }
    }

    /**
     * Returns the trimmed text, or null when the view or any parent is not shown. A hidden field
     * then fails an equality check instead of matching text that is not visible.
     */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.isShown() ? view.getText().toString().trim() : null;
    }
}
