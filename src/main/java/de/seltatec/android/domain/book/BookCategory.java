/*
 * Models a category tree stored in Realm: each node has an id primary key, a title, a sort number,
 * a link up to its parent and a list of its subcategories. Accessors only read or assign their own
 * field, so the parent link and the child list are kept in step by the caller, not by this class.
 */
package de.seltatec.android.domain.book;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_BookCategoryRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Book category
 */
public class BookCategory extends RealmObject implements de_seltatec_android_domain_book_BookCategoryRealmProxyInterface {

    @PrimaryKey @Getter @Setter
    private String id;
    @Getter @Setter
    private BookCategory parentCategory;
    @Getter @Setter
    private String title;
    @Getter @Setter
    private RealmList<BookCategory> subcategories;
    @Getter @Setter
    private int order;

    /**
     * Starts as a root with no parent, id "0", an empty title, order 0 and an empty subcategory
     * list, so iterating subcategories on a fresh object needs no null check.
     */
    public BookCategory() {
        this.realmSet$id("0");
        this.realmSet$title("");
        this.realmSet$order(0);
        this.realmSet$subcategories(new RealmList<BookCategory>());
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public BookCategory realmGet$parentCategory() {
        return parentCategory;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public RealmList realmGet$subcategories() {
        return subcategories;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public void realmSet$id(String newId) {
        id = newId;
    }

    @Override
    public void realmSet$parentCategory(BookCategory newParent) {
        parentCategory = newParent;
    }

    @Override
    public void realmSet$title(String newTitle) {
        title = newTitle;
    }

    @Override
    public void realmSet$subcategories(RealmList newSubcategories) {
        subcategories = newSubcategories;
    }

    @Override
    public void realmSet$order(int newOrder) {
        order = newOrder;
    }

}
