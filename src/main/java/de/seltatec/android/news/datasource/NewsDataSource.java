/*
 * Base class for news sources built from a JSON block and the app configuration. Subclasses supply
 * the channels and refresh, and use isRefreshDue to limit refreshes to a minute interval that
 * defaults to 30.
 */
package de.seltatec.android.news.datasource;

import de.seltatec.android.core.configuration.ApplicationConfiguration;
import de.seltatec.android.domain.news.NewsChannel;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public abstract class NewsDataSource {

    protected int refreshIntervalMinutes = 30;
    protected ApplicationConfiguration configuration;
    protected JSONObject json;
    /**
     * Stays null until a subclass records a successful refresh; while it is null, isRefreshDue
     * returns true.
     */
    protected Date lastRefreshDate;

    public NewsDataSource(JSONObject json, ApplicationConfiguration configuration) {
        this.configuration = configuration;
        this.json = json;
    }

    public abstract ArrayList<NewsChannel> getChannels();

    public abstract void refresh(boolean fullRefresh);

    // a refresh is due when forced, never done before, or the interval has elapsed
    protected boolean isRefreshDue(boolean fullRefresh) {
        if (!fullRefresh && lastRefreshDate!=null) {
            // The interval is converted to milliseconds, so 30 minutes gives 1,800,000 ms; a call
            // made 10 minutes (600,000 ms) after the last refresh returns false.
            if (lastRefreshDate==null || new Date().getTime()-lastRefreshDate.getTime() < refreshIntervalMinutes*60000) {
                return false;
            }
        }
        return true;
    }
}
