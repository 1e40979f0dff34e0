/*
 * Realm-stored news entry. Lombok generates its getters and setters. It holds the texts, dates,
 * media URLs and owning channel, plus optional location and contact details.
 */
package de.seltatec.android.domain.news;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Article of a news channel, read from its feed. Events carry a location, contacts their address.
 */
@Getter @Setter
public class NewsArticle extends RealmObject {

    /**
     * Primary key, so storing an article with an existing id updates that row instead of adding
     * another.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String shorttext;
    private String longtext;
    private Date publicationDate;
    private Date validFrom;
    private Date validTo;
    private String externalUrl;
    private NewsChannel newsChannel;
    private String imageUrlSmall;
    private String imageUrlBig;
    private String videoUrl;

    private String locationName;
    private String locationStreet;
    private String locationZip;
    private String locationCity;
    private String locationLatitude;
    private String locationLongitude;

    private String contactArea;
    private String contactStreet;
    private String contactZip;
    private String contactCity;
    private String contactEmail;
    private String contactPhone;
    private String contactMobile;
    private String contactFax;

    public NewsArticle() {
        this.title = "";
        // Defaults give an undated article a wide validity window: from 1 ms after the epoch up to
        // a fixed constant end instant.
        this.validFrom = new Date(1);
        this.validTo = new Date(7258118400000L);
    }
}
