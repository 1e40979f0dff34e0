package de.seltatec.android.statistics;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.hotspots.Hotspot;

import java.util.Map;

/**
 * Tracks what the user looks at. The settings' LVBStatistics name the implementation
 * (Enabled, Provider); without one the app uses the DefaultStatisticsProvider.
 */
public interface StatisticsProvider {

    void initialize(SeltatecAndroidApplication application);

    void trackScreen(String screenName, Map<String, String> properties);

    void trackPageView(String pageName, Map<String, String> properties);

    void trackPage(Book book, int page);

    void trackHotspot(Book book, int page, Hotspot hotspot);

    void trackScan(String scannedData);
}
