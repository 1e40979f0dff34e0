/*
 * Represents a Realm-persisted section of a volume that owns an ordered chapter list plus its own
 * audio track, PDF page reference, EPUB path and skip target, price and paid flag. chapterList
 * flattens the chapters and, on request, their whole subtrees into (chapter, depth) pairs by
 * delegating to BookChapter.subchapterList.
 */
package de.seltatec.android.domain.book;

import android.util.Pair;

import de.seltatec.android.domain.media.AudioTrack;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_BookSectionRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class BookSection extends RealmObject implements de_seltatec_android_domain_book_BookSectionRealmProxyInterface {

    @PrimaryKey @Getter @Setter
    private String id;
    @Getter @Setter
    private String title;
    @Getter @Setter
    private AudioTrack audio;
    @Getter @Setter
    private RealmList<BookChapter> chapters;
    @Getter @Setter
    private String pdfPage;

    @Getter @Setter
    private String epubPath;
    @Getter @Setter
    private String epubSkipTarget;

    @Getter @Setter
    private long price;

    @Getter @Setter
    private boolean paid;

    /**
     * Defaults give id "0", an empty title, price 0, an empty chapter list and paid set to true,
     * so a section counts as paid unless a caller clears the flag; pdfPage, epubPath,
     * epubSkipTarget and audio start null.
     */
    public BookSection() {
        this.realmSet$id("0");
        this.realmSet$title("");
        this.realmSet$price(0);
        this.realmSet$paid(true);
        this.realmSet$chapters(new RealmList<BookChapter>());
    }

    /**
     * Top-level chapters get depth 0 and descendants start at 1, so depths match nesting. Example:
     * chapters C1 (child S1, grandchild S1a) and C2; chapterList(true) gives (C1,0), (S1,1),
     * (S1a,2), (C2,0), while chapterList(false) gives only (C1,0), (C2,0).
     */
    public List<Pair<BookChapter, Integer>> chapterList(boolean go) {
        List<Pair<BookChapter, Integer>> list = new ArrayList<>();
        for (BookChapter chapter : (RealmList<BookChapter>) realmGet$chapters()) {
            list.add(new Pair<BookChapter, Integer>(chapter, 0));
            // Each chapter's subtree is appended right after it, keeping the whole result in
            // pre-order.
            if (go) list.addAll(chapter.subchapterList(true, 1));
        }
        return list;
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
    public AudioTrack realmGet$audio() {
        return audio;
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
    public void realmSet$audio(AudioTrack newAudio) {
        audio = newAudio;
    }

    @Override
    public RealmList realmGet$chapters() {
        return chapters;
    }

    @Override
    public void realmSet$chapters(RealmList newChapters) {
        chapters = newChapters;
    }

    @Override
    public String realmGet$pdfPage() {
        return pdfPage;
    }

    @Override
    public void realmSet$pdfPage(String newPdfPage) {
        pdfPage = newPdfPage;
    }

    @Override
    public String realmGet$epubPath() {
        return epubPath;
    }

    @Override
    public void realmSet$epubPath(String newEpubPath) {
        epubPath = newEpubPath;
    }

    @Override
    public String realmGet$epubSkipTarget() {
        return epubSkipTarget;
    }

    @Override
    public void realmSet$epubSkipTarget(String newEpubSkipTarget) {
        epubSkipTarget = newEpubSkipTarget;
    }

    @Override
    public long realmGet$price() {
        return price;
    }

    @Override
    public void realmSet$price(long newPrice) {
        price = newPrice;
    }

    @Override
    public boolean realmGet$paid() {
        return paid;
    }

    @Override
    public void realmSet$paid(boolean newPaid) {
        paid = newPaid;
    }
}
