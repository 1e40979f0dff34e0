/*
 * Joins an Author to a free-text role for one book credit, as a Realm object whose accessors only
 * read or assign the two fields.
 */
package de.seltatec.android.domain.book;

import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_BookAuthorRealmProxyInterface;

import lombok.Getter;
import lombok.Setter;

/**
 * Book's author and role
 */
public class BookAuthor extends RealmObject implements de_seltatec_android_domain_book_BookAuthorRealmProxyInterface {

    @Getter @Setter
    private Author author;
    @Getter @Setter
    private String role;

    /**
     * Leaves author and role null, so callers must set both before the pairing carries any data.
     */
    public BookAuthor() {
    }

    @Override
    public Author realmGet$author() {
        return author;
    }

    @Override
    public String realmGet$role() {
        return role;
    }

    @Override
    public void realmSet$author(Author newAuthor) {
        author = newAuthor;
    }

    @Override
    public void realmSet$role(String newRole) {
        role = newRole;
    }
}
