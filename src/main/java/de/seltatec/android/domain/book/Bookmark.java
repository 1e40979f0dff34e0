/*
 * Persists one reading position as a Realm object: a type code, a title and a target string.
 */
package de.seltatec.android.domain.book;

import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_BookmarkRealmProxyInterface;

import lombok.Getter;
import lombok.Setter;

/**
 * Bookmark
 */
public class Bookmark extends RealmObject implements de_seltatec_android_domain_book_BookmarkRealmProxyInterface {

    /**
     * A new bookmark defaults to the PDF type code with an empty title and target.
     */
    public Bookmark() {
        this.realmSet$bookmarkType(BookmarkType.rawValue(BookmarkType.PDF));
        this.realmSet$title("");
        this.realmSet$target("");
    }

    /**
     * Maps each bookmark kind to the int code kept in bookmarkType: PDF is 0 and EPUB is 1; no
     * reverse lookup from code to constant exists here.
     */
    public enum BookmarkType {
        PDF(0),
        EPUB(1);

        static int rawValue(BookmarkType type) { return type.getValue(); }
        BookmarkType(final int newValue) { value = newValue; }
        private int value;
        public int getValue() { return value; }
    }

    /**
     * Holds the raw BookmarkType value, not the enum, so callers compare it against getValue().
     */
    @Getter @Setter
    private int bookmarkType;

    @Getter @Setter
    String title;

    @Getter @Setter
    String target;

    @Override
    public int realmGet$bookmarkType() {
        return bookmarkType;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$target() {
        return target;
    }

    @Override
    public void realmSet$bookmarkType(int newType) {
        bookmarkType = newType;
    }

    @Override
    public void realmSet$title(String newTitle) {
        title = newTitle;
    }

    @Override
    public void realmSet$target(String newTarget) {
        target = newTarget;
    }
}
