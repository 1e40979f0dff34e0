/*
 * An RSS source for one channel: configure keeps only the channel id, and synchronize passes that
 * id to a new NewsParserRss for parsing.
 */
package de.seltatec.android.news.datasource.rss;

import de.seltatec.android.core.configuration.ApplicationConfiguration;
import de.seltatec.android.news.datasource.NewsChannelDataSource;

public class NewsChannelDataSourceRss implements NewsChannelDataSource {
    private String channelId;

    @Override
    public void synchronize() {
        NewsParserRss parser = new NewsParserRss();
        parser.parseFeed(channelId);
    }

    @Override
    public NewsChannelDataSource configure(String channelId, String filter, ApplicationConfiguration configuration) {
        this.channelId = channelId;
        return this;
    }
}
