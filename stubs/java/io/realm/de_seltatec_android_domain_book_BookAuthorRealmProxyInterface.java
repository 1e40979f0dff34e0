// Stand-in for the interface Realm's annotation processor generates for BookAuthor (its realmGet$/realmSet$ accessors).
package io.realm;

import de.seltatec.android.domain.book.Author;

public interface de_seltatec_android_domain_book_BookAuthorRealmProxyInterface {
    Author realmGet$author();
    String realmGet$role();
    void realmSet$author(Author newAuthor);
    void realmSet$role(String newRole);
}
