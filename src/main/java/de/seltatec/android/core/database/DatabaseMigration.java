/*
 * Upgrades the stored Realm schema one step at a time, from whatever version the database holds up
 * to the current one, by changing object types through the dynamic schema API. Each numbered block
 * runs only when the starting version is below its number, and then raises oldVersion by one, so
 * the blocks form a chain that applies every later step in order. For example, a database at
 * version 13 runs the steps for 14, 15 and 16. Blocks that add a field mostly also run a transform
 * over existing objects to give them a starting value, and later blocks look up types that earlier
 * blocks created or changed.
 */
package de.seltatec.android.core.database;

import de.seltatec.android.domain.news.NewsChannel;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmList;
import io.realm.RealmSchema;
import io.realm.DynamicRealmObject;

import java.util.Date;

public class DatabaseMigration implements RealmMigration {

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {

        // The schema is live: every create, add and remove below changes it at once, and each
        // later block sees what earlier blocks did.
        final RealmSchema schema = realm.getSchema();

        if (oldVersion < 1) {

            // Step 1 introduces the slider item type; its id is both required and the primary key,
            // so every slider item must carry a distinct, non-null id.
            RealmObjectSchema newsSliderItem = schema.create("NewsSliderItem")
                    .addField("sliderItemType", int.class)
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("position", int.class)
                    .addField("category", String.class)
                    .addField("title", String.class, FieldAttribute.REQUIRED)
                    .addField("color", String.class)
                    .addField("imageUrl", String.class)
                    .addField("imageBackgroundUrl", String.class)
                    .addField("buttonTitle", String.class)
                    .addField("objectId", String.class);
            oldVersion++;
        }

        if (oldVersion < 2) {

            // NewsSliderItem comes from step 1, while NewsArticle has to exist already, since no
            // step here creates it.
            RealmObjectSchema sliderItemSchema = schema.get("NewsSliderItem");
            RealmObjectSchema articleItemSchema = schema.get("NewsArticle");

            articleItemSchema.addField("validFrom", Date.class, FieldAttribute.REQUIRED).addField("validTo", Date.class, FieldAttribute.REQUIRED);
            // Both dates count milliseconds since the epoch: from is 1 ms after it and to is a
            // fixed later instant. The same two Date objects are shared by both transforms below.
            final Date from = new Date(Long.parseLong("1"));
            final Date to = new Date(Long.parseLong("7258118400000"));


            // The new date fields are required, so each existing article is given a concrete
            // validity window instead of being left without a value.
            articleItemSchema.transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject obj) {
                                obj.setDate("validFrom", from);
                                obj.setDate("validTo", to);
                            }
                        }
            );


            // Slider items get the same two fields and the same window, so old rows of both types
            // cover the same range.
            sliderItemSchema.addField("validFrom", Date.class, FieldAttribute.REQUIRED).addField("validTo", Date.class, FieldAttribute.REQUIRED)

                    .transform(new RealmObjectSchema.Function() {
                               @Override
                               public void apply(DynamicRealmObject obj) {
                                   obj.setDate("validFrom", from);
                                   obj.setDate("validTo", to);
                               }
                           }
                    );


            oldVersion++;
        }

        if (oldVersion < 3) {
            RealmObjectSchema newsChannel = schema.get("NewsChannel");

            // Sorting is a required Integer, and the transform fills it for each existing channel
            // from its type: an events channel gets ascending, and any other channel gets
            // descending.
            newsChannel.addField("sorting", Integer.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            if (obj.getInt("channelType") == NewsChannel.ChannelType.EVENTS.getValue()) {
                                obj.setInt("sorting", NewsChannel.Sorting.ASCENDING.getValue());
                            } else {
                                obj.setInt("sorting", NewsChannel.Sorting.DESCENDING.getValue());
                            }
                        }
                    }
                    );

            oldVersion++;
        }

        if (oldVersion < 4) {
            RealmObjectSchema bookCategory = schema.get("BookCategory");

            // Every existing category starts at order 0, so this field ranks none of them before
            // another.
            bookCategory.addField("order", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setInt("order", 0);
                        }
                    }
                    );

            oldVersion++;
        }

        if (oldVersion < 5) {

            RealmObjectSchema bookChapter = schema.get("BookChapter");

            // Chapters become a tree: parent and subchapters both point back to BookChapter
            // itself, so the type is passed as its own target.
            bookChapter.addRealmObjectField("parent", bookChapter).addRealmListField("subchapters",bookChapter)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {

                            // Existing chapters start as roots, with no parent and an empty child
                            // list.
                            obj.setObject("parent", null);

                            obj.setList("subchapters", new RealmList<DynamicRealmObject>());
                         }
                    }
                    );

            oldVersion++;
        }

        if (oldVersion < 6) {

            // All volumes, sections and chapters are deleted first because a primary key needs a
            // distinct value on every row. Chapters get a brand-new id field, which the old rows
            // would all share with the same default value.
            realm.delete("BookVolume");
            realm.delete("BookSection");
            realm.delete("BookChapter");

            RealmObjectSchema volume = schema.get("BookVolume");
            RealmObjectSchema section = schema.get("BookSection");
            RealmObjectSchema chapter = schema.get("BookChapter");

            volume.addPrimaryKey("id");
            section.addPrimaryKey("id");
            // Chapters had no id field before, so it is added as required and only then made the
            // key; volumes and sections already carry an id field to key on.
            chapter.addField("id", String.class, FieldAttribute.REQUIRED).addPrimaryKey("id");

            oldVersion++;
        }

        if (oldVersion < 7) {

            // Bookmark is created before Book is changed because the new list field needs its
            // target type to exist.
            RealmObjectSchema bookmark = schema.create("Bookmark")
                    .addField("bookmarkType", int.class)
                    .addField("title", String.class)
                    .addField("target", String.class, FieldAttribute.REQUIRED);
            ;

            RealmObjectSchema book = schema.get("Book");
            book.addRealmListField("bookmarks",bookmark)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // Each existing book starts with an empty bookmark list.
                            obj.setList("bookmarks", new RealmList<DynamicRealmObject>());
                        }
                    }
                    );

            oldVersion++;
        }

        if (oldVersion < 8) {

            // Add new field with dashboard item count
            RealmObjectSchema newsChannel = schema.get("NewsChannel");

            newsChannel.addField("numberOfDashboardItems", int.class)
                    .transform(new RealmObjectSchema.Function() {
                               @Override
                               public void apply(DynamicRealmObject obj) {
                                   // Existing channels get a dashboard item count of 6.
                                   obj.setInt("numberOfDashboardItems", 6);
                               }
                           }
                    );

            oldVersion++;
        }

        if (oldVersion < 9) {

            // Add global subscription required flag
            RealmObjectSchema newsChannel = schema.get("NewsChannel");

            newsChannel.addField("requiresGlobalSubscription", boolean.class)
                    .transform(new RealmObjectSchema.Function() {
                               @Override
                               public void apply(DynamicRealmObject obj) {
                                   // Existing channels start as not needing the global
                                   // subscription.
                                   obj.setBoolean("requiresGlobalSubscription", false);
                               }
                           }
                    );

            oldVersion++;
        }

        if (oldVersion < 10) {

            // Add all permissions
            RealmObjectSchema book = schema.get("Book");

            book.addField("allPermissions", String.class)
                    .transform(new RealmObjectSchema.Function() {
                               @Override
                               public void apply(DynamicRealmObject obj) {
                                   // Existing books get an empty string rather than null for their
                                   // permissions.
                                   obj.setString("allPermissions", "");
                               }
                           }
                    );

            oldVersion++;
        }

        // The three types are created in dependency order: a position refers to one product and a
        // basket holds a list of positions, so each target type exists before the field pointing
        // at it.
        if (oldVersion < 11) {

            // add product
            RealmObjectSchema product = schema.create("Product")
                    .addField("title", String.class, FieldAttribute.REQUIRED)
                    .addField("articleNumber", String.class, FieldAttribute.REQUIRED)
                    .addField("barcode", String.class)
                    .addField("shortText", String.class)
                    .addField("image", String.class)
                    .addField("price", long.class);
            ;

            // add internal basket position
            RealmObjectSchema internalBasketPosition = schema.create("InternalBasketPosition")
                    .addField("amount", int.class)
                    .addRealmObjectField("product", product);
            ;

            // add internal basket
            schema.create("InternalBasket")
                    .addRealmListField("positions", internalBasketPosition)
                    .addField("title", String.class);
            ;

            oldVersion++;
        }

        if (oldVersion < 12) {

            // add long text to product
            try {
                // Each change sits in its own try block, so whatever it throws is swallowed and
                // the other change and the version bump still happen.
                RealmObjectSchema product = schema.get("Product")
                        .addField("longText", String.class);
            } catch (Exception ignored) {
            }

            // remove title from internal basket
            try {
                // Removing title drops the field added in step 11, together with its value on
                // every existing basket.
                RealmObjectSchema internalBasket = schema.get("InternalBasket")
                        .removeField("title");
            } catch (Exception ignored) {
            }

            oldVersion++;
        }

        // Steps 13 to 15 only add optional string fields, so existing objects hold null there and
        // need no transform.
        if (oldVersion < 13) {

            // add link attributes
            RealmObjectSchema product = schema.get("Product")
                    .addField("leaflet", String.class)
                    .addField("datasheet", String.class)
                    .addField("animation", String.class);
            ;

            oldVersion++;
        }

        if (oldVersion < 14) {

            // add link attributes
            RealmObjectSchema product = schema.get("Product")
                    .addField("externalUrl1", String.class)
                    .addField("externalUrl2", String.class);
            ;

            oldVersion++;
        }


        if (oldVersion < 15) {

            // add contact attributes
            RealmObjectSchema newsArticle = schema.get("NewsArticle")
                    .addField("contactArea", String.class)
                    .addField("contactStreet", String.class)
                    .addField("contactZip", String.class)
                    .addField("contactCity", String.class)
                    .addField("contactEmail", String.class)
                    .addField("contactPhone", String.class)
                    .addField("contactMobile", String.class)
                    .addField("contactFax", String.class);
            ;

            oldVersion++;
        }

        // Existing products get the primitive default false for priceOnRequest, as no transform
        // sets it.
        if (oldVersion < 16) {

            // add price on request attribute
            RealmObjectSchema product = schema.get("Product")
                    .addField("priceOnRequest", boolean.class);
            ;
        }
    }
}
