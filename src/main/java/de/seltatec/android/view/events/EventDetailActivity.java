/*
 * Reuses the article screen for events. NewsDetailActivity loads the record by the id this class
 * returns and fills the views. This class then overwrites the date and the info text, and for
 * events with coordinates makes the info text open a map.
 */
package de.seltatec.android.view.events;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.seltatec.android.view.news.NewsDetailActivity;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * An event of an events channel: like an article, dated from its start to its end, with its location;
 * the location opens in a map app when it has coordinates.
 */
public class EventDetailActivity extends NewsDetailActivity {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @Override
    protected String getArticleId() {
        // The event's id comes from the "eventId" extra instead of "newsId".
        return getIntent().getStringExtra("eventId");
    }

    @Override
    protected void showArticle() {
        // Run first so that the date and info set below replace the news versions.
        super.showArticle();

        dateView.setText(dateFormat.format(article.getValidFrom()) + " \u2013 " + dateFormat.format(article.getValidTo()));
        setInfo(joinLines(article.getLocationName(), article.getLocationStreet(),
                StringUtils.trim(StringUtils.defaultString(article.getLocationZip()) + " " + StringUtils.defaultString(article.getLocationCity()))));

        // Both coordinates must be present; otherwise the info text does not respond to taps.
        if (StringUtils.isNotBlank(article.getLocationLatitude()) && StringUtils.isNotBlank(article.getLocationLongitude())) {
            // Repeating the point in q asks the map app to place a marker there as well as
            // centring on it.
            final Uri geo = Uri.parse("geo:" + article.getLocationLatitude() + "," + article.getLocationLongitude()
                    + "?q=" + article.getLocationLatitude() + "," + article.getLocationLongitude());
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, geo));
                }
            });
        }
    }
}
