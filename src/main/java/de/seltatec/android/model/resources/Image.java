/*
 * An image resource that adds a thumbnail URL and an alignment, which defaults to LEFT, to the
 * inherited file data.
 */
package de.seltatec.android.model.resources;

import java.io.Serializable;

public class Image extends File implements Serializable, Cloneable {
    @Override
    public Image clone() {
        return (Image) super.clone();
    }

    public enum Align { LEFT,RIGHT,CENTER,BOTTOM }

    private String thumbnailUrl;
    private Align alignment = Align.LEFT;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
