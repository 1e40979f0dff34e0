/*
 * Models a publication with title, version, price, tags, authors and two lifecycle states, plus
 * lists of ToC entries, pages and bookmarks. The constructor runs reset, so a new instance has
 * version "1.0", state New, installation Pending, price 0, is unlocked and visible, and has empty
 * tag, author and download sets. Name, title and publication date stay null until set. The helper
 * comparators sort instances by title or by publication date.
 */
package de.seltatec.android.model.book;

import de.seltatec.android.login.LoginProtectedResource;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Seltatec implements Cloneable, LoginProtectedResource {
    /**
     * Currency formatter built once from the default locale when the class loads, and shared by
     * all instances.
     */
    private static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

    // misc properties
    private Set<String> tags;
    private String version;
    private Set<String> authors;
    private String title;
    private String subtitle;
    private double price;
    private String name;
    private boolean locked;
    private Date publicationDate;
    private Set<String> downloads;
    private boolean visible;

    // misc types
    private StateGeneral generalState;
    private StateInstallation installationState;

    private ArrayList<ToCEntry> tocEntries = new ArrayList<ToCEntry>();
    private ArrayList<Page> pages = new ArrayList<Page>();
    private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
    private ArrayList<Bookmark> userBookmarks = new ArrayList<Bookmark>();

    public Seltatec() {
        super();
        reset();
    }

    public String getName() {
        return name;
    }

    public StateGeneral getGeneralState() {
        return generalState;
    }

    public StateInstallation getInstallationState() {
        return installationState;
    }

    public String getTitle() {
        return title;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Restores defaults in place. It leaves name, title, publication date and the ToC, page and
     * bookmark lists untouched, so calling it on a filled object keeps those.
     */
    public void reset() {
        setVersion("1.0");
        setSubtitle("");
        setGeneralState(StateGeneral.StateGeneralNew);
        setInstallationState(StateInstallation.StateInstallationPending);
        setPrice(0);
        setLocked(false);
        setVisible(true);
        // Fresh sets replace the old ones, so a caller still holding a previous set keeps its
        // contents.
        setTags(new HashSet<String>());
        setAuthors(new HashSet<String>());
        setDownloads(new HashSet<String>());
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up here.
     */
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public void setDownloads(Set<String> downloads) {
        this.downloads = downloads;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGeneralState(StateGeneral generalState) {
        this.generalState = generalState;
    }

    public void setInstallationState(StateInstallation installationState) {
        this.installationState = installationState;
    }

    public void setAuthors(Set<String> authors) {
        this.authors = authors;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * General lifecycle state; reset puts a new instance into StateGeneralNew.
     */
    public enum StateGeneral {
        StateGeneralDefault,
        StateGeneralNew,
        StateGeneralExpired,
        StateGeneralDeleted,
        StateGeneralUpdateAvailable,
        StateGeneralPending,
    }

    /**
     * Installation progress; reset puts it at StateInstallationPending.
     */
    public enum StateInstallation {
        StateInstallationPending,
        StateInstallationDownloading,
        StateInstallationDownloaded,
        StateInstallationUnzipped,
    }
}
