// Stand-in for the interface Realm's annotation processor generates for BookSection (its realmGet$/realmSet$ accessors).
package io.realm;

import de.seltatec.android.domain.media.AudioTrack;

public interface de_seltatec_android_domain_book_BookSectionRealmProxyInterface {
    String realmGet$id();
    String realmGet$title();
    AudioTrack realmGet$audio();
    void realmSet$id(String newId);
    void realmSet$title(String newTitle);
    void realmSet$audio(AudioTrack newAudio);
    RealmList realmGet$chapters();
    void realmSet$chapters(RealmList newChapters);
    String realmGet$pdfPage();
    void realmSet$pdfPage(String newPdfPage);
    String realmGet$epubPath();
    void realmSet$epubPath(String newEpubPath);
    String realmGet$epubSkipTarget();
    void realmSet$epubSkipTarget(String newEpubSkipTarget);
    long realmGet$price();
    void realmSet$price(long newPrice);
    boolean realmGet$paid();
    void realmSet$paid(boolean newPaid);
}
