/*
 * Realm-stored news channel with its list of articles. The type and sort order are kept as plain
 * ints, taken from the getValue of the nested enums.
 */
package de.seltatec.android.domain.news;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import lombok.Getter;
import lombok.Setter;

/**
 * News channel as configured for a language (NewsChannels of a news component), with its articles.
 */
public class NewsChannel extends RealmObject {

    /**
     * The int values, not the enum constants, are what the channelType field holds.
     */
    public enum ChannelType {
        NEWS(0),
        EVENTS(1),
        YOUTUBE(2),
        VIMEO(3),
        FACEBOOK(4),
        WEBINARS(5),
        CONTACTS(6);

        ChannelType(final int newValue) { value = newValue; }
        private int value;
        public int getValue() { return value; }
    }

    public enum Sorting {
        ASCENDING(0),
        DESCENDING(1);

        Sorting(final int newValue) { value = newValue; }
        private int value;
        public int getValue() { return value; }
    }

    /**
     * Primary key, so a channel with an id that is already stored replaces the stored one.
     */
    @PrimaryKey @Getter @Setter
    private String id;
    @Getter @Setter
    private String title;
    @Getter @Setter
    private int channelType;
    @Getter @Setter
    private int position;
    @Getter @Setter
    private int sorting;
    @Getter @Setter
    private int numberOfDashboardItems;
    @Getter @Setter
    private boolean requiresGlobalSubscription;
    @Getter @Setter
    private String url;
    @Getter @Setter
    private RealmList<NewsArticle> newsArticles;

    /** number of articles the channel holds in all, set on the dashboard's copy of it */
    @Ignore @Getter @Setter
    private int numberOfArticles;

    public NewsChannel() {
        this.title = "";
        // Unless set otherwise, channels sort descending and show six items on the dashboard.
        this.sorting = Sorting.DESCENDING.getValue();
        this.numberOfDashboardItems = 6;
        // Starts with an empty list, so newsArticles is not null on an unmanaged channel.
        this.newsArticles = new RealmList<>();
    }
}
