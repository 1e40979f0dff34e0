/*
 * Keeps the local Realm book library in step with a remote channel index and with store purchase
 * events, and tells observers when the library changes. loadChannelIndex asks needsUpdate whether
 * the 30-minute interval since lastUpdate has passed, then starts ChannelIndexTask. That task
 * fills in the URL template and parses the index in the background, then on completion stamps
 * lastUpdate, restores store transactions and notifies observers. EventBus purchase events mark
 * matching books paid and queue never-installed ones for download. A language change wipes books,
 * their files and bookmarks and forces a reload. Every method that opens the default Realm closes
 * it before returning.
 */
package de.seltatec.android.library;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.AppComponent;
import de.seltatec.android.core.configuration.ApplicationConfiguration;
import de.seltatec.android.core.events.ApplicationLanguageChangedEvent;
import de.seltatec.android.core.events.StorePurchasesUpdatedEvent;
import de.seltatec.android.core.events.StoreTransactionEvent;
import de.seltatec.android.core.utils.io.FileUtils;
import de.seltatec.android.core.xml.ChannelIndexParser;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.Bookmark;
import de.seltatec.android.model.User;
import de.seltatec.android.model.book.Seltatec;
import de.seltatec.android.news.datasource.NewsChannelDataSource;
import de.seltatec.android.store.StoreProvider;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.samskivert.mustache.Mustache;

public class LibraryProvider extends AppComponent implements NewsChannelDataSource
{
    public enum Sorting {
        SORTING_DATE,
        SORTING_ALPHABETICAL
    }


    // cache timeout in minutes
    protected int refreshIntervalMinutes = 30;

    private Map<String, Seltatec> livebooks = new HashMap<>();

    /**
     * Null means no index has loaded yet, which makes needsUpdate return true.
     */
    private Date lastUpdate = null;

    /**
     * Set by configure and refresh and read back through isForceRefresh; needsUpdate takes its own
     * flag instead of reading this one.
     */
    private boolean forceRefresh = false;

    private boolean loading = false;


    // CONSTRUCTOR
    public LibraryProvider(Sorting sorting) {
        // Registration makes EventBus deliver StoreTransactionEvent, StorePurchasesUpdatedEvent
        // and ApplicationLanguageChangedEvent to the matching onEvent overloads below.
        EventBus.getDefault().register(this);
    }

    private void notifyLibraryChanged(){
        this.setChanged();
        this.notifyObservers();
    }

    // resets all downloaded books to download-pending and deletes their files
    private void resetDownloadedBooks(Realm realm) {
        // Selects every book whose numeric installationState is at or above DOWNLOADED's value, so
        // any later state also counts; the setters need the surrounding write transaction the
        // caller opens.
        for (Book downloadedBook : realm
                                            .where(Book.class)
                                            .greaterThanOrEqualTo("installationState", Book.InstallationState.DOWNLOADED
                                            .getValue()).findAll()) {
            downloadedBook.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
            downloadedBook.setDownloadProgress(0);
            // Each book may have both an archive at booksPath/<id>.zip and an unpacked folder at
            // booksPath/<id>; each is deleted only if present.
            String zip = application.booksPath + File.separator + downloadedBook.getId() + ".zip";
            if(new File(zip).exists()) {
                FileUtils.deleteRecursively(new File(zip));
            }
            String bookFolder = application.booksPath + File.separator + downloadedBook.getId();
            if(new File(bookFolder).exists()) {
                FileUtils.deleteRecursively(new File(bookFolder));
            }
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setLastUpdate(Date lastUpdate){
        this.lastUpdate = lastUpdate;
    }

    // loads the channel index if an update is due
    public void loadChannelIndex(boolean forceUpdate) {
        // check if we have to update
        if (this.needsUpdate(forceUpdate)) {
            String url = "";
            try {
                User user = null;
                // Without a login provider the user stays null and the template's user fields
                // render as empty strings.
                if (application.loginProvider != null) {
                    user = application.loginProvider.getUser();
                }
                // A missing "Url" key throws JSONException, which is logged here and means no task
                // is started.
                url = application.currentLanguage.getString("Url");
                new ChannelIndexTask(url, user).execute();
            } catch (JSONException e) {
                Log.e("SELTATEC", "could not parse channelindex: " + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void synchronize() {
        ArrayList<String> bookIds = new ArrayList<String>();
    }

    @Override
    public NewsChannelDataSource configure(String configuration, String localConfiguration, ApplicationConfiguration appConfiguration) {
        // Returns this provider itself as the data source.
        this.setForceRefresh(true);
        return this;
    }

    public void onEvent(final StoreTransactionEvent te) {

        // The transaction id is used as the book id for the lookup.
        if (te.getEventType() == StoreTransactionEvent.StoreEventType.PURCHASE_SUBSCRIPTION_SUCCESS ||
            te.getEventType() == StoreTransactionEvent.StoreEventType.PURCHASE_SINGLE_ISSUE_SUCCESS) {

            Log.d("SELTATEC", "------> successfully purchased: " + te.getTransactionId() + ", setting paid flag");

            Realm realm = Realm.getDefaultInstance();

            final Book book = realm.where(Book.class).equalTo("id", te.getTransactionId()).findFirst();

            if (book != null) {

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        book.setPaid(true);
                        // Only books never installed move to DOWNLOADPENDING; pending or
                        // downloaded books keep their state.
                        if (book.getInstallationState() == Book.InstallationState.NONE.getValue()) {
                            book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
                        }
                    }
                });
            } else {
                Log.d("SELTATEC", "------> could not set paid flag for: " + te.getTransactionId() + ", not found");
            }

            realm.close();

        }
        else if (te.getEventType() == StoreTransactionEvent.StoreEventType.PURCHASE_SUBSCRIPTION_ERROR ||
                te.getEventType() == StoreTransactionEvent.StoreEventType.PURCHASE_NATIVE_SUBSCRIPTION_ERROR) {
            // The product id is the toast's text for subscription errors.
            application.showToast(te.getProductId(), Toast.LENGTH_LONG);
        }
        else if (te.getEventType() == StoreTransactionEvent.StoreEventType.PURCHASE_SINGLE_ISSUE_ERROR) {
            application.showToast("Der Kauf konnte nicht abgeschlossen werden.", Toast.LENGTH_LONG);
        }


        // Observers are notified for every transaction event, including event types not handled
        // above.
        this.setChanged();
        this.notifyObservers();

    }


    private class ChannelIndexTask extends AsyncTask<Void, Void, Void> {

        private String url;
        private User user;

        public ChannelIndexTask(String aUrl, User aUser) {
            url = aUrl;
            user = aUser;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... v) {
            // defaultValue("") renders any missing key as empty; {{timestamp}} becomes the current
            // epoch milliseconds, so each request URL differs.
            String channelIndexUrl = Mustache.compiler().defaultValue("").compile(url).execute(new HashMap() {
                {
                    put("timestamp", new Date().getTime());
                    put("user", user);
                }
            });

            // Every exception is caught, so onPostExecute still runs and lastUpdate is set even
            // when parsing fails. The next unforced load then waits the full interval.
            try {
                ChannelIndexParser cip = new ChannelIndexParser(application, application.authenticator);
                cip.parseChannelIndex(channelIndexUrl);
            } catch (Exception e) {
                Log.e("SELTATEC", "could not parse channelindex: " + Log.getStackTraceString(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread after doInBackground, so observers are notified from there.
            setLastUpdate(new Date());
            final StoreProvider sp = application.storeProvider;
            if (sp != null) {
                try {
                    // Restoring transactions can raise StorePurchasesUpdatedEvent, which marks
                    // newly parsed books as paid.
                    sp.restoreTransactions();
                } catch (Exception e) {
                    Log.e("SELTATEC", "could not restore transactions: " + Log.getStackTraceString(e));
                }
            }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Only sets the flag and notifies observers; it does not start a load itself.
     */
    public void refresh() {
        setForceRefresh(true);
        notifyLibraryChanged();
    }

    // set while news or the library are being (re)loaded
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isForceRefresh() {
        return this.forceRefresh;
    }

    /**
     * With the 30-minute interval the threshold is 30*60*1000 = 1,800,000 ms. An update 29 minutes
     * ago gives a diff of 1,740,000, so no update; at 30 minutes or more the result is true.
     */
    public boolean needsUpdate(boolean forceUpdate) {
        if (forceUpdate) {
            return true;
        } else if (this.lastUpdate == null) {
            return true;
        } else if (lastUpdate != null) {
            long diff = new Date().getTime() - lastUpdate.getTime();
            if (diff >= refreshIntervalMinutes * 60 * 1000) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * An unknown id changes nothing and shows no toast. A found book goes back to DOWNLOADPENDING,
     * and its title fills the failure message.
     */
    public void markDownloadFailed(String bookId) {
        Realm realm = Realm.getDefaultInstance();
        final Book book = realm.where(Book.class).equalTo("id", bookId).findFirst();
        if (book != null){
            realm.executeTransaction(new Realm.Transaction() {
                         @Override
                         public void execute(Realm realm) {
                             book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
                         }
                     });
            application.showToast(String.format(application.getResources().getString(R.string.lvb_library_download_failed), book.getTitle()), Toast.LENGTH_LONG);
        }
        realm.close();
    }

    /**
     * Only shows the finished toast with the book's title; the installation state is not changed
     * here.
     */
    public void markDownloadFinished(String bookId) {
        Realm realm = Realm.getDefaultInstance();
        Book book = realm.where(Book.class).equalTo("id", bookId).findFirst();
        if (book != null) {
            application.showToast(String.format(application.getResources().getString(R.string.lvb_library_download_finished), book.getTitle()), Toast.LENGTH_LONG);
        }
        realm.close();
    }

    public void onEvent(final StorePurchasesUpdatedEvent event) {

        // Each product id gets its own Realm instance and transaction. Ids without a matching book
        // are skipped silently.
        for (String purchased: event.getPurchasedProductIds()) {
            Realm realm = Realm.getDefaultInstance();
            final Book book = realm.where(Book.class).equalTo("id", purchased).findFirst();
            if (book != null){
                realm.executeTransaction(new Realm.Transaction() {
                             @Override
                             public void execute(Realm realm) {
                                 book.setPaid(true);
                                 // Same rule as a single purchase: only books never installed are
                                 // queued for download.
                                 if (book.getInstallationState() == Book.InstallationState.NONE.getValue()) {
                                     book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
                                 }
                             }
                         });
            }
            realm.close();

        }

        // Observers are notified once after the whole list, not per book.
        setChanged();
        notifyObservers();

    }

    public void onEvent(ApplicationLanguageChangedEvent asce) {
        if (asce.isEnabled()) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Files are cleared before the Book records are deleted, because the file
                    // paths come from those records. Category cleanup runs only after the books
                    // are gone.
                    resetDownloadedBooks(realm);
                    realm.delete(Book.class);
                    ChannelIndexParser.removeUnusedCategories(realm);
                    realm.delete(Bookmark.class);
                }
            });
            realm.close();
        }
        // The forced reload runs whether or not the event is enabled.
        this.loadChannelIndex(true);
    }

}
