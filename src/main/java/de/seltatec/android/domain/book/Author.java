/*
 * Holds one author's record as a persistable Realm object: an id, first and last name, an image
 * and link string and a vita text. Each field has Lombok accessors beside realmGet$/realmSet$
 * methods that read or assign the same field directly, and books reach it through BookAuthor.
 */
package de.seltatec.android.domain.book;

import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_AuthorRealmProxyInterface;

import lombok.Getter;
import lombok.Setter;

/**
 * Book's author
 */
public class Author extends RealmObject implements de_seltatec_android_domain_book_AuthorRealmProxyInterface {

    @Getter @Setter
    private String id;

    @Getter @Setter
    private String image;

    @Getter @Setter
    private String link;

    @Getter @Setter
    private String firstname;

    @Getter @Setter
    private String lastname;

    @Getter @Setter
    private String vita;

    /**
     * Sets id to "0" and lastname to an empty string, so those two are never null on a fresh
     * object; image, link, firstname and vita start null until set.
     */
    public Author() {
        this.realmSet$id("0");
        this.realmSet$lastname("");
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public String realmGet$firstname() {
        return firstname;
    }

    @Override
    public String realmGet$lastname() {
        return lastname;
    }

    @Override
    public void realmSet$id(String newId) {
        id = newId;
    }

    @Override
    public void realmSet$image(String newImage) {
        image = newImage;
    }

    @Override
    public void realmSet$link(String newLink) {
        link = newLink;
    }

    @Override
    public void realmSet$firstname(String newFirstname) {
        firstname = newFirstname;
    }

    @Override
    public void realmSet$lastname(String newLastname) {
        lastname = newLastname;
    }

    @Override
    public String realmGet$vita() {
        return vita;
    }

    @Override
    public void realmSet$vita(String newVita) {
        vita = newVita;
    }
}
