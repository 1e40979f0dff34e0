/*
 * Maps an RSS document for the Simple XML framework: the rss root holds one channel, whose item
 * elements become FeedItem objects with optional event date, location, contact and enclosure
 * fields. The parser fills the private fields through reflection, and the classes only expose
 * getters. RssService declares this type as its fetch result.
 */
package de.seltatec.android.news.datasource.rss;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip elements and attributes that are not mapped here.
 */
@Root(name = "rss", strict = false)
public class RssResponse {

    /**
     * Required by default, so an rss root without a channel element fails to parse.
     */
    @Element(name = "channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    @Root(name = "channel", strict = false)
    public static class Channel {

        /**
         * inline = true means the item elements sit directly inside channel, with no wrapping list
         * element.
         */
        @ElementList(inline = true, name = "item")
        private List<FeedItem> items;

        public List<FeedItem> getItems() {
            return items;
        }
    }

    /**
     * One feed entry; any optional element that is absent from the XML leaves its field, and its
     * getter's result, null.
     */
    @Root(name = "item", strict = false)
    public static class FeedItem {

        /**
         * id is read as an attribute of the item element, not as a child element, and it is
         * required, so an item without it fails the parse.
         */
        @Attribute(name = "id")
        private String id;

        /**
         * title and pubDate are the only required child elements of an item.
         */
        @Element(name = "title")
        private String title;

        /**
         * Kept as raw text; no date parsing happens here, and the same applies to startDate and
         * endDate.
         */
        @Element(name = "pubDate")
        private String pubDate;

        @Element(name = "startDate", required = false)
        private String startDate;

        @Element(name = "endDate", required = false)
        private String endDate;

        @Element(name = "link", required = false)
        private String link;

        @Element(name = "description", required = false)
        private String description;

        @Element(name = "encoded", required = false)
        private String encoded;

        @Element(name = "locationName", required = false)
        private String locationName;

        @Element(name = "locationStreet", required = false)
        private String locationStreet;

        @Element(name = "locationZip", required = false)
        private String locationZip;

        @Element(name = "locationCity", required = false)
        private String locationCity;

        /**
         * Coordinates stay as strings; any conversion to numbers happens outside this class.
         */
        @Element(name = "locationLatitude", required = false)
        private String locationLatitude;

        @Element(name = "locationLongitude", required = false)
        private String locationLongitude;

        @Element(name = "contactArea", required = false)
        private String contactArea;

        @Element(name = "contactStreet", required = false)
        private String contactStreet;

        @Element(name = "contactZip", required = false)
        private String contactZip;

        @Element(name = "contactCity", required = false)
        private String contactCity;

        @Element(name = "contactEmail", required = false)
        private String contactEmail;

        @Element(name = "contactPhone", required = false)
        private String contactPhone;

        @Element(name = "contactMobile", required = false)
        private String contactMobile;

        @Element(name = "contactFax", required = false)
        private String contactFax;

        /**
         * Reads the url and type attributes of an enclosure element; both attributes may be
         * missing and then stay null.
         */
        @Root(strict = false)
        public static class Enclosure {

            @Attribute(name = "url", required = false)
            private String url;

            @Attribute(name = "type", required = false)
            private String type;

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Optional, so the list stays null rather than empty when an item has no enclosures.
         */
        @ElementList(inline = true, required = false)
        List<Enclosure> enclosures;

        public String getContactArea() {
            return contactArea;
        }

        public String getContactCity() {
            return contactCity;
        }

        public String getContactEmail() {
            return contactEmail;
        }

        public String getContactFax() {
            return contactFax;
        }

        public String getContactMobile() {
            return contactMobile;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getContactStreet() {
            return contactStreet;
        }

        public String getContactZip() {
            return contactZip;
        }

        public String getEncoded() {
            return encoded;
        }

        public String getDescription() {
            return description;
        }

        public List<Enclosure> getEnclosures() {
            return enclosures;
        }

        public String getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getLocationCity() {
            return locationCity;
        }

        public String getLocationLatitude() {
            return locationLatitude;
        }

        public String getLocationLongitude() {
            return locationLongitude;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getLocationStreet() {
            return locationStreet;
        }

        public String getLocationZip() {
            return locationZip;
        }

        public String getPubDate() {
            return pubDate;
        }

        public String getTitle() {
            return title;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
