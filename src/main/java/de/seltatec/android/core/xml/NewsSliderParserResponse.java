/*
 * Maps an RSS-shaped XML document for a news slider onto Java objects with the Simple XML
 * framework. The root `rss` element holds one `channel`, and the channel holds `item` elements,
 * each bound to a `FeedItem`. `strict = false` on each root lets unknown elements and attributes
 * pass without error. The framework fills the private fields directly, so the classes expose
 * getters only.
 */
package de.seltatec.android.core.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class NewsSliderParserResponse {

    /**
     * `required` is left at its default of true, so a document without a `channel` element fails
     * to deserialize.
     */
    @Element(name="channel")
    private Channel channel;


    public Channel getChannel() {
        return channel;
    }

    @Root(name = "channel", strict = false)
    public static class Channel {

        /**
         * With `inline=true`, the `item` elements sit directly under `channel` with no wrapping
         * list element.
         */
        @ElementList(inline=true, name = "item")
        private List<FeedItem> items;

        public List<FeedItem> getItems() {
            return items;
        }


    }


    @Root(name = "item", strict = false)
    public static class FeedItem {

        /**
         * `id`, `type` and `position` are declared without `required = false`, so each item must
         * carry all three attributes.
         */
        @Attribute(name="id")
        private String id;

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getCategory() {
            return category;
        }

        public String getColor() {
            return color;
        }

        public String getId() {
            return id;
        }

        public String getImageBackgroundUrl() {
            return imageBackgroundUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getObjectId() {
            return objectId;
        }

        public Integer getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        @Attribute(name="type")
        private String type;

        /**
         * Parsed into an `Integer`, so a non-numeric `position` attribute makes the item fail to
         * deserialize.
         */
        @Attribute(name="position")
        private Integer position;

        /**
         * The start and end dates are kept as raw strings; nothing here parses or compares them.
         */
        @Element(name="startDate", required = false)
        private String startDate;

        @Element(name="endDate", required = false)
        private String endDate;

        @Element(name="category", required = false)
        private String category;

        @Element(name="title", required = false)
        private String title;

        @Element(name="imageUrl", required = false)
        private String imageUrl;

        @Element(name="imageBackgroundUrl", required = false)
        private String imageBackgroundUrl;

        /**
         * `color` is the only child element of `FeedItem` without `required = false`, so an item
         * lacking it fails to deserialize.
         */
        @Element(name="color")
        private String color;

        @Element(name="buttonTitle", required = false)
        private String buttonTitle;

        @Element(name="objectId", required = false)
        private String objectId;
    }

}
