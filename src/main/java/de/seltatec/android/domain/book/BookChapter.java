/*
 * Represents one node of a book's table of contents persisted in Realm, with a target string plus
 * EPUB and audio variants, an optional AudioTrack, its owning BookSection and its parent and child
 * chapters. subchapterList walks the child lists recursively to flatten the tree into (chapter,
 * depth) pairs, and BookSection.chapterList builds on it for a whole section.
 */
package de.seltatec.android.domain.book;

import android.util.Pair;

import de.seltatec.android.domain.media.AudioTrack;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_BookChapterRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Book chapter with its nested subchapters
 */
public class BookChapter extends RealmObject implements de_seltatec_android_domain_book_BookChapterRealmProxyInterface {

    @Getter @Setter
    private BookSection section;
    @PrimaryKey @Getter @Setter
    private String id;
    @Getter @Setter
    private BookChapter parent;

    @Getter @Setter
    private String target;

    @Getter @Setter
    private String targetEpub;

    @Getter @Setter
    private String targetAudio;

    @Getter @Setter
    private String title;
    @Getter @Setter
    private RealmList<BookChapter> subchapters;

    @Getter @Setter
    private AudioTrack audio;

    /**
     * Fills id with "0", the title and all three target strings with empty strings, and gives an
     * empty subchapter list; parent, section and audio stay null.
     */
    public BookChapter() {
        this.realmSet$id("0");
        this.realmSet$title("");
        this.realmSet$target("");
        this.realmSet$targetEpub("");
        this.realmSet$targetAudio("");
        this.realmSet$subchapters(new RealmList<BookChapter>());
    }

    /**
     * Returns the children in depth-first pre-order, each paired with its depth; level is the
     * depth given to direct children and grows by one per nesting step. With go false only direct
     * children are returned. Example: children A (with child A1) and B, subchapterList(true, 1)
     * yields (A,1), (A1,2), (B,1).
     */
    public List<Pair<BookChapter, Integer>> subchapterList(boolean go, int level) {
        List<Pair<BookChapter, Integer>> list = new ArrayList<>();
        // The raw RealmList from the getter is cast to iterate typed chapters; the tree must have
        // no cycles, since the recursion keeps no record of visited chapters.
        for (BookChapter chapter : (RealmList<BookChapter>) realmGet$subchapters()) {
            list.add(new Pair<BookChapter, Integer>(chapter, level));
            if (go) {
                list.addAll(chapter.subchapterList(true, level+1));
            }
        }
        return list;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public BookChapter realmGet$parent() {
        return parent;
    }

    @Override
    public String realmGet$target() {
        return target;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public RealmList realmGet$subchapters() {
        return subchapters;
    }

    @Override
    public AudioTrack realmGet$audio() {
        return audio;
    }

    @Override
    public BookSection realmGet$section() { return section; }

    @Override
    public void realmSet$id(String newId) {
        id = newId;
    }

    @Override
    public void realmSet$parent(BookChapter newParent) {
        parent = newParent;
    }

    @Override
    public void realmSet$target(String newTarget) {
        target = newTarget;
    }

    @Override
    public void realmSet$title(String newTitle) {
        title = newTitle;
    }

    @Override
    public void realmSet$subchapters(RealmList newSubchapters) {
        subchapters = newSubchapters;
    }

    @Override
    public void realmSet$audio(AudioTrack newAudio) {
        audio = newAudio;
    }

    @Override
    public void realmSet$section(BookSection newSection) {
        section = newSection;
    }

    @Override
    public String realmGet$targetEpub() {
        return targetEpub;
    }

    @Override
    public void realmSet$targetEpub(String newTarget) {
        targetEpub = newTarget;
    }

    @Override
    public String realmGet$targetAudio() {
        return targetAudio;
    }

    @Override
    public void realmSet$targetAudio(String newTarget) {
        targetAudio = newTarget;
    }
}
