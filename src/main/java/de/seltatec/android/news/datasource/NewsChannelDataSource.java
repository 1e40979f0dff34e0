/*
 * A per-channel news source that is configured with a channel id, filter and configuration, then
 * synchronized.
 */
package de.seltatec.android.news.datasource;

import de.seltatec.android.core.configuration.ApplicationConfiguration;

public interface NewsChannelDataSource {

    NewsChannelDataSource configure(String channelId, String filter, ApplicationConfiguration configuration);
    void synchronize();

}
