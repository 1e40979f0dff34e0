// Stand-in for the interface Realm's annotation processor generates for Product (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_basket_ProductRealmProxyInterface {
    String realmGet$title();
    String realmGet$image();
    String realmGet$shortText();
    String realmGet$longText();
    String realmGet$datasheet();
    String realmGet$leaflet();
    String realmGet$animation();
    String realmGet$barcode();
    String realmGet$externalUrl1();
    String realmGet$externalUrl2();
    String realmGet$articleNumber();
    long realmGet$price();
    boolean realmGet$priceOnRequest();
    void realmSet$title(String title);
    void realmSet$image(String image);
    void realmSet$shortText(String shortText);
    void realmSet$longText(String longText);
    void realmSet$datasheet(String datasheet);
    void realmSet$leaflet(String leaflet);
    void realmSet$animation(String animation);
    void realmSet$barcode(String barcode);
    void realmSet$externalUrl1(String externalUrl1);
    void realmSet$externalUrl2(String externalUrl2);
    void realmSet$articleNumber(String articleNumber);
    void realmSet$price(long price);
    void realmSet$priceOnRequest(boolean priceOnRequest);
}
