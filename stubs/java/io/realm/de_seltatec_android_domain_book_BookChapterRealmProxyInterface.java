// Stand-in for the interface Realm's annotation processor generates for BookChapter (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_book_BookChapterRealmProxyInterface {
    String realmGet$id();
    de.seltatec.android.domain.book.BookChapter realmGet$parent();
    String realmGet$target();
    String realmGet$title();
    RealmList realmGet$subchapters();
    de.seltatec.android.domain.media.AudioTrack realmGet$audio();
    de.seltatec.android.domain.book.BookSection realmGet$section();
    void realmSet$id(String newId);
    void realmSet$parent(de.seltatec.android.domain.book.BookChapter newParent);
    void realmSet$target(String newTarget);
    void realmSet$title(String newTitle);
    void realmSet$subchapters(RealmList newSubchapters);
    void realmSet$audio(de.seltatec.android.domain.media.AudioTrack newAudio);
    void realmSet$section(de.seltatec.android.domain.book.BookSection newSection);
    String realmGet$targetEpub();
    void realmSet$targetEpub(String newTarget);
    String realmGet$targetAudio();
    void realmSet$targetAudio(String newTarget);
}
