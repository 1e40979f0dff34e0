/*
 * Shows one book's detail screen and drives its download, update, reading and removal. The book is
 * loaded from Realm by the id in the launch intent. onCreate fills the views from the book, sizes
 * the cover once Glide delivers the bitmap, and registers a Realm change listener so each change
 * to the book reruns refreshProgress, which relabels the download button and shows or hides the
 * circular progress. Taps on the button go through handleInstallationAction, which picks by
 * installation state between the access, purchase and download chain and opening the reader.
 * Reader options from the intent are kept in fields and spent on the first reader launch.
 */
package de.seltatec.android.view.books;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.core.utils.TextUtils;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.core.utils.format.FormatUtils;
import de.seltatec.android.core.utils.io.FileUtils;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.BasicActivity;
import de.seltatec.android.view.common.AlertDialogFragment;
import de.seltatec.android.view.common.ContentSizedGridView;
import de.seltatec.android.view.common.DefaultDialogFragment;
import de.seltatec.android.view.common.recyclerview.ItemRightOffsetDecoration;
import de.seltatec.android.view.reader.ReaderContainerActivity;
import de.seltatec.android.view.shop.ShopDownloadDialogFragment;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BookDetailActivity extends BasicActivity implements BookPreviewAdapter.ClickListener {
    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView publicationDateView;
    private TextView downloadButton;
    private View descriptionSeparator;
    private TextView descriptionLabel;
    private TextView descriptionView;
    private TextView infoLabel;
    private View previewSeparator;
    private TextView previewLabel;

    private ContentSizedGridView infoGrid;
    private RecyclerView previewList;

    private View progressContainer;
    private CircleProgressView progressView;

    private Book book;
    private String bookId;

    private Handler handler;

    private RealmChangeListener changeListener;
    /**
     * Set from the "openReader" intent extra. While true, onResume acts as if the download button
     * were tapped for a downloaded book. openReader then adds the preferred mode and initial
     * target to the reader intent and resets this flag, so later reader launches carry neither
     * extra.
     */
    private boolean openReaderOnResume = false;
    private ReaderContainerActivity.ReaderMode preferredReaderMode = null;
    private String initialTarget = null;
    /**
     * Becomes true once a download in progress has been shown. Reaching a finished state then
     * shows 100 % briefly before hiding, instead of hiding at once.
     */
    private boolean progressShowing = false;

    protected ProgressDialog progressDialog;

    /**
     * Formats the publication date as two-digit day, full month name in the default locale, and
     * four-digit year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy");

    /**
     * Dispatches on the installation state. NONE, DOWNLOADPENDING and DELETED go through the
     * access check to a download. DOWNLOADED, INSTALLED and OPENED open the reader, or first offer
     * an update when one is available. EXPIRED and DOWNLOADINPROGRESS do nothing, so repeated taps
     * during a download start nothing new.
     */
    private void handleInstallationAction() {
        if (book.getInstallationState() == Book.InstallationState.NONE.getValue() ||
            book.getInstallationState() == Book.InstallationState.DOWNLOADPENDING.getValue() ||
            book.getInstallationState() == Book.InstallationState.DELETED.getValue()) {

            checkAccessAndDownload();
        } else if (book.getInstallationState() == Book.InstallationState.DOWNLOADED.getValue() ||
                book.getInstallationState() == Book.InstallationState.INSTALLED.getValue() ||
                book.getInstallationState() == Book.InstallationState.OPENED.getValue()) {

            if (!book.updateAvailable()) {
                openReader();
            } else {
                //ask
                showDialog(getResources().getString(R.string.lvb_library_update_title),
                        getResources().getString(R.string.lvb_library_update_body),
                        getResources().getString(R.string.lvb_library_update_button_cancel),
                        getResources().getString(R.string.lvb_library_update_button_ok),
                        false,
                        new DefaultDialogFragment.DialogListener() {
                    @Override
                    public void onResult(int result) {
                        // Accepting marks the book DOWNLOADPENDING inside a Realm transaction,
                        // because managed Realm objects may only be written in one. It then
                        // deletes the book's folder under booksPath and downloads again. Any other
                        // result opens the copy already on the device.
                        if (result == AlertDialog.BUTTON_POSITIVE) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
                                }
                            });

                            //remove old files - start fresh
                            String bookPath = app.booksPath + File.separator + book.getId();
                            File f = new File(bookPath);
                            FileUtils.deleteRecursively(f);

                            // Start download
                            startDownload();
                        } else {
                            openReader();
                        }
                    }
                });
            }
        } else if (book.getInstallationState() == Book.InstallationState.EXPIRED.getValue()) {
            //ignore
        } else if (book.getInstallationState() == Book.InstallationState.DOWNLOADINPROGRESS.getValue()) {
        }
    }

    /**
     * Checks run in order: network first, then login for non-public books, then the store's online
     * access check, and otherwise the shop dialog. After a successful login it re-enters
     * checkAccessAndDownload rather than continuing here, so the permission check runs again with
     * the new user.
     */
    private void checkPurchaseAndDownload() {
        if (!WebUtils.isNetworkAvailable(this)) {
            app.showNoInternetDialog(this);
        } else if (!book.isPublic() && app.loginProvider.getUser() == null) {
            app.loginProvider.showLoginDialog(getSupportFragmentManager(), new Runnable() {
                @Override
                public void run() {
                    checkAccessAndDownload();
                }
            });
        } else if (app.loginProvider != null && app.loginProvider.getUser() != null &&
                app.storeProvider != null && app.storeProvider.hasOnlineAccess(book)) {
            //show progress
            progressDialog.setMessage("Onlinezugriff läuft...");
            // The non-cancelable, indeterminate dialog holds the screen until checkAccess calls
            // back; the callback dismisses it.
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            app.storeProvider.checkAccess(app.loginProvider.getUser(), book.getId(), book.getSubscriptionIdentifiers(), this, new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    // isPaid is read only after checkAccess has finished, so the state that check
                    // leaves on the book decides between downloading and the shop.
                    if(book.isPaid()) {
                        startDownload();
                    } else {
                        showShopDialog();
                    }
                }
            });
        } else {
            showShopDialog();
        }
    }

    /**
     * Returns the book to a downloadable state. Progress goes to 0 and the state to
     * DOWNLOADPENDING, and both the folder booksPath/<id> and the archive booksPath/<id>.zip are
     * deleted. With a null book nothing happens.
     */
    private void removeBook() {
        if (book != null) {
            // The Realm write fires changeListener, so refreshProgress relabels the button to
            // download and updateDownloadButton rebuilds the menu without the delete entry.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Reset download state
                    book.setDownloadProgress(0);
                    book.setInstallationState(Book.InstallationState.DOWNLOADPENDING.getValue());
                }
            });

            //remove files
            String bookPath = app.booksPath + File.separator + book.getId();
            File f = new File(bookPath);
            FileUtils.deleteRecursively(f);
            FileUtils.deleteRecursively(new File(bookPath + ".zip"));

            app.showToast("Die Publikation wurde vom Gerät entfernt", Toast.LENGTH_LONG);
        }
    }

    private void hideProgressViews() {
        progressContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Three cases. A download in progress shows the views and animates to the stored progress, for
     * example 40. A state at or above DOWNLOADED right after a shown download sets 100 and hides
     * the views 1000 ms later. Anything else hides them at once, for example when the screen opens
     * on a book that finished downloading earlier.
     */
    private void refreshProgress() {
        if (book == null)
            return;

        updateDownloadButton();

        if (book.getInstallationState() == Book.InstallationState.DOWNLOADINPROGRESS.getValue()) {
            progressShowing = true;
            showProgressViews();
            animateProgress();
        } else if (book.getInstallationState() >= Book.InstallationState.DOWNLOADED.getValue() && progressShowing) {
            //show 100 % first
            progressView.setValue(100);

            // Runs on the handler created in onCreate, so the hiding happens on the thread that
            // created the activity's views.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressViews();
                    progressShowing = false;
                }
            }, 1000);
        } else {
            hideProgressViews();
        }
    }

    /**
     * Wraps AlertDialogFragment with id 0 and no tag. The destructive flag is passed straight
     * through, and the listener receives the pressed button constant.
     */
    private void showDialog(String title, String message, String cancelLabel, String okLabel, boolean destructive, DefaultDialogFragment.DialogListener listener) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
        dialog.setDialogListener(listener);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancelLabel);
        dialog.setOkText(okLabel);
        dialog.setDestructive(destructive);

        dialog.show(getSupportFragmentManager(), null);
    }

    private void confirmDelete() {
        String title = getResources().getString(R.string.lvb_library_delete_title);
        // The delete prompt is filled with the book title and its download size formatted with two
        // decimals.
        String message = String.format(
                getResources().getString(R.string.lvb_library_delete),
                book.getTitle(),
                FormatUtils.formatSizeTwoDecimals(book.getDownloadSize())
        );
        String cancelLabel = getResources().getString(R.string.cancel);
        String okLabel = getResources().getString(R.string.ok);
        showDialog(title, message, cancelLabel, okLabel, true, new DefaultDialogFragment.DialogListener() {
            @Override
            public void onResult(int result) {
                // Only the positive button removes the book; cancelling or dismissing leaves files
                // and state unchanged.
                if (result == AlertDialog.BUTTON_POSITIVE) {
                    removeBook();
                }
            }
        });
    }

    /**
     * Read-only adapter of label/value pairs for the info grid. Every row reports disabled, so
     * grid cells don't react to taps or show selection, and the row position doubles as the item
     * id.
     */
    private class MetadataAdapter extends BaseAdapter {
        private final Context context;
        private ArrayList<Pair<String, String>> items;

        public MetadataAdapter(Context context, ArrayList<Pair<String, String>> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final Pair<String, String> item = (Pair<String, String>) getItem(i);

            View v;
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                v = vi.inflate(R.layout.book_metadata_list_item, null);
            } else {
                v = convertView;
            }

            TextView labelView = v.findViewById(R.id.textview_book_metadata_label);
            TextView valueView = v.findViewById(R.id.textview_book_metadata_value);

            String label = item.first;
            String value = item.second;
            // Layouts for every device size except the one whose device_size resource is "XLARGE"
            // get a colon after the label, so a label "Format" is shown as "Format:".
            if (!getResources().getString(R.string.device_size).equals("XLARGE")) {
                label += ":";
            }
            labelView.setText(label);
            valueView.setText(value);

            return v;
        }
    }

    /**
     * Hands the book id and its subscription identifiers to the shop dialog through its public
     * fields before showing it under the tag "dialogShopDownload".
     */
    private void showShopDialog() {
        ShopDownloadDialogFragment dialog = ShopDownloadDialogFragment.newInstance(0);
        dialog.bookId = bookId;
        dialog.downloadKey = book.getSubscriptionIdentifiers();
        dialog.show(getSupportFragmentManager(), "dialogShopDownload");
    }

    private void showProgressViews() {
        progressContainer.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * BOOK_ID is always sent. The preferred mode and initial target are added only while
     * openReaderOnResume is set, and that flag is cleared here so they apply just once.
     */
    private void openReader() {
        Intent i = new Intent(this, ReaderContainerActivity.class);
        i.putExtra("BOOK_ID", bookId);

        if (openReaderOnResume) {
            openReaderOnResume = false;

            if (preferredReaderMode != null) {
                i.putExtra("preferredReaderMode", preferredReaderMode.toString());
            }

            if (initialTarget != null) {
                i.putExtra("initialTarget", initialTarget);
            }
        }

        startActivity(i);
    }

    /**
     * Uses the stored download progress as is, on the same scale as the 100 that refreshProgress
     * sets when finished.
     */
    private void animateProgress() {
        progressView.setValueAnimated(book.getDownloadProgress());
    }

    /**
     * Maps installation state to one of three button labels. It then invalidates the options menu
     * so onCreateOptionsMenu reruns and shows the delete entry only for downloaded states.
     */
    private void updateDownloadButton() {
        String label = "";
        if (book.getInstallationState() == Book.InstallationState.DOWNLOADED.getValue() ||
                book.getInstallationState() == Book.InstallationState.INSTALLED.getValue() ||
                book.getInstallationState() == Book.InstallationState.OPENED.getValue()) {

            label = getResources().getString(R.string.lvb_library_button_catalog_read);
        } else if (book.getInstallationState() == Book.InstallationState.DOWNLOADINPROGRESS.getValue()) {
            label = getResources().getString(R.string.lvb_library_button_catalog_downloading);
        } else {
            label = getResources().getString(R.string.lvb_library_button_catalog_download);
        }
        downloadButton.setText(label);
        invalidateOptionsMenu();
    }

    /**
     * Login is checked before network here, the reverse of checkPurchaseAndDownload. The user
     * passed to the download provider may be null for a public book.
     */
    public void startDownload() {
        if (!book.isPublic() && app.loginProvider.getUser() == null) {
            app.loginProvider.showLoginDialog(getSupportFragmentManager(), new Runnable() {
                @Override
                public void run() {
                    checkAccessAndDownload();
                }
            });
        } else if (!WebUtils.isNetworkAvailable(this)) {
            app.showNoInternetDialog(BookDetailActivity.this);
        } else {
            // Start download
            app.downloadProvider.startDownload(bookId, app.loginProvider != null ? app.loginProvider.getUser() : null, this);
        }
    }

    /**
     * Four cases in order. A logged-in user without permission for a non-public book gets an
     * alert. A non-public book with no user goes to the purchase path, which asks for login. A
     * free book (price 0) or a paid one downloads directly. Everything else goes to the purchase
     * path. Example: a public book priced 0 falls through to startDownload.
     */
    public void checkAccessAndDownload() {
        if (!book.isPublic() && app.loginProvider != null && app.loginProvider.getUser() != null && !book.permissionGrantedForUser(app.loginProvider.getUser())) {
            app.showAlertDialog(this, "Sie haben nicht die erforderlichen Rechte, um auf dieses Objekt zuzugreifen!");
        } else if (!book.isPublic() && (app.loginProvider == null || app.loginProvider.getUser() == null)) {
            checkPurchaseAndDownload();
        } else if (book.getPrice() == 0L || book.isPaid()) {
            startDownload();
        } else {
            checkPurchaseAndDownload();
        }
    }

    /**
     * Opens the preview gallery at the tapped thumbnail by passing its list position as the
     * initial image index.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent i = new Intent(this, BookPreviewActivity.class);
        i.putExtra("bookId", bookId);
        i.putExtra("initialImageIndex", position);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.book_detail);

        Intent i = getIntent();
        bookId = i.getStringExtra("bookId");
        openReaderOnResume = i.getBooleanExtra("openReader", false);
        // valueOf needs the extra to match a ReaderMode constant name exactly; an absent extra
        // leaves the mode null.
        preferredReaderMode = i.getStringExtra("preferredReaderMode") != null ? ReaderContainerActivity.ReaderMode.valueOf(i.getStringExtra("preferredReaderMode")) : null;
        initialTarget = i.getStringExtra("initialTarget");
        // Everything below in onCreate reads this managed Book directly.
        book = realm.where(Book.class).equalTo("id", bookId).findFirst();

        handler = new Handler();

        Toolbar toolbar = findViewById(R.id.toolbar);
        UIUtils.applyInsetMargins(toolbar, true, false);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        ScrollView scrollView = findViewById(R.id.scrollview);
        // Applies the left, bottom and right system bar insets as margins of the scroll view; the
        // top inset is handled on the toolbar. Returning CONSUMED keeps the insets from being
        // applied again to the scroll view's children.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, insets) -> {
            Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = inset.left;
            mlp.bottomMargin = inset.bottom;
            mlp.rightMargin = inset.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });

        coverView = findViewById(R.id.imageview_book_detail_cover);
        titleView = findViewById(R.id.textview_book_detail_title);
        subtitleView = findViewById(R.id.textview_book_detail_subtitle);
        publicationDateView = findViewById(R.id.textview_book_detail_publication_date);
        downloadButton = findViewById(R.id.textview_book_detail_download);

        descriptionSeparator = findViewById(R.id.view_book_detail_description_separator);
        descriptionLabel = findViewById(R.id.textview_book_detail_description_label);
        descriptionView = findViewById(R.id.textview_book_detail_description);

        infoLabel = findViewById(R.id.textview_book_detail_info_label);

        previewSeparator = findViewById(R.id.view_book_detail_preview_separator);
        previewLabel = findViewById(R.id.textview_book_detail_preview_label);
        previewList = findViewById(R.id.recyclerview_book_detail_preview);

        titleView.setText(book.getTitle());
        if (StringUtils.isNotBlank(book.getSubtitle())) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(book.getSubtitle());
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // Uses the shared dateFormat, so the date is shown in the default locale's month name.
        publicationDateView.setText(dateFormat.format(book.getValidFrom()));

        descriptionLabel.setText(getResources().getString(R.string.lvb_common_description));
        infoLabel.setText(getResources().getString(R.string.lvb_common_info));
        previewLabel.setText(getResources().getString(R.string.lvb_common_preview));

        GlideApp.with(this)
                .asBitmap()
                .load(book.getCover())
                .dontAnimate()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object o, @Nullable Target<Bitmap> target, boolean b) {
                        // Returning false leaves failure handling to Glide's normal path.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, @Nullable Object o, @Nullable Target<Bitmap> target, @Nullable DataSource dataSource, boolean b) {
                        // Fit the cover to the view width, at most 1.5 times as high as wide, keeping the aspect ratio
                        int coverViewWidth = coverView.getWidth();
                        // Fits the cover to the view width, at most 1.5 times as high as wide,
                        // keeping the aspect ratio. Example with a 300 px wide view and a 400x800
                        // bitmap: the 1.5 limit gives 450 and the aspect height gives 800*300/400
                        // = 600. The height becomes 450 and the width 400*450/800 = 225. A 600x400
                        // bitmap gives 450 and 200, so the size becomes 300x200.
                        int constraint1Height = (int) Math.round(1.5 * coverViewWidth);
                        int constraint2Height = (int) Math.ceil(bitmap.getHeight() * coverViewWidth / bitmap.getWidth());
                        int constraintHeight = Math.min(constraint1Height, constraint2Height);
                        int constraintWidth = bitmap.getWidth() * constraintHeight / bitmap.getHeight();

                        ViewGroup.LayoutParams params = coverView.getLayoutParams();
                        params.width = constraintWidth;
                        params.height = constraintHeight;
                        coverView.requestLayout();
                        // Returning false lets Glide still place the bitmap into coverView after
                        // the layout params change.
                        return false;
                    }
                })
                .into(coverView);

        progressContainer = findViewById(R.id.view_progreess_book_detail);
        progressView = findViewById(R.id.circleview_book_detail);
        progressView.setFillCircleColor(Color.WHITE);

        // Created once here and reused by checkPurchaseAndDownload for the online access check.
        progressDialog = new ProgressDialog(this);

        // A blank long text hides the description label, text and separator together, so no empty
        // section is left.
        if (StringUtils.isBlank(book.getLongtext())) {
            descriptionLabel.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            descriptionSeparator.setVisibility(View.GONE);
        } else {
            // Formats the long text as a bullet list, with the bullets in the light primary text
            // color.
            SpannableStringBuilder descriptionText = TextUtils.createBulletList(
                    book.getLongtext(),
                    getColor(R.color.colorTextPrimaryLight)
            );
            descriptionView.setText(descriptionText);
        }

        infoGrid = findViewById(R.id.gridview_book_detail_info);
        MetadataAdapter adapter = new MetadataAdapter(BookDetailActivity.this, book.getMetadata(this));
        infoGrid.setAdapter(adapter);
        // Tighter row spacing on layouts other than the "XLARGE" one, matching the colon-suffixed
        // labels from MetadataAdapter.
        if (!getResources().getString(R.string.device_size).equals("XLARGE")) {
            infoGrid.setVerticalSpacing(2);
        }

        // With no preview images the whole preview section is hidden and no adapter is attached.
        if (book.getPreviewImages().isEmpty()) {
            previewLabel.setVisibility(View.GONE);
            previewList.setVisibility(View.GONE);
            previewSeparator.setVisibility(View.GONE);
        } else {
            previewList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ItemRightOffsetDecoration decoration = new ItemRightOffsetDecoration(this, R.dimen.default_margin_content);
            previewList.addItemDecoration(decoration);

            // The adapter gets a copy of the image list as an array; positions in it are the
            // indexes later passed to onItemClick.
            BookPreviewAdapter previewAdapter = new BookPreviewAdapter(book.getPreviewImages().toArray(new String[book.getPreviewImages().size()]));
            previewAdapter.setClickListener(BookDetailActivity.this);
            previewList.setAdapter(previewAdapter);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleInstallationAction();
            }
        });

        // Sets the initial label; later labels come from refreshProgress through changeListener.
        updateDownloadButton();

        changeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object obj) {
                refreshProgress();
            }
        };
        // Removed again in onDestroy, so the listener does not update views after the activity is
        // gone.
        book.addChangeListener(changeListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is inflated only for states at or above DOWNLOADED. Returning true still
        // shows an empty menu bar otherwise.
        if (book != null && book.getInstallationState() >= Book.InstallationState.DOWNLOADED.getValue()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_book_detail, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both checks guard against onDestroy running after an onCreate that did not get as far as
        // registering the listener.
        if (book != null && changeListener != null) {
            book.removeChangeListener(changeListener);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_item_book_detail_delete) {
            confirmDelete();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records the screen view on every resume, including returns from the reader or the
        // preview gallery.
        app.statisticsProvider.trackScreen("Ausgabendetailseite", null);

        if (openReaderOnResume) {
            // Clears the intent extras so a later read of this intent does not trigger the
            // automatic reader launch again. The field itself stays set until openReader consumes
            // it.
            getIntent().putExtra("openReader", false);
            getIntent().removeExtra("preferredReaderMode");
            getIntent().removeExtra("initialTarget");
            // Only states from DOWNLOADED up to but not including EXPIRED act here.
            // handleInstallationAction then opens the reader or asks about an available update.
            if (book.getInstallationState() >= Book.InstallationState.DOWNLOADED.getValue() &&
                book.getInstallationState() < Book.InstallationState.EXPIRED.getValue()) {
                handleInstallationAction();
            }
        }
    }
}
