/*
 * Boots the application under the German qualifier and checks what it sets up at start: the
 * language taken from the shipped settings, seven app components in a fixed order, which
 * components are also held in the global library and library provider fields, the concrete
 * provider classes, and the root book category in the default Realm.
 */
package de.seltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import de.seltatec.android.basket.BasketProviderInternal;
import de.seltatec.android.core.download.DownloadProvider;
import de.seltatec.android.domain.book.BookCategory;
import de.seltatec.android.library.LibraryProvider;
import de.seltatec.android.login.DefaultLoginProvider;
import de.seltatec.android.news.AppComponentNews;
import de.seltatec.android.statistics.DefaultStatisticsProvider;
import de.seltatec.android.store.DefaultStoreProvider;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SeltatecAndroidApplicationTest {

  @Test
  @Config(qualifiers = "de")
  public void startsWithTheShippedSettingsItsComponentsAndProviders() {
    SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();

    // Under the de qualifier, the current language object holds "DE" under its Language key.
    assertEquals("DE", app.currentLanguage.optString("Language"));
    assertEquals(7, app.appComponents.size());
    assertEquals("Shop", app.getAppComponent(0).getTitle());
    // assertSame rather than assertEquals: the first component and the global library field must
    // be one object, so changes made through either reference are seen through the other.
    assertSame(app.getAppComponent(0), app.globalLibraryComponent);
    assertSame(LibraryProvider.class, app.getAppComponent(1).getClass());
    assertSame(app.getAppComponent(1), app.libraryProvider);
    assertSame(AppComponentNews.class, app.getAppComponent(2).getClass());

    assertSame(DefaultLoginProvider.class, app.loginProvider.getClass());
    assertSame(BasketProviderInternal.class, app.basketProvider.getClass());
    assertSame(DownloadProvider.class, app.downloadProvider.getClass());
    assertSame(DefaultStoreProvider.class, app.storeProvider.getClass());
    assertSame(DefaultStatisticsProvider.class, app.statisticsProvider.getClass());

    // Start-up is expected to have stored a category with id "0" titled All; findFirst returns
    // null if it is missing, which the next assertion reports.
    BookCategory all = Realm.getDefaultInstance().where(BookCategory.class).equalTo("id", "0").findFirst();
    assertNotNull(all);
    assertEquals("All", all.getTitle());
  }
}
