/*
 * Builds news channels from the NewsChannels array of the JSON config. Each channel is saved to
 * the default Realm and paired with an RSS channel source. channels and channelSources are filled
 * in the same JSON order, one entry each per channel. refresh synchronizes every channel source in
 * that order, but only when the refresh interval allows it.
 */
package de.seltatec.android.news.datasource.rss;

import android.util.Log;

import de.seltatec.android.core.configuration.ApplicationConfiguration;
import de.seltatec.android.domain.news.NewsChannel;
import de.seltatec.android.library.LibraryProvider;
import de.seltatec.android.news.datasource.NewsChannelDataSource;
import de.seltatec.android.news.datasource.NewsDataSource;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataSourceRss extends NewsDataSource {

    private ArrayList<NewsChannel> channels = new ArrayList<>();
    private ArrayList<NewsChannelDataSource> channelSources = new ArrayList<>();

    public NewsDataSourceRss(JSONObject json, LibraryProvider library, ApplicationConfiguration configuration) throws JSONException {
        super(json, configuration);

        // getJSONArray and each typed getter throw JSONException when a key is missing or has the
        // wrong type, so one bad channel aborts construction, and channels saved to Realm before
        // it stay saved.
        JSONArray channelsJson = json.getJSONArray("NewsChannels");
        for (int i = 0; i < channelsJson.length(); i++) {
            JSONObject c = (JSONObject) channelsJson.get(i);
            NewsChannel channel = new NewsChannel();
            channel.setId(c.getString("Id"));
            channel.setTitle(c.getString("Title"));
            // valueOf throws IllegalArgumentException for a Type or Sorting name that is not an
            // enum constant; the enum's int value is what gets stored.
            channel.setChannelType(NewsChannel.ChannelType.valueOf(c.getString("Type")).getValue());
            channel.setPosition(c.getInt("Position"));
            channel.setSorting(NewsChannel.Sorting.valueOf(c.getString("Sorting")).getValue());
            channel.setNumberOfDashboardItems(c.getInt("NumberOfDashboardItems"));
            channel.setRequiresGlobalSubscription(c.getBoolean("RequiresGlobalSubscription"));
            channel.setUrl(c.getString("Url"));

            // The in-memory list holds the unmanaged object, which is added before the Realm copy
            // replaces the local reference.
            channels.add(channel);

            // Each channel gets its own transaction; copyToRealmOrUpdate matches on the primary
            // key, so a repeated Id updates the stored row instead of adding one.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            channel =  realm.copyToRealmOrUpdate(channel);
            realm.commitTransaction();
            realm.close();

            NewsChannelDataSourceRss channelSource = new NewsChannelDataSourceRss();
            // Filter is optional in the JSON and defaults to an empty string.
            channelSource.configure(channel.getId(), c.optString("Filter", ""), configuration);
            channelSources.add(channelSource);
        }
    }

    @Override
    public ArrayList<NewsChannel> getChannels() {
        return channels;
    }

    @Override
    public void refresh(boolean fullRefresh) {
        if (!isRefreshDue(fullRefresh)) {
            Log.i("SELTATEC", "skipped news synchronisation because of refresh interval");
            return;
        } else {
            // An exception from any channel stops the remaining channels and leaves
            // lastRefreshDate unchanged, so the next call is due again.
            try {
                for (NewsChannelDataSource  c : channelSources) {
                    c.synchronize();
                }
                lastRefreshDate = new Date();
            } catch (Exception e) {
                Log.d("SELTATEC", "error refreshing newschannels: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
