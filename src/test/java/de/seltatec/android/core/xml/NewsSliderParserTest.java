/*
 * Checks that NewsSliderParser keeps the stored slider items in step with the feed over two loads.
 * Items whose end date has passed are not stored, an item that comes back with the same id is
 * updated and not duplicated, and an item left out of the second feed is removed.
 */
package de.seltatec.android.core.xml;

import static org.junit.Assert.assertEquals;

import de.seltatec.android.domain.news.NewsSliderItem;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsSliderParserTest {

  /**
   * Builds one text item with a fixed start date and colour; only the id, position, title and end
   * date vary.
   */
  private static String item(String id, int position, String title, String endDate) {
    return "<item id=\"" + id + "\" type=\"text\" position=\"" + position + "\"><title>" + title + "</title>"
        + "<startDate>2020-01-01T00:00:00+0100</startDate><endDate>" + endDate + "</endDate>"
        + "<color>#FF0000</color></item>";
  }

  private static String feed(String... items) {
    return "<rss><channel>" + String.join("", items) + "</channel></rss>";
  }

  @Test
  public void storesCurrentItemsByIdAndDropsExpiredAndWithdrawnOnes() throws Exception {
    try (MockWebServer server = new MockWebServer()) {
      server.enqueue(new MockResponse().setBody(feed(
          item("a", 1, "Erstes", "2099-01-01T00:00:00+0100"),
          item("b", 2, "Zweites", "2099-01-01T00:00:00+0100"),
          item("old", 3, "Abgelaufen", "2020-02-01T00:00:00+0100"))));
      // The second feed leaves out b, adds c at position 1, and moves a to position 2 under a new
      // title.
      server.enqueue(new MockResponse().setBody(feed(
          item("c", 1, "Neu", "2099-01-01T00:00:00+0100"),
          item("a", 2, "Erstes, geändert", "2099-01-01T00:00:00+0100"))));
      String url = server.url("/slider.xml").toString();

      new NewsSliderParser().loadNewsSlider(url);
      Realm realm = Realm.getDefaultInstance();
      // Two and not three: the end date of old has already passed, so it is not stored.
      assertEquals(2, realm.where(NewsSliderItem.class).count());

      new NewsSliderParser().loadNewsSlider(url);
      // Sorting by position gives c then a; a total of two shows that b was deleted and that a was
      // updated in place.
      RealmResults<NewsSliderItem> items = realm.where(NewsSliderItem.class).sort("position", Sort.ASCENDING).findAll();
      assertEquals(2, items.size());
      assertEquals("c", items.get(0).getId());
      assertEquals("Erstes, geändert", items.get(1).getTitle());
    }
  }
}
