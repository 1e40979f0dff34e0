/*
 * Holds one persisted slider entry in Realm: text fields, a type code, a sort position and a
 * validity window, with id as the primary key. The constructor first lets a proxy instance bind
 * its object context, then fills defaults through the realmSet$ methods. Each public getter and
 * setter forwards to the matching realmGet$ or realmSet$ method, which here just reads or writes
 * the field, so a subclass overriding those methods sees every access. The item type is kept as a
 * plain int converted from the nested enum.
 */
package de.seltatec.android.domain.news;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.de_seltatec_android_domain_news_NewsSliderItemRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class NewsSliderItem  extends RealmObject implements de_seltatec_android_domain_news_NewsSliderItemRealmProxyInterface
{
    /**
     * Maps each slider kind to the int code that sliderItemType stores, running from TEXT as 0 to
     * NEWSLETTER as 3.
     */
    public enum SliderItemType {
        TEXT(0),
        EDITION(1),
        CURRENTEDITION(2),
        NEWSLETTER(3);

        private int value;

        SliderItemType(int value) {
            this.value = value;
        }

        /**
         * Static form of getValue; the constructor uses it to turn TEXT into its stored code 0.
         */
        static int toValue(SliderItemType itemType) {
            return itemType.value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * These seven fields have package access, unlike the private fields below.
     */
    String title;
    String imageUrl;
    String buttonTitle;
    String category;
    String imageBackgroundUrl;
    String objectId;
    String color;

    /**
     * Stored as the int code of a SliderItemType, not as the enum itself.
     */
    private int sliderItemType;
    /**
     * Realm primary key, so two saved items may not share an id; two items both left at the
     * default empty string would clash.
     */
    @PrimaryKey
    private String id;
    private Date validFrom;
    private Date validTo;
    /**
     * Sort position, set to 0 by the constructor.
     */
    private int position;

    public NewsSliderItem() {
        // Runs before any default is assigned so that, on a proxy instance, the realmSet$ calls
        // below act within its injected context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$sliderItemType(SliderItemType.toValue(SliderItemType.TEXT));
        realmSet$id("");
        realmSet$position(0);
        // The default validity window runs from one millisecond after the epoch to a fixed later
        // instant, so a new item covers a wide range until its dates are set.
        realmSet$validFrom(new Date(Long.parseLong("1")));
        realmSet$validTo(new Date(Long.parseLong("7258118400000")));
        realmSet$title("");
        // Default colour string; buttonTitle, category, imageUrl, imageBackgroundUrl and objectId
        // get no default and stay null until set.
        realmSet$color("#FFFFFFFF");
    }

    // GETTERS GETTERS GETTERS
    public String getButtonTitle() {
        return realmGet$buttonTitle();
    }

    public String getCategory() {
        return realmGet$category();
    }

    public String getColor() {
        return realmGet$color();
    }

    public String getId() {
        return realmGet$id();
    }

    public String getImageBackgroundUrl() {
        return realmGet$imageBackgroundUrl();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public String getObjectId() {
        return realmGet$objectId();
    }

    public int getPosition() {
        return realmGet$position();
    }

    /**
     * Returns the raw int code; compare it with SliderItemType.getValue() to find the kind.
     */
    public int getSliderItemType() {
        return realmGet$sliderItemType();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public Date getValidFrom() {
        return realmGet$validFrom();
    }

    public Date getValidTo() {
        return realmGet$validTo();
    }

    // sets
    public void setButtonTitle(String buttonTitle) {
        realmSet$buttonTitle(buttonTitle);
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public void setColor(String color) {
        realmSet$color(color);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setImageBackgroundUrl(String imageBackgroundUrl) {
        realmSet$imageBackgroundUrl(imageBackgroundUrl);
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    public void setObjectId(String objectId) {
        realmSet$objectId(objectId);
    }

    public void setPosition(int position) {
        realmSet$position(position);
    }

    /**
     * Stores the given int unchanged; nothing here ties it to one of the SliderItemType codes.
     */
    public void setSliderItemType(int sliderItemType) {
        realmSet$sliderItemType(sliderItemType);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    /**
     * Stored as passed; nothing here checks validFrom against validTo.
     */
    public void setValidFrom(Date validFrom) {
        realmSet$validFrom(validFrom);
    }

    public void setValidTo(Date validTo) {
        realmSet$validTo(validTo);
    }

    /**
     * Each realmGet$ and realmSet$ method below implements the proxy interface with direct field
     * access, and every public getter and setter above goes through one of them.
     */
    @Override
    public String realmGet$buttonTitle() {
        return buttonTitle;
    }

    @Override
    public void realmSet$buttonTitle(String s) {
        buttonTitle = s;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(String s) {
        category = s;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public void realmSet$color(String s) {
        color = s;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String s) {
        id = s;
    }

    @Override
    public String realmGet$imageBackgroundUrl() {
        return imageBackgroundUrl;
    }

    @Override
    public void realmSet$imageBackgroundUrl(String s) {
        imageBackgroundUrl = s;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String s) {
        imageUrl = s;
    }

    @Override
    public String realmGet$objectId() {
        return objectId;
    }

    @Override
    public void realmSet$objectId(String s) {
        objectId = s;
    }

    @Override
    public int realmGet$position() {
        return position;
    }

    @Override
    public void realmSet$position(int i) {
        position = i;
    }

    @Override
    public int realmGet$sliderItemType() {
        return sliderItemType;
    }

    @Override
    public void realmSet$sliderItemType(int i) {
        sliderItemType = i;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String s) {
        title = s;
    }

    @Override
    public Date realmGet$validFrom() {
        return validFrom;
    }

    @Override
    public void realmSet$validFrom(Date date) {
        validFrom = date;
    }

    @Override
    public Date realmGet$validTo() {
        return validTo;
    }

    /**
     * Last pair; like the others it only assigns the field, leaving any persistence to an
     * overriding proxy.
     */
    @Override
    public void realmSet$validTo(Date date) {
        validTo = date;
    }
}
