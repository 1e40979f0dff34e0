// Stand-in for the interface Realm's annotation processor generates for BookCategory (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_book_BookCategoryRealmProxyInterface {
    String realmGet$id();
    de.seltatec.android.domain.book.BookCategory realmGet$parentCategory();
    String realmGet$title();
    RealmList realmGet$subcategories();
    int realmGet$order();
    void realmSet$id(String newId);
    void realmSet$parentCategory(de.seltatec.android.domain.book.BookCategory newParent);
    void realmSet$title(String newTitle);
    void realmSet$subcategories(RealmList newSubcategories);
    void realmSet$order(int newOrder);
}
