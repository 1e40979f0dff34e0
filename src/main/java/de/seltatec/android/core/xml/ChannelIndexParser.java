/*
 * Downloads a channel index with Retrofit and mirrors it into the default Realm inside one write
 * transaction. The category tree is rebuilt under a root with id "0", and a Book is created or
 * updated for each active edition. Expired books and categories left without books are then
 * deleted. Finally, installation and paid state are carried over from matching DatabaseManager
 * records, and those records are deleted. If an IOException or an unchecked exception stops the
 * work before the commit, the finally block cancels the transaction, so nothing from this run is
 * stored.
 */
package de.seltatec.android.core.xml;

import android.util.Log;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.common.retrofit.RetrofitBuilder;
import de.seltatec.android.core.database.DatabaseManager;
import de.seltatec.android.core.security.HttpAuthenticator;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookCategory;
import de.seltatec.android.model.book.Seltatec;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.PasswordAuthentication;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChannelIndexParser {
    /**
     * Parses the date-only "value" form of validFrom and validTo, as four digits of year followed
     * by two of month and two of day.
     */
    private static final DateFormat basicDateFormat = new SimpleDateFormat(
            "yyyyMMdd");
    /**
     * Parses the optional "time" form with milliseconds and a numeric zone offset; when it parses,
     * it replaces the date-only value.
     */
    private static final DateFormat extendedDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private SeltatecAndroidApplication application;
    private HttpAuthenticator authenticator;

    public ChannelIndexParser(SeltatecAndroidApplication application,
                              HttpAuthenticator authenticator) {
        this.application = application;
        this.authenticator = authenticator;
    }

    /**
     * Must run inside a write transaction because it deletes. It keeps every category that at
     * least one book lists by id; root "0" is always kept. Because addCategoryWithParents also
     * stores every ancestor on a book, a parent whose subcategory holds books is listed by those
     * books too, so it survives. An empty category is first detached from its parent's subcategory
     * list and then deleted.
     */
    public static void removeUnusedCategories(Realm realm) {

        RealmResults<BookCategory> categories = realm.where(
                BookCategory.class).findAll();
        for (BookCategory category : categories) {
            if (!category.getId().equals("0")) {
                RealmResults<Book> books = realm.where(
                        Book.class).equalTo("categories.id", category.getId()).findAll();
                if (books.size() == 0) {
                    // remove from parent category
                    BookCategory parentCategory = category.getParentCategory();
                    if (parentCategory != null) {
                        parentCategory.getSubcategories().remove(category);
                    }

                    // remove empty category
                    category.deleteFromRealm();

                }
            }
        }
    }

    /**
     * Stores the category and each of its ancestors on the book, so a book in a subcategory is
     * also found under the parent and under root. The recursion stops at a category without a
     * parent, such as root "0", which is built without one.
     */
    private void addCategoryWithParents(Book book, BookCategory category) {
        // add category if not already added
        if (!book.getCategories().contains(category)) {
            book.getCategories().add(category);
        }

        // add parents recursively
        if (category.getParentCategory() != null)
            addCategoryWithParents(book, category.getParentCategory());

    }

    /**
     * Books whose validFrom lies in the future are removed whatever their state. Books whose
     * validTo has passed are removed only while their installation state value is at most
     * DOWNLOADINPROGRESS's value; books with a higher state value are kept.
     */
    private void deleteExpiredBooks(Realm realm) {

        // delete expired books
        realm.where(Book.class)
                .greaterThan("validFrom", new Date())
                .findAll().deleteAllFromRealm();
        realm.where(Book.class)
                .lessThan("validTo", new Date())
                .and()
                .lessThanOrEqualTo("installationState",
                        Book.InstallationState.DOWNLOADINPROGRESS.getValue())
                .findAll().deleteAllFromRealm();
    }

    /**
     * Clears the current subcategories and rebuilds them depth-first, numbering categories in
     * pre-order and returning the next free number. Example starting at 1 with children A (holding
     * A1 and A2) and B: A=1, A1=2, A2=3, B=4, and 5 is returned. With null children the root keeps
     * no subcategories.
     */
    private int buildCategoryTree(BookCategory rootCategory,
                                  List<ChannelIndexParserResponse.CategoryList.Category> children, int order) {

        rootCategory.getSubcategories().clear();
        if (children != null) {
            for (ChannelIndexParserResponse.CategoryList.Category category : children) {

                BookCategory bookCategory = new BookCategory();
                bookCategory.setId(category.getId());
                bookCategory.setTitle(category.getName());
                bookCategory.setOrder(order++);
                bookCategory.setParentCategory(rootCategory);

                if (category.getChildren() != null
                        && category.getChildren().size() > 0) {
                    // Numbering continues from the value the recursion returns, so order numbers
                    // stay unique across all levels of the tree.
                    order = buildCategoryTree(bookCategory,
                            category.getChildren(), order);
                }

                rootCategory.getSubcategories().add(bookCategory);
            }
        }
        return order;
    }

    /**
     * Blocks the calling thread until the HTTP response arrives, because the call is made with
     * execute() rather than enqueued.
     */
    public void parseChannelIndex(String channelIndexUrl) {

        Retrofit retrofit;

        // Credentials come from the authenticator when one was given; otherwise the client is
        // built without user name and password.
        if (authenticator != null) {
            PasswordAuthentication auth = authenticator
                    .getPasswordAuthentication();
            retrofit = RetrofitBuilder.build(channelIndexUrl, auth.getUserName(),
                    String.valueOf(auth.getPassword()));
        } else {
            retrofit = RetrofitBuilder.build(channelIndexUrl, null, null);
        }

        ChannelIndexParserService service = retrofit
                .create(ChannelIndexParserService.class);

        // The same URL is the base URL and the @Url argument; Retrofit resolves @Url against the
        // base, so an absolute URL is requested as it is.
        Call<ChannelIndexParserResponse> channelIndexCall = service
                .fetchChannelIndex(channelIndexUrl);

        Realm realm = null;
        try {
            Response<ChannelIndexParserResponse> response = channelIndexCall
                    .execute();
            // On a non-2xx response it returns before a Realm is opened, so stored data stays
            // unchanged.
            if (!response.isSuccessful()) {
                Log.d("SELTATEC", "error during channelindex parsing");
                return;
            }

            // Generate NumberFormat to parse the price
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // A fixed '.' separator makes price parsing independent of the device locale; commas
            // in prices are turned into dots before parsing.
            symbols.setDecimalSeparator('.');
            DecimalFormat nf = new DecimalFormat("#.##", symbols);
            // Makes parse return a BigDecimal, which the cast on the price depends on.
            nf.setParseBigDecimal(true);

            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            // build the category tree with root category 'all'
            BookCategory rootCategory = new BookCategory();
            rootCategory.setId("0");
            rootCategory.setTitle("All");
            rootCategory.setOrder(0);
            buildCategoryTree(rootCategory, response.body().getCategories()
                    .getCategories(), 1);
            // Saves root and its nested subcategories, updating categories whose id already
            // exists. Categories missing from this index stay until removeUnusedCategories finds
            // no books for them.
            realm.copyToRealmOrUpdate(rootCategory);

            // load subscriptions from id to string map
            Map<String, String> subscriptionMap = new HashMap<String, String>();
            ChannelIndexParserResponse.SubscriptionList subscriptions = response.body()
                    .getSubscriptions();
            if (subscriptions != null && subscriptions.getSubscriptions() != null) {
                for (ChannelIndexParserResponse.SubscriptionList.Subscription subscription : subscriptions
                        .getSubscriptions()) {
                    subscriptionMap.put(subscription.getId(),
                            subscription.getIdentifier());
                }
            }

            // load permissions from id to string map
            Map<String, String> permissionMap = new HashMap<String, String>();
            ChannelIndexParserResponse.PermissionList permissions = response.body()
                    .getPermissions();
            if (permissions != null && permissions.getPermissions() != null) {
                for (ChannelIndexParserResponse.PermissionList.Permission permission : permissions
                        .getPermissions()) {
                    permissionMap.put(permission.getId(), permission.getTitle());
                }
            }

            ChannelIndexParserResponse.EditionList editions = response.body()
                    .getEditions();

            String editionPath = editions.getPath();

            // get all editions from the channel index and do the following
            // 1. check if the edition is part of the book list, if not create it
            // 2. set latestVersion in book list
            // 3. update all other fields from the edition
            for (ChannelIndexParserResponse.EditionList.Edition edition : editions.getEditions()) {

                // Editions whose state is not "active" in any letter case are skipped, and a
                // missing state counts as active. Existing books for skipped editions are not
                // updated here.
                if (edition.getState() != null
                        && !edition.getState().toLowerCase().equals("active"))
                    continue;

                // bookPath stays empty unless both paths are non-blank; edition path "media" and
                // edition "b1" give "media/b1/". This prefix is put before the cover, download and
                // preview paths.
                String bookPath = "";
                if (StringUtils.isNoneBlank(editionPath) && StringUtils.isNotBlank(edition.getPath())) {
                    bookPath = editionPath + "/" + edition.getPath() + "/";
                }

                // Ids are lowercased on both lookup and creation, so "AB1" and "ab1" refer to the
                // same book.
                Book book = realm.where(
                        Book.class).equalTo("id", edition.getId()
                        .toLowerCase()).findFirst();

                // 1. create it if not yet created
                if (book == null) {
                    book = new Book();
                    book.setId(edition.getId().toLowerCase());

                } else {
                    // Lists are emptied so they are rebuilt from the index and do not pile up
                    // entries across runs.
                    book.getCategories().clear();
                    book.getAuthors().clear();
                    book.getPreviewImages().clear();
                    book.getPermissions().clear();
                    book.getSubscriptions().clear();

                    // strip the stuff after the '.' from the stored version
                    if (book.getVersion().contains(".")) {
                        // The stored version keeps only its part before the first dot, e.g. "3.2"
                        // becomes "3", the same form latestVersion gets below.
                        book.setVersion(StringUtils.substringBefore(
                                book.getVersion(), "."));
                    }
                }

                // 2. set latestVersion
                String latestVersion = edition.getVersion();
                if (latestVersion.contains("."))
                    latestVersion = StringUtils.substringBefore(latestVersion, ".");
                book.setLatestVersion(latestVersion);

                // 3.
                // update the fields
                book.setTitle(edition.getTitle());
                book.setSubtitle(edition.getSubtitle());
                // Any failure in this block skips the edition. A new book is then not stored. An
                // existing book is already managed, so its cleared lists stay cleared inside the
                // transaction.
                try {

                    book.setValidFrom(basicDateFormat.parse(edition
                            .getValidFrom().getValue()));

                    // A failing extended time is only logged, and the date-only value set just
                    // before is kept.
                    if (edition.getValidFrom().getTime() != null) {
                        try {
                            book.setValidFrom(extendedDateFormat.parse(edition
                                    .getValidFrom().getTime()));
                        } catch (Exception e) {
                            Log.d("SELTATEC", "ignoring extended unparsable validFrom for book with id " + edition.getId());
                        }
                    }

                    book.setValidTo(basicDateFormat.parse(edition
                            .getValidTo().getValue()));
                    if (edition.getValidTo().getTime() != null) {
                        try {
                            book.setValidTo(extendedDateFormat.parse(edition
                                    .getValidTo().getTime()));
                        } catch (Exception e) {
                            Log.d("SELTATEC", "ignoring extended unparsable validTo for book with id " + edition.getId());
                        }
                    }

                    // store the price multiplied by 100, accepting ',' as decimal separator

                    BigDecimal price = (BigDecimal) nf.parse(edition.getPrice().replace(",", "."));

                    // Price "12,99" becomes "12.99", then 12.99 × 100 gives 1299 stored. longValue
                    // drops further digits, so "1.005" gives 100.5 and 100 is stored.
                    book.setPrice(price.multiply(
                            BigDecimal.valueOf(100)).longValue());

                    // The size must be a plain decimal long; a NumberFormatException goes to the
                    // catch below and skips the book.
                    book.setDownloadSize(Long.parseLong(edition.getDownload()
                            .getSize()));

                } catch (Exception e) {
                    Log.e("SELTATEC", "skipped book with id " + edition.getId() + " because of invalid dates, price or download size: " + e.getMessage());
                    continue;
                }
                // Public only when the flag reads "true" in any letter case.
                book.setPublic(edition.getPublicFlag().toLowerCase()
                        .equals("true"));
                book.setCover(bookPath + edition.getCover());

                // The small cover uses the same image path as the full cover.
                book.setCoverSmall(bookPath + edition.getCover());
                book.setDownloadUrl(bookPath + edition.getDownload().getFile());
                // A missing page count is stored as 0.
                book.setPageLength(edition.getPageCount() == null ? 0 : edition.getPageCount());
                book.setIsbn(edition.getIsbn());
                book.setArticlenumber(edition.getOrderingNumber());

                // clean up received data for editionnumber
                if (StringUtils.isNotBlank(edition.getEditionNumber()))
                    book.setEdition(edition.getEditionNumber().equals("null / null") ? null
                            : edition.getEditionNumber());
                else
                    book.setEdition(null);

                if (edition.getPreviews() != null && edition.getPreviews().getImages() != null) {
                    for (String image : edition.getPreviews().getImages())
                        book.getPreviewImages().add(bookPath + image);
                }
                // Permission ids are resolved to titles, and ids missing from the global list are
                // dropped. For titles A and B, allPermissions becomes "A|B|", and it becomes ""
                // when there are none.
                if (edition.getPermissions().getPermissions() != null && edition.getPermissions().getPermissions() != null) {
                    for (ChannelIndexParserResponse.EditionList.Edition.Permissions.Permission permission : edition
                            .getPermissions().getPermissions()) {
                        String permissionString = permissionMap
                                .get(permission.getId());
                        if (permissionString != null)
                            book.getPermissions().add(permissionString);

                    }
                }

                // join all permissions, the separator has to be at the back too
                book.setAllPermissions(book.getPermissions().size() < 1 ? ""
                        : StringUtils.join(book.getPermissions(),
                        "|") + "|");

                if (edition.getSubscriptions().getSubscriptions() != null && edition.getSubscriptions().getSubscriptions() != null) {
                    for (ChannelIndexParserResponse.EditionList.Edition.Subscriptions.Subscription subscription : edition
                            .getSubscriptions().getSubscriptions()) {
                        // Subscriptions without a type are resolved through subscriptionMap and
                        // dropped if the id is unknown; typed ones are stored by their raw id.
                        if (StringUtils.isBlank(subscription.getType())) {
                            String subscriptionId = subscriptionMap
                                    .get(subscription.getId());
                            if (subscriptionId != null)
                                book.getSubscriptions().add(subscriptionId);

                        } else {
                            book.getSubscriptions().add(subscription.getId());

                        }

                    }
                }

                book.setLongtext(edition.getDescription());

                // translate category ids representing a path to categories

                if (edition.getCategories().getCategories() == null) {
                    // set book to root category then
                    addCategoryWithParents(book, rootCategory);
                } else {
                    // Each id is looked up among the stored categories, including the tree saved
                    // above; unknown ids are logged and skipped, and their ancestors are added for
                    // known ones.
                    for (String categoryPath : edition.getCategories().getCategories()) {
                        BookCategory c = realm.where(
                                BookCategory.class)
                                .equalTo("id", categoryPath).findFirst();
                        if (c != null) {
                            addCategoryWithParents(book, c);
                        } else {
                            Log.e("SELTATEC", "could not set category "
                                    + categoryPath + " for book "
                                    + book.getId());
                        }
                    }
                }

                // Inserts the new book or updates the stored one with the same id.
                realm.copyToRealmOrUpdate(book);

            }

            // Expired books go first, so categories used only by them are empty by the time
            // removeUnusedCategories runs.
            deleteExpiredBooks(realm);
            removeUnusedCategories(realm);

            RealmResults<Book> books = realm.where(Book.class).findAll();
            realm.where(BookCategory.class).findAll();

            // take over the state kept by the DatabaseManager and remove the entry there
            DatabaseManager dbManager = new DatabaseManager(application);

            // Covers every stored book, including books whose edition was skipped or is absent
            // from this index.
            for (Book book : books) {

                Seltatec databaseBook = dbManager.findBook(book.getId());

                // A deleted record wins over its installation state. A record that was still
                // downloading becomes DOWNLOADPENDING, so the download is queued again. Other
                // installation states leave the book's state unchanged.
                if (databaseBook != null) {
                    if (databaseBook.getGeneralState() == Seltatec.StateGeneral.StateGeneralDeleted)
                        book.setInstallationState(Book.InstallationState.DELETED.getValue());
                    else if (databaseBook.getInstallationState() == Seltatec.StateInstallation.StateInstallationDownloading)
                        book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
                    else if (databaseBook.getInstallationState() == Seltatec.StateInstallation.StateInstallationDownloaded)
                        book.setInstallationState(Book.InstallationState.DOWNLOADED.getValue());
                    else if (databaseBook.getInstallationState() == Seltatec.StateInstallation.StateInstallationUnzipped)
                        book.setInstallationState(Book.InstallationState.INSTALLED.getValue());
                    // check if book now is paid and should be downloaded or is
                    // downloading
                    if (!book.isPaid() && databaseBook.isLocked()) {
                        // A locked record marks an unpaid book as paid, and a book with state NONE
                        // is then queued as DOWNLOADPENDING.
                        book.setPaid(true);
                        if (book.getInstallationState() == Book.InstallationState.NONE
                                .getValue())
                            book.setInstallationState(Book.InstallationState.DOWNLOADPENDING
                                    .getValue());
                    }
                    // Removing the record lets the transfer happen only once for each book.
                    dbManager.deleteBook(book.getId());
                }
            }

            realm.commitTransaction();

        } catch (IOException e) {
            // Network and read failures are only logged; the caller gets no result and no
            // exception.
            Log.d("SELTATEC",
                    "general error during channelindex parsing: "
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            if (realm != null) {
                // Cancelling here rolls back every change whenever the commit was not reached,
                // including on unchecked exceptions, which still propagate.
                if (realm.isInTransaction())
                    realm.cancelTransaction();
                realm.close();
            }
        }

    }
}
