/*
 * Refreshes one news channel stored in Realm from its RSS feed. parseFeed looks up the channel,
 * fetches the feed synchronously through Retrofit, deletes the channel's stored articles and
 * builds a new NewsArticle for each feed item, all in one Realm transaction. Article fields are
 * filled according to the channel type. Only articles whose end of validity is not yet past are
 * linked into the channel's article list. On any exception the transaction is cancelled so the old
 * articles remain, and the Realm instance is closed on every path through the try.
 */
package de.seltatec.android.news.datasource.rss;

import android.util.Log;

import de.seltatec.android.common.retrofit.RetrofitBuilder;
import de.seltatec.android.domain.news.NewsArticle;
import de.seltatec.android.domain.news.NewsChannel;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import org.apache.commons.lang3.StringUtils;

public class NewsParserRss {

    /**
     * Both formats are instance fields shared by every call, so one parser must not be used from
     * several threads at once; pattern letter Z reads numeric offsets such as +0000.
     */
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private final SimpleDateFormat rfcDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    public void parseFeed(String channelId) {

        Realm realm = Realm.getDefaultInstance();
        NewsChannel channel = realm.where(NewsChannel.class).equalTo("id", channelId).findFirst();
        Retrofit retrofit = RetrofitBuilder.build(channel.getUrl(), null, null);
        RssService service = retrofit.create(RssService.class);

        Call<RssResponse> call = service.fetchFeed(channel.getUrl());

        try {
            // execute blocks the calling thread; a network or conversion failure throws into the
            // catch below before any transaction has begun.
            Response<RssResponse> response = call.execute();

            if (!response.isSuccessful()) {
                Log.d("SELTATEC", "error during feed parsing");
                return;
            }

            realm.beginTransaction();

            // Deleting inside the transaction means a later failure that cancels it also restores
            // these articles.
            realm.where(NewsArticle.class).equalTo("newsChannel.id", channelId).findAll().deleteAllFromRealm();

            RssResponse.Channel c = response.body().getChannel();
            for (RssResponse.FeedItem i : c.getItems()) {

                String id = i.getId();

                // The primary key joins channel id and item id, so the same item keeps its key
                // across refreshes; a feed repeating an item id makes creation throw and the whole
                // refresh is cancelled.
                NewsArticle article = realm.createObject(NewsArticle.class, channelId + "_" + id);

                article.setTitle(StringUtils.trimToEmpty(i.getTitle()));
                // Whitespace-only values count as missing: the short text prefers the description
                // and falls back to the encoded content, or else becomes empty.
                String shorttext = StringUtils.isNotBlank(i.getDescription()) ? i.getDescription() : "";
                if (StringUtils.isEmpty(shorttext)) {
                    shorttext = StringUtils.isNotBlank(i.getEncoded()) ? i.getEncoded() : shorttext;
                }
                article.setShorttext(shorttext);

                // The long text uses the reverse preference, encoded content first, then the
                // description.
                String longtext = StringUtils.isNotBlank(i.getEncoded()) ? i.getEncoded() : "";
                if (StringUtils.isEmpty(longtext)) {
                    longtext = StringUtils.isNotBlank(i.getDescription()) ? i.getDescription() : longtext;
                }
                article.setLongtext(longtext);

                // a trailing 'Z' is turned into a numeric offset the date formats can read
                String datestring = i.getPubDate().replaceAll("Z$", "+0000");
                // If both formats fail, the publication date is stored as null.
                Date d = null;

                try {
                    d = isoDateFormat.parse(datestring);
                } catch (ParseException pe) {
                    try {
                        d = rfcDateFormat.parse(datestring);
                    } catch (ParseException pe2) {
                        Log.e("SELTATEC", "could not parse date: "+i.getPubDate());
                        pe2.printStackTrace();
                    }
                }

                article.setPublicationDate(d);

                // A missing or unparsable start or end date is silently ignored; if only the end
                // fails, validFrom is still set and validTo stays unset.
                try {
                    String start = i.getStartDate().replaceAll("Z$", "+0000");
                    String end = i.getEndDate().replaceAll("Z$", "+0000");
                    article.setValidFrom(rfcDateFormat.parse(start));
                    article.setValidTo(rfcDateFormat.parse(end));
                } catch (Exception e) { }

                article.setExternalUrl(i.getLink());
                article.setNewsChannel(channel);

                // Only the first JPEG and the first MP4 enclosure are used, and the loop stops
                // once both are found; the JPEG URL fills both the small and the big image.
                if (i.getEnclosures() != null) {
                    boolean foundImage = false;
                    boolean foundVideo = false;
                     for (RssResponse.FeedItem.Enclosure e : i.getEnclosures()) {

                        if (e.getType() == null || e.getUrl() == null) {
                            continue;
                        }

                        if (e.getType().equals("image/jpeg") && !foundImage) {
                            String url = e.getUrl();
                            article.setImageUrlSmall(url);
                            article.setImageUrlBig(url);
                            foundImage = true;
                        }

                        if (e.getType().equals("video/mp4") && !foundVideo) {
                            article.setVideoUrl(e.getUrl());
                            foundVideo = true;
                        }

                        if (foundImage && foundVideo) {
                            break;
                        }
                    }
                }

                // For video channels the item link replaces any enclosure video URL.
                if (channel.getChannelType() == NewsChannel.ChannelType.YOUTUBE.getValue() || channel.getChannelType() == NewsChannel.ChannelType.VIMEO.getValue()) {
                    article.setVideoUrl(article.getExternalUrl());
                }

                if (channel.getChannelType() == NewsChannel.ChannelType.EVENTS.getValue()) {
                    article.setLocationName(i.getLocationName());
                    article.setLocationStreet(i.getLocationStreet());
                    article.setLocationZip(i.getLocationZip());
                    article.setLocationCity(i.getLocationCity());
                    article.setLocationLatitude(i.getLocationLatitude());
                    article.setLocationLongitude(i.getLocationLongitude());
                }

                if (channel.getChannelType() == NewsChannel.ChannelType.WEBINARS.getValue()) {
                    // Webinars expire at their publication date, replacing any parsed end date.
                    article.setValidTo(article.getPublicationDate());
                }

                if (channel.getChannelType() == NewsChannel.ChannelType.CONTACTS.getValue()) {
                    article.setContactArea(i.getContactArea());
                    article.setContactStreet(i.getContactStreet());
                    article.setContactZip(i.getContactZip());
                    article.setContactCity(i.getContactCity());
                    article.setContactEmail(i.getContactEmail());
                    article.setContactPhone(i.getContactPhone());
                    article.setContactMobile(i.getContactMobile());
                    article.setContactFax(i.getContactFax());
                }

                // Articles with no end date or an end date already past stay stored but are not
                // linked to the channel.
                if (article.getValidTo() != null && article.getValidTo().compareTo(new Date()) >= 0) {
                    channel.getNewsArticles().add(article);
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            Log.d("SELTATEC", "general error during feed parsing: "+e.getMessage());
            e.printStackTrace();
            // Checked because the exception may come before beginTransaction was reached.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            return;
        } finally {
            realm.close();
        }
    }
}
