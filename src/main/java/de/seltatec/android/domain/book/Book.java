/*
 * Stores one book as a Realm-persisted object, along with reader and hotspot settings that exist
 * only in memory. The constructor gives most stored fields a default through the realmSet$
 * methods. The public getters and setters for stored fields go through realmGet$/realmSet$ rather
 * than the fields, so a managed proxy subclass can redirect them. On top of this, updateAvailable
 * compares version strings as integers, getMetadata builds localized label/value rows,
 * permissionGrantedForUser matches permission keys against a User, and getSubscriptionIdentifiers
 * joins subscriptions into a comma-separated string.
 */
package de.seltatec.android.domain.book;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Pair;
import android.util.Size;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.format.FormatUtils;
import de.seltatec.android.model.User;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.de_seltatec_android_domain_book_BookRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the proxy interface so the plain class carries the realmGet$/realmSet$ pairs as
 * simple field accessors. Because id is the primary key, two books with the same id string refer
 * to one stored row.
 */
public class Book extends RealmObject implements de_seltatec_android_domain_book_BookRealmProxyInterface {

    /**
     * Shared currency formatter that uses German locale conventions whatever the device locale is.
     */
    private static final NumberFormat priceFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);

    /**
     * Every new instance starts with id "0", so each book needs its own id before more than one is
     * stored, or they would claim the same key.
     */
    @PrimaryKey
    private String id;
    private String version;
    private String latestVersion;
    private String minAppVersion;
    private Date validFrom;
    private Date validTo;
    private String isbn;
    private String articlenumber;
    private String cover;
    private String coverSmall;
    private String link;
    private String linkExtract;
    private String title;
    private String subtitle;
    private String publisher;
    private String edition;
    private String shorttext;
    private String longtext;
    private String downloadUrl;
    private long downloadSize;
    /**
     * Holds an InstallationState as its int value rather than the enum; the constructor sets it to
     * NONE, which is 0.
     */
    private int installationState;
    private int downloadProgress;
    private int downloadId;
    private int pageLength;
    private long price;
    private boolean isPublic;
    /**
     * Permission keys that permissionGrantedForUser checks; an empty list means any user is
     * allowed.
     */
    RealmList<String> permissions;
    private String allPermissions;
    /**
     * Subscription names that getSubscriptionIdentifiers joins with commas.
     */
    RealmList<String> subscriptions;
    RealmList<String> previewImages;
    private RealmList<BookCategory> categories;
    private RealmList<BookAuthor> authors;
    private String allAuthors;
    private RealmList<BookSection> sections;
    private RealmList<BookVolume> volumes;
    private RealmList<Bookmark> bookmarks;
    private boolean paid;
    private boolean purchaseRegistered;
    private boolean favorit;
    private boolean onWishList;
    private boolean deleted;
    private Date dateAdded;
    private Date lastOpened;
    /**
     * The PDF position defaults to 1 while the audio position defaults to 0, so the two counters
     * do not start from the same base.
     */
    private int lastPositionPdf;
    private int lastPositionAudio;
    private String lastPositionEpub;
    private String lastReaderMode;


    @Ignore
    List<BookPage> pages;

    @Ignore
    boolean pageSplittingEnabled;
    @Ignore
    boolean printingEnabled;
    @Ignore
    boolean downloadsEnabled;
    @Ignore
    boolean sharingEnabled;
    @Ignore
    String[] pageNumbersPrint;
    @Ignore
    Size sizePages;
    @Ignore
    boolean hotspotsInitiallyVisible;
    @Ignore
    int hotspotIconsPrimaryColor;
    @Ignore
    int hotspotIconsBorderColor;
    @Ignore
    int hotspotIconsFillColor;
    @Ignore
    int hotspotBackgroundColor;
    @Ignore
    int hotspotFrameColor;

    public Book() {
        // managed proxies need their Realm context before the defaults below are set
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // version and latestVersion both start at "1", so updateAvailable returns false until
        // latestVersion is raised. minAppVersion "1.0" would not parse as an int, but
        // updateAvailable never reads it.
        realmSet$id("0");
        realmSet$title("");
        realmSet$version("1");
        realmSet$latestVersion("1");
        realmSet$minAppVersion("1.0");
        // Both validity dates take the construction time, each from its own Date call.
        realmSet$validFrom(new Date());
        realmSet$validTo(new Date());
        realmSet$downloadUrl("");
        realmSet$downloadSize(0);
        realmSet$pageLength(0);
        realmSet$price(0);
        realmSet$isPublic(true);
        // Every list starts empty rather than null. permissionGrantedForUser calls size() on
        // permissions without a null check, so a fresh book counts as unrestricted instead of
        // failing.
        realmSet$permissions(new RealmList<>());
        realmSet$allPermissions("");
        realmSet$subscriptions(new RealmList<>());
        realmSet$previewImages(new RealmList<>());
        realmSet$categories(new RealmList<>());
        realmSet$authors(new RealmList<>());
        realmSet$allAuthors("");
        realmSet$sections(new RealmList<>());
        realmSet$volumes(new RealmList<>());
        realmSet$bookmarks(new RealmList<>());
        realmSet$paid(false);
        realmSet$purchaseRegistered(false);
        realmSet$favorit(false);
        realmSet$onWishList(false);
        realmSet$deleted(false);
        realmSet$dateAdded(new Date());
        realmSet$lastOpened(new Date());

        // lastPositionEpub and lastReaderMode get no default and stay null until they are set.
        realmSet$lastPositionPdf(1);
        realmSet$lastPositionAudio(0);

        // Stored as the enum's int, so a new book records 0 (NONE).
        realmSet$installationState(InstallationState.toValue(InstallationState.NONE));
        realmSet$downloadId(0);

        // The page list starts empty and the size starts at 0 by 0, so callers get usable values
        // before any pages are loaded.
        this.pages = new ArrayList<>();
        this.pageSplittingEnabled = false;
        this.printingEnabled = false;
        this.downloadsEnabled = false;
        this.sharingEnabled = false;
        this.sizePages = new Size(0, 0);
        this.hotspotsInitiallyVisible = true;
        // Color strings use the #AARRGGBB layout with alpha first. The background and frame colors
        // start with 4d, which is 77 of 255 alpha, roughly 30 percent opacity, while the three
        // icon colors are fully opaque.
        this.hotspotIconsPrimaryColor = Color.parseColor("#ffffffff");
        this.hotspotIconsBorderColor = Color.parseColor("#ff000000");
        this.hotspotIconsFillColor = Color.parseColor("#ff444444");
        this.hotspotBackgroundColor = Color.parseColor("#4dcccccc");
        this.hotspotFrameColor = Color.parseColor("#4d444444");
    }

    /**
     * Maps each installation stage to the int kept in the stored installationState field. The
     * numbers jump from 5 to 98 and 99, so code must compare with getValue() and not with
     * ordinal().
     */
    public enum InstallationState {
        NONE(0), DOWNLOADPENDING(1), DOWNLOADINPROGRESS(2), DOWNLOADED(3), INSTALLED(4), OPENED(5), EXPIRED(98), DELETED(99);

        private int value;

        InstallationState(int value) {
            this.value = value;
        }

        /**
         * Static package-level twin of getValue, used by the constructor to turn NONE into its
         * stored int.
         */
        static int toValue(InstallationState enumValue) {
            return enumValue.value;
        }

        public int getValue() {
            return this.value;
        }

    }

    /**
     * Returns true only when both version strings parse as base-10 ints and latestVersion is
     * strictly larger. For example, version "2" with latest "3" gives true, "3" with "3" gives
     * false, and "1.0" or null throws NumberFormatException, which the catch turns into false.
     */
    public boolean updateAvailable() {
        boolean result = false;

        try {
            int version = Integer.parseInt(getVersion());
            int latestVersion = Integer.parseInt(getLatestVersion());

            // An equal or lower latest version gives false, so a downgrade is never reported as an
            // update.
            result = (latestVersion > version) ? true : false;
        } catch (Exception e) {
            // non-numeric version: no update
        }

        return result;
    }

    /**
     * Builds display rows of localized label and value for the book's details screen, in a fixed
     * order: size, page count, edition, publisher, article number, ISBN. Only the size row always
     * appears; the others are skipped when their value is missing.
     */
    public ArrayList<Pair<String, String>> getMetadata(Context context) {
        Resources res = context.getResources();

        ArrayList<Pair<String, String>> values = new ArrayList<>();
        // The download size is always formatted and added first, even when it is 0.
        String size = FormatUtils.formatSizeTwoDecimals(this.getDownloadSize());
        values.add(new Pair<>(res.getString(R.string.lvb_library_catalog_size_label), size));

        // This resource string is used as a format pattern and filled with the page count below.
        String s = res.getString(R.string.lvb_library_catalog_number_of_pages);
        // A page count of 0 or less leaves out the row, so a book whose count was never set shows
        // no page line.
        if (realmGet$pageLength() > 0) {
            values.add(
                    new Pair<>(res.getString(R.string.lvb_library_catalog_number_of_pages_label),
                            String.format(s, realmGet$pageLength())));
        }
        // StringUtils.isNotEmpty is false for both null and "", so a blank edition, publisher,
        // article number or ISBN adds no row. For example, only an ISBN set and pageLength 0 gives
        // exactly two rows: size and ISBN.
        if (StringUtils.isNotEmpty(realmGet$edition())) {
            values.add(new Pair(
                    res.getString(R.string.lvb_library_catalog_edition), realmGet$edition()));
        }
        if (StringUtils.isNotEmpty(realmGet$publisher())) {
            values.add(new Pair(
                    res.getString(R.string.lvb_library_catalog_publisher), realmGet$publisher()));
        }
        if (StringUtils.isNotEmpty(realmGet$articlenumber())) {
            values.add(new Pair(
                    res.getString(R.string.lvb_library_catalog_order_number), realmGet$articlenumber()));
        }
        if (StringUtils.isNotEmpty(realmGet$isbn())) {
            values.add(new Pair(
                    res.getString(R.string.lvb_library_catalog_isbn), realmGet$isbn()));
        }

        return values;
    }

    /**
     * Decides access by the book's permission keys: with none, everyone is allowed; otherwise the
     * user needs at least one matching key whose value is the string "1".
     */
    public boolean permissionGrantedForUser(User user) {

        // An empty list grants access before the user is touched at all.
        if (realmGet$permissions().size() == 0) {
            // jeder darf
            return true;
        }

        // The first matching key with value "1" returns true. For permissions ["a","b"], a user
        // mapping b to "1" is granted; a user mapping only a to "0" falls through to false.
        for (String key : realmGet$permissions()) {
            if (user.getPermissions().containsKey(key)) {
                // The value must equal "1" exactly; any other value for the key, such as "0", does
                // not grant access.
                if (user.getPermissions().get(key).equals("1")) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Public accessors for stored fields delegate to the realmGet$/realmSet$ methods instead of
     * the fields. Any new stored field should follow the same pattern, or a managed instance would
     * read the plain, unsynced field.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getVersion() {
        return realmGet$version();
    }

    public void setVersion(String version) {
        realmSet$version(version);
    }

    public String getLatestVersion() {
        return realmGet$latestVersion();
    }

    public void setLatestVersion(String latestVersion) {
        realmSet$latestVersion(latestVersion);
    }

    public String getMinAppVersion() {
        return realmGet$minAppVersion();
    }

    public void setMinAppVersion(String minAppVersion) {
        realmSet$minAppVersion(minAppVersion);
    }

    public Date getValidFrom() {
        return realmGet$validFrom();
    }

    public void setValidFrom(Date validFrom) {
        realmSet$validFrom(validFrom);
    }

    public Date getValidTo() {
        return realmGet$validTo();
    }

    public void setValidTo(Date validTo) {
        realmSet$validTo(validTo);
    }

    public String getDownloadUrl() {
        return realmGet$downloadUrl();
    }

    public void setDownloadUrl(String downloadUrl) {
        realmSet$downloadUrl(downloadUrl);
    }

    public long getDownloadSize() {
        return realmGet$downloadSize();
    }

    public void setDownloadSize(long downloadSize) {
        realmSet$downloadSize(downloadSize);
    }

    public String getLink() {
        return realmGet$link();
    }

    public void setLink(String link) {
        realmSet$link(link);
    }

    public String getLinkExtract() {
        return realmGet$linkExtract();
    }

    public void setLinkExtract(String linkExtract) {
        realmSet$linkExtract(linkExtract);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String name) {
        realmSet$title(name);
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public void setSubtitle(String subtitle) {
        realmSet$subtitle(subtitle);
    }

    public String getIsbn() {
        return realmGet$isbn();
    }

    public void setIsbn(String isbn) {
        realmSet$isbn(isbn);
    }

    public String getArticlenumber() {
        return realmGet$articlenumber();
    }

    public void setArticlenumber(String articlenumber) {
        realmSet$articlenumber(articlenumber);
    }

    public String getShorttext() {
        return realmGet$shorttext();
    }

    public void setShorttext(String shorttext) {
        realmSet$shorttext(shorttext);
    }

    public String getLongtext() {
        return realmGet$longtext();
    }

    public void setLongtext(String longtext) {
        realmSet$longtext(longtext);
    }

    public int getPageLength() {
        return realmGet$pageLength();
    }

    public void setPageLength(int pageLength) {
        realmSet$pageLength(pageLength);
    }

    public RealmList<BookSection> getSections() {
        return realmGet$sections();
    }

    public void setSections(RealmList<BookSection> sections) {
        realmSet$sections(sections);
    }

    public RealmList<BookVolume> getVolumes() {
        return realmGet$volumes();
    }

    public void setVolumes(RealmList<BookVolume> volumes) {
        realmSet$volumes(volumes);
    }

    public long getPrice() {
        return realmGet$price();
    }

    public void setPrice(long price) {
        realmSet$price(price);
    }

    public RealmList<BookAuthor> getAuthors() {
        return realmGet$authors();
    }

    public void setAuthors(RealmList<BookAuthor> authors) {
        realmSet$authors(authors);
    }

    public String getPublisher() {
        return realmGet$publisher();
    }

    public void setPublisher(String publisher) {
        realmSet$publisher(publisher);
    }

    public String getEdition() {
        return realmGet$edition();
    }

    public void setEdition(String edition) {
        realmSet$edition(edition);
    }

    public RealmList<BookCategory> getCategories() {
        return realmGet$categories();
    }

    public void setCategories(RealmList<BookCategory> categories) {
        realmSet$categories(categories);
    }

    public String getCover() {
        return realmGet$cover();
    }

    public void setCover(String cover) {
        realmSet$cover(cover);
    }

    public String getCoverSmall() {
        return realmGet$coverSmall();
    }

    public void setCoverSmall(String coverSmall) {
        realmSet$coverSmall(coverSmall);
    }

    /**
     * Returns the raw int; compare it against InstallationState.getValue() rather than an ordinal.
     */
    public int getInstallationState() {
        return realmGet$installationState();
    }

    public void setInstallationState(int installationState) {
        realmSet$installationState(installationState);
    }

    public boolean isPaid() {
        return realmGet$paid();
    }

    public void setPaid(boolean paid) {
        realmSet$paid(paid);
    }

    public boolean isFavorit() {
        return realmGet$favorit();
    }

    public void setFavorit(boolean favorit) {
        realmSet$favorit(favorit);
    }

    public boolean isOnWishList() {
        return realmGet$onWishList();
    }

    public void setOnWishList(boolean onWishList) {
        realmSet$onWishList(onWishList);
    }

    public int getDownloadProgress() {
        return realmGet$downloadProgress();
    }

    public void setDownloadProgress(int downloadProgress) {
        realmSet$downloadProgress(downloadProgress);
    }

    public boolean isPublic() {
        return realmGet$isPublic();
    }

    public void setPublic(boolean isPublic) {
        realmSet$isPublic(isPublic);
    }

    /**
     * Returns the live list, so changes made through it change this book's permissions directly.
     */
    public RealmList<String> getPermissions() { return realmGet$permissions(); }

    public void setPermissions(RealmList<String> permissions) {
        realmSet$permissions(permissions);
    }

    public String getAllPermissions() {
        return realmGet$allPermissions();
    }

    public void setAllPermissions(String allPermissions) {
        realmSet$allPermissions(allPermissions);
    }

    public RealmList<String> getSubscriptions() {
        return realmGet$subscriptions();
    }

    public void setSubscriptions(RealmList<String> subscriptions) {
        realmSet$subscriptions(subscriptions);
    }

    /**
     * Joins the subscriptions into one comma-separated string, returning "" when the list is null
     * or empty. For example, ["x","y"] becomes ",x,y" in the loop and then "x,y" after the first
     * character is cut.
     */
    public String getSubscriptionIdentifiers() {
        String identifiers = "";
        if (realmGet$subscriptions() == null || this.realmGet$subscriptions().size() == 0) {
            return identifiers;
        }
        // Each entry is prefixed with a comma, so the result always starts with one extra comma,
        // which the final substring removes.
        for (String subscription : this.realmGet$subscriptions()) {
            identifiers = identifiers + "," + subscription;
        }

        // remove first comma
        return identifiers.substring(1);
    }

    public RealmList<String> getPreviewImages() {
        return realmGet$previewImages();
    }

    public void setPreviewImages(RealmList<String> previewImages) {
        realmSet$previewImages(previewImages);
    }

    public String getAllAuthors() {
        return realmGet$allAuthors();
    }

    public void setAllAuthors(String allAuthors) {
        realmSet$allAuthors(allAuthors);
    }

    public int getDownloadId() {
        return realmGet$downloadId();
    }

    public void setDownloadId(int downloadId) {
        realmSet$downloadId(downloadId);
    }

    public RealmList<Bookmark> getBookmarks() {
        return realmGet$bookmarks();
    }

    public void setBookmarks(RealmList<Bookmark> bookmarks) {
        realmSet$bookmarks(bookmarks);
    }

    public boolean isPurchaseRegistered() {
        return realmGet$purchaseRegistered();
    }

    public void setPurchaseRegistered(boolean purchaseRegistered) {
        realmSet$purchaseRegistered(purchaseRegistered);
    }

    public boolean isDeleted() {
        return realmGet$deleted();
    }

    public void setDeleted(boolean deleted) {
        realmSet$deleted(deleted);
    }

    public Date getDateAdded() {
        return realmGet$dateAdded();
    }

    public void setDateAdded(Date dateAdded) {
        realmSet$dateAdded(dateAdded);
    }

    public Date getLastOpened() {
        return realmGet$lastOpened();
    }

    public void setLastOpened(Date lastOpened) {
        realmSet$lastOpened(lastOpened);
    }

    public int getLastPositionPdf() {
        return realmGet$lastPositionPdf();
    }

    public void setLastPositionPdf(int lastPositionPdf) {
        realmSet$lastPositionPdf(lastPositionPdf);
    }

    public int getLastPositionAudio() {
        return realmGet$lastPositionAudio();
    }

    public void setLastPositionAudio(int lastPositionAudio) {
        realmSet$lastPositionAudio(lastPositionAudio);
    }

    public String getLastPositionEpub() {
        return realmGet$lastPositionEpub();
    }

    public void setLastPositionEpub(String lastPositionEpub) {
        realmSet$lastPositionEpub(lastPositionEpub);
    }

    public String getLastReaderMode() {
        return realmGet$lastReaderMode();
    }

    public void setLastReaderMode(String lastReaderMode) {
        realmSet$lastReaderMode(lastReaderMode);
    }

    public List<BookPage> getPages() {
        return pages;
    }

    /**
     * setPages may replace the constructor's empty list with any list, including null, and
     * getPages returns whatever was set.
     */
    public void setPages(List<BookPage> pages) {
        this.pages = pages;
    }

    public boolean isPageSplittingEnabled() {
        return pageSplittingEnabled;
    }

    public void setPageSplittingEnabled(boolean pageSplittingEnabled) {
        this.pageSplittingEnabled = pageSplittingEnabled;
    }

    public boolean isPrintingEnabled() {
        return printingEnabled;
    }

    public void setPrintingEnabled(boolean printingEnabled) {
        this.printingEnabled = printingEnabled;
    }

    public boolean isDownloadsEnabled() {
        return downloadsEnabled;
    }

    public void setDownloadsEnabled(boolean downloadsEnabled) {
        this.downloadsEnabled = downloadsEnabled;
    }

    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    /**
     * pageNumbersPrint gets no value in the constructor, so this returns null until
     * setPageNumbersPrint is called.
     */
    public String[] getPageNumbersPrint() {
        return pageNumbersPrint;
    }

    public void setPageNumbersPrint(String[] pageNumbersPrint) {
        this.pageNumbersPrint = pageNumbersPrint;
    }

    /**
     * Starts as 0 by 0 until real page dimensions are set.
     */
    public Size getSizePages() {
        return sizePages;
    }

    public void setSizePages(Size sizePages) {
        this.sizePages = sizePages;
    }

    /**
     * Hotspots default to visible; the hotspot colors below default to the ARGB values parsed in
     * the constructor.
     */
    public boolean isHotspotsInitiallyVisible() {
        return hotspotsInitiallyVisible;
    }

    public void setHotspotsInitiallyVisible(boolean hotspotsInitiallyVisible) {
        this.hotspotsInitiallyVisible = hotspotsInitiallyVisible;
    }

    public int getHotspotIconsPrimaryColor() {
        return hotspotIconsPrimaryColor;
    }

    public void setHotspotIconsPrimaryColor(int hotspotIconsPrimaryColor) {
        this.hotspotIconsPrimaryColor = hotspotIconsPrimaryColor;
    }

    public int getHotspotIconsBorderColor() {
        return hotspotIconsBorderColor;
    }

    public void setHotspotIconsBorderColor(int hotspotIconsBorderColor) {
        this.hotspotIconsBorderColor = hotspotIconsBorderColor;
    }

    public int getHotspotIconsFillColor() {
        return hotspotIconsFillColor;
    }

    public void setHotspotIconsFillColor(int hotspotIconsFillColor) {
        this.hotspotIconsFillColor = hotspotIconsFillColor;
    }

    public int getHotspotBackgroundColor() {
        return hotspotBackgroundColor;
    }

    public void setHotspotBackgroundColor(int hotspotBackgroundColor) {
        this.hotspotBackgroundColor = hotspotBackgroundColor;
    }

    public int getHotspotFrameColor() {
        return hotspotFrameColor;
    }

    public void setHotspotFrameColor(int hotspotFrameColor) {
        this.hotspotFrameColor = hotspotFrameColor;
    }

    /**
     * Plain-field implementations of the proxy interface getters. The public getters above call
     * these, so a proxy subclass that overrides them changes where every read comes from.
     */
    @Override
    public String realmGet$allAuthors() {
        return allAuthors;
    }

    @Override
    public String realmGet$allPermissions() {
        return allPermissions;
    }

    @Override
    public String realmGet$articlenumber() {
        return articlenumber;
    }

    @Override
    public RealmList<BookAuthor> realmGet$authors() {
        return authors;
    }

    @Override
    public RealmList<Bookmark> realmGet$bookmarks() {
        return bookmarks;
    }

    @Override
    public RealmList<BookCategory> realmGet$categories() {
        return categories;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$coverSmall() {
        return coverSmall;
    }

    @Override
    public Date realmGet$dateAdded() {
        return dateAdded;
    }

    @Override
    public boolean realmGet$deleted() {
        return deleted;
    }

    @Override
    public int realmGet$downloadId() {
        return downloadId;
    }

    @Override
    public int realmGet$downloadProgress() {
        return downloadProgress;
    }

    @Override
    public long realmGet$downloadSize() {
        return downloadSize;
    }

    @Override
    public String realmGet$downloadUrl() {
        return downloadUrl;
    }

    @Override
    public String realmGet$edition() {
        return edition;
    }

    @Override
    public boolean realmGet$favorit() {
        return favorit;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    /**
     * Returns the stored int form of InstallationState.
     */
    @Override
    public int realmGet$installationState() {
        return installationState;
    }

    @Override
    public boolean realmGet$isPublic() {
        return isPublic;
    }

    @Override
    public String realmGet$isbn() {
        return isbn;
    }

    @Override
    public Date realmGet$lastOpened() {
        return lastOpened;
    }

    @Override
    public int realmGet$lastPositionAudio() {
        return lastPositionAudio;
    }

    @Override
    public String realmGet$lastPositionEpub() {
        return lastPositionEpub;
    }

    @Override
    public int realmGet$lastPositionPdf() {
        return lastPositionPdf;
    }

    @Override
    public String realmGet$lastReaderMode() {
        return lastReaderMode;
    }

    @Override
    public String realmGet$latestVersion() {
        return latestVersion;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public String realmGet$linkExtract() {
        return linkExtract;
    }

    @Override
    public String realmGet$longtext() {
        return longtext;
    }

    @Override
    public String realmGet$minAppVersion() {
        return minAppVersion;
    }

    @Override
    public boolean realmGet$onWishList() {
        return onWishList;
    }

    @Override
    public int realmGet$pageLength() {
        return pageLength;
    }

    @Override
    public boolean realmGet$paid() {
        return paid;
    }

    /**
     * Returns the list permissionGrantedForUser iterates; it starts empty, not null.
     */
    @Override
    public RealmList<String> realmGet$permissions() {
        return permissions;
    }

    @Override
    public RealmList<String> realmGet$previewImages() {
        return previewImages;
    }

    @Override
    public long realmGet$price() {
        return price;
    }

    @Override
    public String realmGet$publisher() {
        return publisher;
    }

    @Override
    public boolean realmGet$purchaseRegistered() {
        return purchaseRegistered;
    }

    @Override
    public RealmList<BookSection> realmGet$sections() {
        return sections;
    }

    @Override
    public String realmGet$shorttext() {
        return shorttext;
    }

    @Override
    public RealmList<String> realmGet$subscriptions() {
        return subscriptions;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Date realmGet$validFrom() {
        return validFrom;
    }

    @Override
    public Date realmGet$validTo() {
        return validTo;
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    @Override
    public RealmList<BookVolume> realmGet$volumes() {
        return volumes;
    }

    /**
     * Plain-field implementations of the proxy interface setters, used by the constructor defaults
     * and by every public setter for stored fields.
     */
    @Override
    public void realmSet$allAuthors(String allAuthors) {
        this.allAuthors = allAuthors;
    }

    @Override
    public void realmSet$allPermissions(String allPermissions) {
        this.allPermissions = allPermissions;
    }

    @Override
    public void realmSet$articlenumber(String articlenumber) {
        this.articlenumber = articlenumber;
    }

    @Override
    public void realmSet$authors(RealmList<BookAuthor> authors) {
        this.authors = authors;
    }

    @Override
    public void realmSet$bookmarks(RealmList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public void realmSet$categories(RealmList<BookCategory> categories) {
        this.categories = categories;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$coverSmall(String coverSmall) {
        this.coverSmall = coverSmall;
    }

    @Override
    public void realmSet$dateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$downloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void realmSet$downloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Override
    public void realmSet$downloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    @Override
    public void realmSet$downloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void realmSet$edition(String edition) {
        this.edition = edition;
    }

    @Override
    public void realmSet$favorit(boolean favorit) {
        this.favorit = favorit;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    /**
     * Accepts any int; nothing here checks that it matches an InstallationState value.
     */
    @Override
    public void realmSet$installationState(int installationState) {
        this.installationState = installationState;
    }

    @Override
    public void realmSet$isPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public void realmSet$isbn(String isbn) {
        this.isbn = isbn;
    }

    @Override
    public void realmSet$lastOpened(Date lastOpened) {
        this.lastOpened = lastOpened;
    }

    @Override
    public void realmSet$lastPositionAudio(int lastPositionAudio) {
        this.lastPositionAudio = lastPositionAudio;
    }

    @Override
    public void realmSet$lastPositionEpub(String lastPositionEpub) {
        this.lastPositionEpub = lastPositionEpub;
    }

    @Override
    public void realmSet$lastPositionPdf(int lastPositionPdf) {
        this.lastPositionPdf = lastPositionPdf;
    }

    @Override
    public void realmSet$lastReaderMode(String lastReaderMode) {
        this.lastReaderMode = lastReaderMode;
    }

    @Override
    public void realmSet$latestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    @Override
    public void realmSet$link(String link) {
        this.link = link;
    }

    @Override
    public void realmSet$linkExtract(String linkExtract) {
        this.linkExtract = linkExtract;
    }

    @Override
    public void realmSet$longtext(String longtext) {
        this.longtext = longtext;
    }

    @Override
    public void realmSet$minAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    @Override
    public void realmSet$onWishList(boolean onWishList) {
        this.onWishList = onWishList;
    }

    @Override
    public void realmSet$pageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    @Override
    public void realmSet$paid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Assigns the given list as is, so a null argument would replace the empty default list.
     */
    @Override
    public void realmSet$permissions(RealmList<String> permissions) {
        this.permissions = permissions;
    }

    @Override
    public void realmSet$previewImages(RealmList<String> previewImages) {
        this.previewImages = previewImages;
    }

    @Override
    public void realmSet$price(long price) {
        this.price = price;
    }

    @Override
    public void realmSet$publisher(String publisher) {
        this.publisher = publisher;
    }

    @Override
    public void realmSet$purchaseRegistered(boolean purchaseRegistered) {
        this.purchaseRegistered = purchaseRegistered;
    }

    @Override
    public void realmSet$sections(RealmList<BookSection> sections) {
        this.sections = sections;
    }

    @Override
    public void realmSet$shorttext(String shorttext) {
        this.shorttext = shorttext;
    }

    @Override
    public void realmSet$subscriptions(RealmList<String> subscriptions) {
        this.subscriptions = subscriptions;
    }

    @Override
    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$validFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    @Override
    public void realmSet$validTo(Date validTo) {
        this.validTo = validTo;
    }

    @Override
    public void realmSet$version(String version) {
        this.version = version;
    }

    /**
     * Last of the setter pairs; volumes, like the other lists, starts empty in the constructor.
     */
    @Override
    public void realmSet$volumes(RealmList<BookVolume> volumes) {
        this.volumes = volumes;
    }

}
