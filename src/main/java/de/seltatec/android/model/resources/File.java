/*
 * Serializable, cloneable value object describing a file resource by path, URL and caption, marked
 * as either an offline or an online location.
 */
package de.seltatec.android.model.resources;

import java.io.Serializable;

public class File implements Serializable,Cloneable {

    @Override
    public File clone() {
        try {
            // Object.clone makes a shallow copy, but every field is a String or an enum constant,
            // so the copy shares nothing that can change.
            return (File) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, because the class implements Cloneable.
            throw new RuntimeException(e);
        }
    }

    public enum Location { OFFLINE, ONLINE };

    private String path;
    private String url;
    /**
     * Defaults make a new instance offline with an empty caption, while path and URL stay null
     * until set.
     */
    private String caption="";
    private Location location=Location.OFFLINE;

    public String getPath() {
        return path;
    }

    public Location getLocation() {
        return location;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCaption() {
        return caption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
