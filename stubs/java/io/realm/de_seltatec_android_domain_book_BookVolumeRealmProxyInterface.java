// Stand-in for the interface Realm's annotation processor generates for BookVolume (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_book_BookVolumeRealmProxyInterface {
    String realmGet$id();
    String realmGet$title();
    RealmList realmGet$sections();
    void realmSet$id(String newId);
    void realmSet$title(String newTitle);
    void realmSet$sections(RealmList newSections);
    long realmGet$price();
    void realmSet$price(long newPrice);
}
