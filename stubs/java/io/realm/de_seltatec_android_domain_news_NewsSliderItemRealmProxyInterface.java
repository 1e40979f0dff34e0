// Stand-in for the interface Realm's annotation processor generates for NewsSliderItem (its realmGet$/realmSet$ accessors).
package io.realm;

import java.util.Date;

public interface de_seltatec_android_domain_news_NewsSliderItemRealmProxyInterface {
    String realmGet$buttonTitle();
    void realmSet$buttonTitle(String s);
    String realmGet$category();
    void realmSet$category(String s);
    String realmGet$color();
    void realmSet$color(String s);
    String realmGet$id();
    void realmSet$id(String s);
    String realmGet$imageBackgroundUrl();
    void realmSet$imageBackgroundUrl(String s);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String s);
    String realmGet$objectId();
    void realmSet$objectId(String s);
    int realmGet$position();
    void realmSet$position(int i);
    int realmGet$sliderItemType();
    void realmSet$sliderItemType(int i);
    String realmGet$title();
    void realmSet$title(String s);
    Date realmGet$validFrom();
    void realmSet$validFrom(Date date);
    Date realmGet$validTo();
    void realmSet$validTo(Date date);
}
