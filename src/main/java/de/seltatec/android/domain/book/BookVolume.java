/*
 * Sits above BookSection as a Realm object with an id primary key, a title, an ordered section
 * list and a price; its accessors only read or assign fields.
 */
package de.seltatec.android.domain.book;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_BookVolumeRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Book volume with its sections
 */
public class BookVolume extends RealmObject implements de_seltatec_android_domain_book_BookVolumeRealmProxyInterface {

    @PrimaryKey @Getter @Setter
    private String id;
    @Getter @Setter
    private String title;
    @Getter @Setter
    private RealmList<BookSection> sections;
    @Getter @Setter
    private long price;

    /**
     * Starts with id and title empty, price 0 and an empty section list rather than null, so
     * sections can be iterated at once; this id default differs from the "0" used by the other
     * book types.
     */
    public BookVolume() {
        this.realmSet$id("");
        this.realmSet$title("");
        this.realmSet$price(0);
        this.realmSet$sections(new RealmList<BookSection>());
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public RealmList realmGet$sections() {
        return sections;
    }

    @Override
    public void realmSet$id(String newId) {
        id = newId;
    }

    @Override
    public void realmSet$title(String newTitle) {
        title = newTitle;
    }

    @Override
    public void realmSet$sections(RealmList newSections) {
        sections = newSections;
    }

    @Override
    public long realmGet$price() {
        return price;
    }

    @Override
    public void realmSet$price(long newPrice) {
        price = newPrice;
    }
}
