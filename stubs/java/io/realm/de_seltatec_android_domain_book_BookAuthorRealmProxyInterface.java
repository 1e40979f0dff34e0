// Stand-in for the interface Realm's annotation processor generates for BookAuthor (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_book_BookAuthorRealmProxyInterface {
    de.seltatec.android.domain.book.Author realmGet$author();
    String realmGet$role();
    void realmSet$author(de.seltatec.android.domain.book.Author newAuthor);
    void realmSet$role(String newRole);
}
