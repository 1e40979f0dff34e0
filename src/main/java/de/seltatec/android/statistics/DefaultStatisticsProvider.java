/*
 * StatisticsProvider that sends nothing anywhere: each track call writes one info line to the log
 * under the tag SELTATEC, and initialize does nothing.
 */
package de.seltatec.android.statistics;

import android.util.Log;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.hotspots.Hotspot;

import java.util.Map;

/**
 * Statistics provider without an analytics service: it logs each tracked event.
 */
public class DefaultStatisticsProvider implements StatisticsProvider {

    @Override
    public void initialize(SeltatecAndroidApplication application) {
    }

    @Override
    public void trackScreen(String screenName, Map<String, String> properties) {
        Log.i("SELTATEC", "track screen: " + screenName);
    }

    @Override
    public void trackPageView(String pageName, Map<String, String> properties) {
        Log.i("SELTATEC", "track page view: " + pageName);
    }

    @Override
    public void trackPage(Book book, int page) {
        // The book must not be null, because its id is read for the log line.
        Log.i("SELTATEC", "track page: " + book.getId() + " / " + page);
    }

    @Override
    public void trackHotspot(Book book, int page, Hotspot hotspot) {
        // The hotspot's own statistic category and label are logged, for example "Video" and a
        // YouTube id.
        Log.i("SELTATEC", "track hotspot: " + book.getId() + " / " + page + " / "
                + hotspot.getStatisticCategory() + " / " + hotspot.getStatisticLabel());
    }

    @Override
    public void trackScan(String scannedData) {
        Log.i("SELTATEC", "track scan: " + scannedData);
    }
}
