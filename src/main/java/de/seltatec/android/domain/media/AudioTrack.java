package de.seltatec.android.domain.media;

import io.realm.RealmObject;

/**
 * Audio track of a book's chapter or section. Chapters and sections keep it as a link;
 * the app reads nothing of it yet.
 */
public class AudioTrack extends RealmObject {
}
