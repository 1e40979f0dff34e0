// Stand-in for the interface Realm's annotation processor generates for Bookmark (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_book_BookmarkRealmProxyInterface {
    int realmGet$bookmarkType();
    String realmGet$title();
    String realmGet$target();
    void realmSet$bookmarkType(int newType);
    void realmSet$title(String newTitle);
    void realmSet$target(String newTarget);
}
