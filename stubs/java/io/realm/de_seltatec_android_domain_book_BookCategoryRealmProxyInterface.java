// Stand-in for the interface Realm's annotation processor generates for BookCategory (its realmGet$/realmSet$ accessors).
package io.realm;

import de.seltatec.android.domain.book.BookCategory;

public interface de_seltatec_android_domain_book_BookCategoryRealmProxyInterface {
    String realmGet$id();
    BookCategory realmGet$parentCategory();
    String realmGet$title();
    RealmList realmGet$subcategories();
    int realmGet$order();
    void realmSet$id(String newId);
    void realmSet$parentCategory(BookCategory newParent);
    void realmSet$title(String newTitle);
    void realmSet$subcategories(RealmList newSubcategories);
    void realmSet$order(int newOrder);
}
