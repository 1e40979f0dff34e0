// Stand-in for the interface Realm's annotation processor generates for NewsSliderItem (its realmGet$/realmSet$ accessors).
package io.realm;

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
    java.util.Date realmGet$validFrom();
    void realmSet$validFrom(java.util.Date date);
    java.util.Date realmGet$validTo();
    void realmSet$validTo(java.util.Date date);
}
