/*
 * Downloads the news slider feed once, synchronously, and mirrors it into the default Realm store.
 * loadNewsSlider fetches the feed through Retrofit. Then, in one transaction, it drops expired
 * NewsSliderItem records, maps each feed item to a NewsSliderItem, stores those still valid and
 * removes stored items the feed no longer lists. A failed HTTP answer leaves the store untouched.
 */
package de.seltatec.android.core.xml;

import android.util.Log;

import de.seltatec.android.common.retrofit.RetrofitBuilder;
import de.seltatec.android.domain.news.NewsSliderItem;

import io.realm.Realm;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class NewsSliderParser {

    /**
     * Parses the feed's start and end dates; the zone part must be an offset such as +0100.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public NewsSliderParser() {

    }

    public void loadNewsSlider(String newsSliderUrl) {

        NewsSliderParserService service = RetrofitBuilder.build(newsSliderUrl, null, null).create(NewsSliderParserService.class);

        // The whole URL is passed through @Url, so the request goes to exactly that address.
        Call<NewsSliderParserResponse> call = service.fetchSlider(newsSliderUrl);
        Realm realm = null;
        try {
            Response<NewsSliderParserResponse> resp = call.execute();

            // Returning before the Realm is opened means a non-2xx answer changes nothing stored.
            if (!resp.isSuccessful()) {
                Log.d("SELTATEC", "error during news slider parsing");
                return;
            }

            realm = Realm.getDefaultInstance();
            Set<String> alreadyUpdatedIds = new HashSet<String>();

            realm.beginTransaction();
            // Items whose end date is already past are dropped first, whether or not the feed
            // still lists them.
            realm.where(NewsSliderItem.class)
                .lessThan("validTo", new Date())
                .findAll().deleteAllFromRealm();

            for (NewsSliderParserResponse.FeedItem feedItem : resp.body().getChannel().getItems()) {
                  NewsSliderItem newsSliderItem = new NewsSliderItem();

                    newsSliderItem.setId(feedItem.getId());
                    newsSliderItem.setPosition(feedItem.getPosition());

                    NewsSliderItem.SliderItemType type = NewsSliderItem.SliderItemType.TEXT;
                    // Type names match regardless of case; any other name falls back to TEXT.
                    if (feedItem.getType().toUpperCase().equals("EDITION")) {
                        type = NewsSliderItem.SliderItemType.EDITION;
                    }
                    else if (feedItem.getType().toUpperCase().equals("CURRENTEDITION")) {
                      type = NewsSliderItem.SliderItemType.CURRENTEDITION;
                    }
                    else if (feedItem.getType().toUpperCase().equals("NEWSLETTER")) {
                      type = NewsSliderItem.SliderItemType.NEWSLETTER;
                    }

                    newsSliderItem.setSliderItemType(type.getValue());

                    String title = feedItem.getTitle() == null ? "" : feedItem.getTitle();
                    // Markup line breaks become real ones, so "A<br>B" is stored as "A", a
                    // newline, then "B".
                    title = title.replaceAll("<br>", "\n");
                    newsSliderItem.setTitle(title);

                    newsSliderItem.setCategory(feedItem.getCategory());
                    newsSliderItem.setColor(feedItem.getColor());

                    newsSliderItem.setImageUrl(feedItem.getImageUrl());
                    newsSliderItem.setImageBackgroundUrl(feedItem.getImageBackgroundUrl());
                    newsSliderItem.setButtonTitle(feedItem.getButtonTitle());
                    newsSliderItem.setObjectId(feedItem.getObjectId());

                    try {
                        // If the start date fails to parse, the end date is not parsed either,
                        // since both sit in one try.
                        newsSliderItem.setValidFrom(dateFormat.parse(feedItem.getStartDate()));
                        newsSliderItem.setValidTo(dateFormat.parse(feedItem.getEndDate()));
                    } catch (Exception e) {

                    }

                    // Only items ending now or later are stored and recorded as seen.
                    if (newsSliderItem.getValidTo().compareTo(new Date()) >= 0 ) {
                        realm.insertOrUpdate(newsSliderItem);
                        alreadyUpdatedIds.add(newsSliderItem.getId());
                    }

            }

            // With no item kept, this cleanup is skipped, so an empty or fully expired feed leaves
            // the still-valid records in place.
            if (alreadyUpdatedIds.size() > 0) {
                // Removes every record whose id was not stored from this feed, so the store ends
                // up matching it.
                realm.where(NewsSliderItem.class).not()
                    .in("id", alreadyUpdatedIds.toArray(new String[alreadyUpdatedIds.size()]))
                    .findAll().deleteAllFromRealm();
            }


            realm.commitTransaction();
            realm.close();

        }
        catch (IOException e) {
            // Only an IOException from execute() is caught here; other exceptions pass through the
            // finally block to the caller.
            Log.d("SELTATEC", "general error during channelindex parsing");
            e.printStackTrace();
        }
        finally {
            // an update that failed half way must not keep its transaction open
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
                realm.close();
            }
        }
    }

}
