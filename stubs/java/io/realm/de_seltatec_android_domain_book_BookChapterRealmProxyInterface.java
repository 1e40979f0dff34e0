// Stand-in for the interface Realm's annotation processor generates for BookChapter (its realmGet$/realmSet$ accessors).
package io.realm;

import de.seltatec.android.domain.book.BookChapter;
import de.seltatec.android.domain.book.BookSection;
import de.seltatec.android.domain.media.AudioTrack;

public interface de_seltatec_android_domain_book_BookChapterRealmProxyInterface {
    String realmGet$id();
    BookChapter realmGet$parent();
    String realmGet$target();
    String realmGet$title();
    RealmList realmGet$subchapters();
    AudioTrack realmGet$audio();
    BookSection realmGet$section();
    void realmSet$id(String newId);
    void realmSet$parent(BookChapter newParent);
    void realmSet$target(String newTarget);
    void realmSet$title(String newTitle);
    void realmSet$subchapters(RealmList newSubchapters);
    void realmSet$audio(AudioTrack newAudio);
    void realmSet$section(BookSection newSection);
    String realmGet$targetEpub();
    void realmSet$targetEpub(String newTarget);
    String realmGet$targetAudio();
    void realmSet$targetAudio(String newTarget);
}
