/*
 * Tests the channel index in two layers. The Retrofit service from RetrofitBuilder fetches the XML
 * from a MockWebServer, answers a 401 Basic challenge by repeating the request with credentials,
 * and maps the nested categories and the editions. ChannelIndexParser then parses an index and
 * stores each edition as a Book in the default Realm. An edition whose download size is not a
 * number is dropped while the editions around it are kept.
 */
package de.seltatec.android.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.common.retrofit.RetrofitBuilder;
import de.seltatec.android.domain.book.Book;

import io.realm.Realm;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class ChannelIndexFetchTest {

  /**
   * A small index with one category holding one child and one edition under a shared content path;
   * parsing must tolerate the edition's unrecognised attribute.
   */
  private static final String INDEX = "<data>"
      + "<categories><category id=\"10\" name=\"Magazine\"><category id=\"11\" name=\"Archiv\"/></category></categories>"
      + "<editions path=\"http://cdn/content\">"
      + "<edition id=\"ABC\" version=\"3.1\" path=\"abc\" unknown=\"x\"><title>Heft 1</title>"
      + "<valid_from time=\"2021-01-01T00:00:00.000+0100\">20210101</valid_from><valid_to>20991231</valid_to>"
      + "<public>true</public><price>0,00</price><cover>cover.jpg</cover>"
      + "<download><file>abc.zip</file><size>1234</size></download>"
      + "<categories><category>11</category></categories></edition>"
      + "</editions></data>";

  @Test
  public void fetchesTheIndexWithBasicAuthOnChallenge() throws Exception {
    try (MockWebServer server = new MockWebServer()) {
      // The first response is a Basic challenge, so the client sends credentials only after being
      // asked, and the server records two requests.
      server.enqueue(new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"content\""));
      server.enqueue(new MockResponse().setBody(INDEX));
      // The full URL with its query is both the base and the argument to fetchChannelIndex; the
      // recorded path shows that the query is kept.
      String url = server.url("/app/channelindex.xml?ts=1").toString();

      ChannelIndexParserResponse index = RetrofitBuilder.build(url, "reader", "secret")
          .create(ChannelIndexParserService.class).fetchChannelIndex(url).execute().body();

      RecordedRequest first = server.takeRequest();
      RecordedRequest second = server.takeRequest();
      assertEquals("/app/channelindex.xml?ts=1", first.getPath());
      // The first request has no Authorization header and the repeated one has a Basic header, so
      // credentials are sent in answer to the challenge and not with the first request.
      assertNull(first.getHeader("Authorization"));
      assertEquals("Basic cmVhZGVyOnNlY3JldA==", second.getHeader("Authorization"));

      assertEquals("Archiv", index.getCategories().getCategories().get(0).getChildren().get(0).getName());
      ChannelIndexParserResponse.EditionList editions = index.getEditions();
      assertEquals("http://cdn/content", editions.getPath());
      assertEquals("Heft 1", editions.getEditions().get(0).getTitle());
      assertEquals("abc.zip", editions.getEditions().get(0).getDownload().getFile());
    }
  }

  @Test
  public void parsingSkipsOnlyAnEditionWithAnInvalidDownloadSizeAndLeavesNoCursorOpen() throws Exception {
    // Background work started with the application must finish first, so it is done before the
    // parse and the Realm checks below.
    BackendRule.waitForBackgroundTasks("the application's start tasks");
    try (MockWebServer server = new MockWebServer()) {
      // Two more editions are added to the index: BAD, whose size text n/a cannot be read as a
      // number, and DEF with size 99.
      server.enqueue(new MockResponse().setBody(INDEX.replace("</editions>", edition("BAD", "n/a") + edition("DEF", "99") + "</editions>")));
      // The Realm checks right after this block expect the books to be stored by the time
      // parseChannelIndex returns.
      new ChannelIndexParser((SeltatecAndroidApplication) RuntimeEnvironment.getApplication(), null)
          .parseChannelIndex(server.url("/app/channelindex.xml").toString());
    }

    Realm realm = Realm.getDefaultInstance();
    // Editions are stored under lower-cased ids: ABC is read back as abc, DEF as def, and BAD must
    // be absent as bad.
    assertEquals(1234, realm.where(Book.class).equalTo("id", "abc").findFirst().getDownloadSize());
    assertNull(realm.where(Book.class).equalTo("id", "bad").findFirst());
    assertEquals(99, realm.where(Book.class).equalTo("id", "def").findFirst().getDownloadSize());
    // the look-up of each book in the legacy database leaves no cursor open
    for (Throwable open : ShadowCloseGuard.getErrors()) {
      assertFalse("a cursor of findBook is open", Arrays.toString(open.getStackTrace()).contains("DatabaseManager.findBook"));
    }
  }

  /**
   * Builds an edition with no path attribute and no categories; only the id and the raw size text
   * vary.
   */
  private static String edition(String id, String size) {
    return "<edition id=\"" + id + "\" version=\"1\"><title>" + id + "</title><valid_from>20210101</valid_from>"
        + "<valid_to>20991231</valid_to><public>true</public><price>0</price><cover>c.jpg</cover>"
        + "<download><file>" + id + ".zip</file><size>" + size + "</size></download></edition>";
  }
}
