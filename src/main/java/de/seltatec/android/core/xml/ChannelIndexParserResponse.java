/*
 * Maps an XML document rooted at a data element onto plain objects using Simple XML annotations.
 * The top level holds a category tree plus flat lists of subscriptions, permissions and editions,
 * and each edition carries its own metadata and nested references. Every class is marked
 * non-strict, so elements and attributes the mapping does not name are skipped rather than causing
 * a failure. The framework's deserializer fills the objects, and they are only read back through
 * getters; nothing here checks values beyond what the annotations require.
 */
package de.seltatec.android.core.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "data", strict = false)
public class ChannelIndexParserResponse {

    /**
     * Required: a document without a categories element fails to deserialize, unlike subscriptions
     * and permissions below.
     */
    @Element(name = "categories")
    private CategoryList categories = new CategoryList();

    /**
     * Optional; when the element is absent, the empty wrapper created here is what
     * getSubscriptions returns, though the list inside it is then still null.
     */
    @Element(name = "subscriptions", required = false)
    private SubscriptionList subscriptions = new SubscriptionList();

    @Element(name = "permissions", required = false)
    private PermissionList permissions = new PermissionList();

    /**
     * Required, like categories.
     */
    @Element(name = "editions")
    private EditionList editions = new EditionList();

    public CategoryList getCategories() {
        return categories;
    }

    public EditionList getEditions() {
        return editions;
    }

    public PermissionList getPermissions() {

        return permissions;
    }

    public SubscriptionList getSubscriptions() {
        return subscriptions;
    }

    /**
     * Wraps the inline category entries; the list field has no initializer, so getCategories
     * yields null when the wrapper has no category children.
     */
    @Root(name = "categories", strict = false)
    public static class CategoryList {

        @ElementList(name = "category", inline = true, required = false)
        private List<Category> categories;

        public List<Category> getCategories() {
            return categories;
        }

        @Root(name = "category", strict = false)
        public static class Category {
            @Attribute(name = "id")
            private String id;

            @Attribute(name = "name")
            private String name;

            /**
             * Uses the same inline name as the outer list, so nested category elements become
             * child nodes; leaf categories leave this null.
             */
            @ElementList(name = "category", inline = true, required = false)
            private List<Category> children;

            public List<Category> getChildren() {
                return children;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }

    /**
     * Top-level subscriptions carry an identifier attribute, unlike the per-edition subscriptions
     * declared under Edition, which carry an optional type instead.
     */
    @Root(name = "subscriptions", strict = false)
    public static class SubscriptionList {
        @ElementList(name = "subscription", inline = true, required = false)
        private List<Subscription> subscriptions;

        public List<Subscription> getSubscriptions() {
            return subscriptions;
        }

        @Root(name = "subscription", strict = false)
        public static class Subscription {
            @Attribute(name = "id")
            private String id;

            @Attribute(name = "identifier")
            private String identifier;

            public String getId() {
                return id;
            }

            public String getIdentifier() {
                return identifier;
            }
        }
    }

    /**
     * Top-level permissions carry a title, while the per-edition permission entries under Edition
     * only repeat an id.
     */
    @Root(name = "permissions", strict = false)
    public static class PermissionList {

        @ElementList(name = "permission", inline = true, required = false)
        private List<Permission> permissions;

        public List<Permission> getPermissions() {
            return permissions;
        }

        @Root(name = "permission", strict = false)
        public static class Permission {
            @Attribute(name = "id")
            private String id;

            @Attribute(name = "title")
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }

    @Root(name = "editions", strict = false)
    public static class EditionList {

        /**
         * Optional path attribute on the editions element itself, separate from each edition's own
         * optional path attribute.
         */
        @Attribute(name = "path", required = false)
        private String path;

        /**
         * Not marked optional, unlike the other inline lists in this mapping, and pre-filled with
         * an empty ArrayList.
         */
        @ElementList(name = "edition", inline = true)
        private List<Edition> editions = new ArrayList<Edition>();

        public List<Edition> getEditions() {
            return editions;
        }

        public String getPath() {
            return path;
        }

        @Root(name = "edition", strict = false)
        public static class Edition {
            @Attribute(name = "id")
            private String id;

            @Attribute(name = "version")
            private String version;

            @Attribute(name = "state", required = false)
            private String state;

            @Attribute(name = "path", required = false)
            private String path;

            @Element(name = "title")
            private String title;

            @Element(name = "subtitle", required = false)
            private String subtitle;

            @Element(name = "description", required = false)
            private String description;

            /**
             * valid_from and valid_to both map to ValidDate, which keeps the element text and its
             * optional time attribute apart.
             */
            @Element(name = "valid_from")
            private ValidDate validFrom;

            @Element(name = "valid_to")
            private ValidDate validTo;

            @Element(name = "public")
            private String publicFlag;

            @Element(name = "price")
            private String price;

            @Element(name = "cover")
            private String cover;

            @Element(name = "download", required = false)
            private Download download;

            @Element(name = "page_count", required = false)
            private Integer pageCount;

            @Element(name = "isbn", required = false)
            private String isbn;

            @Element(name = "ordering_number", required = false)
            private String orderingNumber;

            @Element(name = "edition_number", required = false)
            private String editionNumber;

            /**
             * The four nested wrappers start as empty instances, so their getters return an object
             * even when the element is missing, while the list inside may still be null.
             */
            @Element(name = "previews", required = false)
            private Previews previews = new Previews();

            @Element(name = "subscriptions", required = false)
            private Subscriptions subscriptions = new Subscriptions();

            @Element(name = "permissions", required = false)
            private Permissions permissions = new Permissions();

            @Element(name = "categories", required = false)
            private EditionCategoryList categories = new EditionCategoryList();

            public String getCover() {
                return cover;
            }

            public String getDescription() {
                return description;
            }

            public Download getDownload() {
                return download;
            }

            public EditionCategoryList getCategories() {
                return categories;
            }

            public String getEditionNumber() {
                return editionNumber;
            }

            public String getId() {
                return id;
            }

            public String getPublicFlag() {
                return publicFlag;
            }

            public String getIsbn() {
                return isbn;
            }

            public String getOrderingNumber() {
                return orderingNumber;
            }

            public Integer getPageCount() {
                return pageCount;
            }

            public String getPath() {
                return path;
            }

            public Permissions getPermissions() {
                return permissions;
            }

            public Previews getPreviews() {
                return previews;
            }

            public String getPrice() {
                return price;
            }

            public String getState() {
                return state;
            }

            public Subscriptions getSubscriptions() {
                return subscriptions;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public String getTitle() {
                return title;
            }

            public ValidDate getValidFrom() {
                return validFrom;
            }

            public ValidDate getValidTo() {
                return validTo;
            }

            public String getVersion() {
                return version;
            }

            @Root(name = "previews", strict = false)
            public static class Previews {
                /**
                 * Each image child contributes its text as one string, in document order.
                 */
                @ElementList(inline = true, entry = "image", required = false)
                List<String> images;

                public List<String> getImages() {
                    return images;
                }
            }

            @Root(name = "subscriptions", strict = false)
            public static class Subscriptions {
                @ElementList(inline = true, entry = "subscription", required = false)
                List<Subscription> subscriptions;

                public List<Subscription> getSubscriptions() {
                    return subscriptions;
                }

                @Root(name = "subscription", strict = false)
                public static class Subscription {
                    @Attribute(name = "id")
                    private String id;

                    @Attribute(name = "type", required = false)
                    private String type;

                    public String getId() {
                        return id;
                    }

                    public String getType() {
                        return type;
                    }

                }
            }

            @Root(name = "permissions", strict = false)
            public static class Permissions {

                @ElementList(inline = true, entry = "permission", required = false)
                List<Permission> permissions;

                public List<Permission> getPermissions() {
                    return permissions;
                }

                @Root(name = "permission", strict = false)
                public static class Permission {

                    @Attribute(name = "id")
                    private String id;

                    public String getId() {
                        return id;
                    }

                }

            }

            @Root(name = "categories", strict = false)
            public static class EditionCategoryList {

                /**
                 * Holds only the text of each category entry, not the id and name attributes read
                 * by the top-level Category type.
                 */
                @ElementList(inline = true, entry = "category", required = false)
                List<String> categories;

                public List<String> getCategories() {
                    return categories;
                }

            }

            @Root(name = "download", strict = false)
            public static class Download {
                @Element(name = "file")
                private String file;

                @Element(name = "size")
                private String size;

                public String getFile() {
                    return file;
                }

                public String getSize() {
                    return size;
                }
            }
        }

    }

    @Root(strict = false)
    public static class ValidDate {
        @Attribute(name = "time", required = false)
        private String time;

        /**
         * Captures the element's text content unparsed, so interpreting the date is left to
         * callers of getValue.
         */
        @Text
        private String value;

        public String getValue() {
            return value;
        }

        public String getTime() {
            return time;
        }
    }
}
