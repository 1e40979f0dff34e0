// Stand-in for the interface Realm's annotation processor generates for Author (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_book_AuthorRealmProxyInterface {
    String realmGet$id();
    String realmGet$image();
    String realmGet$link();
    String realmGet$firstname();
    String realmGet$lastname();
    void realmSet$id(String newId);
    void realmSet$image(String newImage);
    void realmSet$link(String newLink);
    void realmSet$firstname(String newFirstname);
    void realmSet$lastname(String newLastname);
    String realmGet$vita();
    void realmSet$vita(String newVita);
}
