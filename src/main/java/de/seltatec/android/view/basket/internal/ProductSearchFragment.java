/*
 * Lets the user find products either by scanning codes with the camera or by typing a shop query,
 * each turned on or off by the component's configuration. On the camera path, a CameraX provider
 * from a view model gets a preview and an image analysis bound to this fragment. Each frame goes
 * to a BarcodeScannerProcessor, which reports scans back through handleScannedData. That starts an
 * online product lookup whose callbacks show a product, open a URL in a web view, or show an
 * error. On the text path, a ProductSearchOnline search feeds a RecyclerView adapter, with paging
 * driven by scrolling. The shared searchInProgress flag blocks further scans until a popup
 * appears, the web view returns, or a timeout ends.
 */
package de.seltatec.android.view.basket.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.MlKitException;

import de.bbmvonline.bibmagazin.R;
import de.greenrobot.event.EventBus;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.basket.BasketProvider;
import de.seltatec.android.core.events.ApplicationLanguageChangedEvent;
import de.seltatec.android.core.search.Search;
import de.seltatec.android.core.search.SearchListener;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.SearchResultSection;
import de.seltatec.android.core.search.products.ProductSearchOnline;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.login.LoginProvider;
import de.seltatec.android.model.User;
import de.seltatec.android.view.AppComponentFragment;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.common.layout.DefaultLinearLayoutManager;
import de.seltatec.android.view.html.ExternalWebViewActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance acts as the scan receiver, the basket search listener, the query listener, the shop
 * search listener and the result selection listener, so callbacks from all of them read and write
 * the same fields.
 */
public class ProductSearchFragment extends AppComponentFragment
implements ExchangeScannedData, BasketProvider.ProductSearchListener, SearchView.OnQueryTextListener, SearchListener, ProductSearchRecyclerViewAdapter.SearchResultSelectionListener {
    private static final String TAG = "CATALOG_APP";

    /**
     * Null until the view model's LiveData delivers a provider; both bind methods return early
     * while it is null.
     */
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    /**
     * Starts as the back lens and is replaced by the "lens_facing" value from saved state when
     * onCreateView gets one.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private CameraSelector cameraSelector;
    private VisionImageProcessor imageProcessor;
    /**
     * Set to true on every analysis bind so that only the first frame after it passes its size and
     * rotation to the overlay.
     */
    private boolean needsViewSizeUpdate;

    private TextView rawValueText;
    private View resultContainer;

    private View shopSearchLayout;

    private View hintLayout;
    private ImageButton scannerSettingsButton;
    private View scannerSettingsLayout;
    private View scannerSettingsSpacing;

    /**
     * Created only when text search is enabled; otherwise it stays null and onEvent skips it.
     */
    private Search search = null;
    private RecyclerView searchResultRecyclerView;
    /**
     * Blocks scans while a lookup is running. handleScannedData sets it. It is cleared one second
     * after onPopupShown, when the web view launcher returns, or two seconds after an offline
     * scan.
     */
    private boolean searchInProgress = false;

    private View shopSearchTeaserSeparator;
    private LinearLayout shopSearchResultLayout;

    private LinearLayout shopSearchEmptyLayout;

    private SearchView shopSearchView;
    private BasketProvider basketProvider;
    private LoginProvider loginProvider;
    private ProductSearchRecyclerViewAdapter searchResultAdapter;
    private PopupWindow catalogChooserPopup;
    private PopupWindow scannerOptionsPopup;

    //The scanning mode used for the processor.
    private BarcodeScannerProcessor.ScanningMode scanningMode = BarcodeScannerProcessor.ScanningMode.BARCODE;

    /**
     * Both flags are overwritten from the component config in onCreateView before any view is set
     * up.
     */
    private boolean cameraEnabled = true;
    private boolean textSearchEnabled = false;

    /**
     * Written by the result list's scroll listener to decide when to load the next page.
     */
    int visibleItemCount;
    int firstVisibleItem;
    int totalItemCount;

    /**
     * Registered in a field initializer, which runs before the fragment is created, as
     * registerForActivityResult requires. When the web view returns, the callback reopens
     * scanning.
     */
    ActivityResultLauncher<Intent> scannerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // There are no request codes
                searchInProgress = false;
            }
    );

    /**
     * Stores the component id in the arguments under "appComponentId" so it survives fragment
     * recreation.
     */
    public static ProductSearchFragment newInstance(int appComponentId) {
        ProductSearchFragment fragment = new ProductSearchFragment();
        Bundle args = new Bundle();
        args.putInt("appComponentId", appComponentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks every permission the manifest declares, not only the camera. An empty list counts as
     * all granted.
     */
    private boolean hasAllPermissions() {
        for (String permission : getRequestedPermissions()) {
            if (!isPermissionGranted(getContext(), permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds the preview before the analysis. Both use the same selector and this fragment as
     * lifecycle owner.
     */
    private void bindUseCases() {
        bindPreviewUseCase();
        bindAnalysisUseCase();
    }

    private void bindAnalysisUseCase() {
        // Returns early while no provider has arrived; the observer in onCreateView calls
        // bindUseCases again once it does.
        if (cameraProvider == null) {
            return;
        }
        // Unbinds the old analysis and stops the old processor so that repeated binds, such as one
        // per onResume, never stack analyzers.
        if (imageAnalysis != null) {
            cameraProvider.unbind(imageAnalysis);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        try {
            // Passes this fragment as the ExchangeScannedData receiver, which is how scans reach
            // handleScannedData. If creation fails, nothing is bound.
            imageProcessor = new BarcodeScannerProcessor(getContext(), this, scanningMode);
        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor.", e);
            return;
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        imageAnalysis = builder.build();

        needsViewSizeUpdate = true;
        // Runs on the main executor, so overlay updates, toasts and the scan callback all happen
        // on the UI thread.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getContext()), imageProxy -> {
            if (needsViewSizeUpdate) {
                boolean isFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;

                int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                // For 90 or 270 degrees, width and height are swapped: a 640x480 frame rotated 90
                // degrees is given to the overlay as 480x640, which matches the upright preview.
                if (rotationDegrees == 0 || rotationDegrees == 180) {
                    graphicOverlay.setImageSourceInfo(
                            imageProxy.getWidth(),
                            imageProxy.getHeight(),
                            isFlipped);
                } else {
                    graphicOverlay.setImageSourceInfo(
                            imageProxy.getHeight(),
                            imageProxy.getWidth(),
                            isFlipped);
                }
                needsViewSizeUpdate = false;
            }
            try {
                // Reads the field on every frame, so a processor swapped in by setScanningMode
                // takes effect without rebinding.
                imageProcessor.processImageProxy(imageProxy, graphicOverlay);
            } catch (MlKitException e) {
                Log.e(TAG, "failed to process image: " + e.getLocalizedMessage());
                // Uses the application context so the toast does not depend on the fragment still
                // being attached.
                Toast.makeText(Realm.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // Tying the use case to this fragment's lifecycle makes the camera stop and start with it.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
    }

    private void bindPreviewUseCase() {
        if (cameraProvider == null) {
            return;
        }
        // Unbinds the previous preview first, so a second call replaces it instead of adding
        // another.
        if (preview != null) {
            cameraProvider.unbind(preview);
        }

        Preview.Builder builder = new Preview.Builder();
        preview = builder.build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    /**
     * Does nothing when the mode is unchanged, and the options popup then stays open. On failure,
     * scanningMode keeps its old value and the popup also stays open.
     */
    private void setScanningMode(BarcodeScannerProcessor.ScanningMode newMode) {
        if (newMode == scanningMode)
            return;
        try {
            if (imageProcessor != null) {
                imageProcessor.stop();
            }
            // The running analyzer picks up this processor on its next frame because it reads the
            // field.
            imageProcessor = new BarcodeScannerProcessor(getContext(), this, newMode);
            scanningMode = newMode;
        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor.", e);
            Toast.makeText(Realm.getApplicationContext(), "Can not create image processor: " + e.getLocalizedMessage(), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        dismissScannerOptions();
    }

    /**
     * Clears the reference after dismissing, so calling it again, or when no popup exists, does
     * nothing.
     */
    private void dismissCatalogChooser() {
        if(null != catalogChooserPopup) {
            catalogChooserPopup.dismiss();
            catalogChooserPopup = null;
        }
    }

    private void dismissScannerOptions() {
        if(null != scannerOptionsPopup) {
            scannerOptionsPopup.dismiss();
            scannerOptionsPopup = null;
        }
    }

    /**
     * Walks the configured locales in preference order and takes the country of the first one
     * whose language matches, ignoring case. Example: locales [en-GB, de-AT] with "de" give "AT".
     * An empty result, from no match or a matching locale with no country, falls back to
     * defaultValue.
     */
    private String getCountryForLanguage(String selectedLanguage, String defaultValue) {
        String result = "";

        // Get the list of preferred locales
        LocaleList localeList = this.getResources().getConfiguration().getLocales();

        // Loop through the locale list to find the desired language
        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            if(locale.getLanguage().toUpperCase().equals(selectedLanguage.toUpperCase())) {
                result = locale.getCountry();
                break;
            }
        }

        if(result.equals(""))
            result = defaultValue;

        return result;
    }

    // Get the preferred language and country code
    private String getLocaleTag() {
        // Any Language value other than "DE" maps to "en", and a missing value counts as "DE". The
        // fallback country is DE for German and US otherwise. So "EN" with device locales [en-GB]
        // yields "en-GB", and with no English locale yields "en-US".
        String selectedLanguage = app.currentLanguage.optString("Language", "DE").equals("DE") ? "de" : "en";
        String country = getCountryForLanguage(selectedLanguage, selectedLanguage.equals("de") ? "DE" : "US");

        return selectedLanguage + "-" + country;
    }

    /**
     * Reads the permissions declared in the app's own manifest. A lookup failure or an empty
     * declaration gives an empty array, which makes hasAllPermissions true and
     * requestMissingPermissions a no-op.
     */
    private String[] getRequestedPermissions() {
        PackageInfo info;
        try {
            info =
                    getActivity().getPackageManager()
                            .getPackageInfo(getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            return new String[0];
        }
        String[] ps = info.requestedPermissions;
        if (ps != null && ps.length > 0) {
            return ps;
        } else {
            return new String[0];
        }
    }

    /**
     * Requests only the permissions still missing, in one call with request code 1; if none are
     * missing, no dialog is shown.
     */
    private void requestMissingPermissions() {
        List<String> missedPermissions = new ArrayList<>();
        for (String permission : getRequestedPermissions()) {
            if (!isPermissionGranted(getContext(), permission)) {
                missedPermissions.add(permission);
            }
        }

        if (!missedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    missedPermissions.toArray(new String[0]),
                    1);
        }
    }

    /**
     * Logs every check, granted or not.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        }
        Log.i(TAG, "Permission NOT granted: " + permission);
        return false;
    }

    /**
     * Opens the book in PDF mode at its last saved PDF position. The cast requires the host
     * activity to be a MainActivity.
     */
    private void openBookInReader(final Book book) {
        ((MainActivity) getActivity()).openBook(book.getId(), getActivity(), ReaderContainerActivity.ReaderMode.PDF, Integer.toString(book.getLastPositionPdf()), true, null, null, true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing keys default to camera on and text search off.
        JSONObject scannerConfiguration = appComponent.getConfig();
        cameraEnabled = scannerConfiguration.optBoolean("CameraEnabled", true);
        textSearchEnabled = scannerConfiguration.optBoolean("TextSearchEnabled", false);

        this.basketProvider = ((SeltatecAndroidApplication)getActivity().getApplication()).basketProvider;
        this.loginProvider = ((SeltatecAndroidApplication)getActivity().getApplication()).loginProvider;

        View rootView = inflater.inflate(R.layout.fragment_product_search, container, false);

        previewView = rootView.findViewById(R.id.preview_view);
        graphicOverlay = rootView.findViewById(R.id.graphic_overlay);
        rawValueText = rootView.findViewById(R.id.barcodeRawValue);
        resultContainer = rootView.findViewById(R.id.resultContainer);

        hintLayout = rootView.findViewById(R.id.layout_productsearch_hint);
        scannerSettingsButton = rootView.findViewById(R.id.imagebutton_productsearch_scanner_settings);
        scannerSettingsLayout = rootView.findViewById(R.id.layout_productsearch_scanner_settings);
        scannerSettingsSpacing = rootView.findViewById(R.id.layout_productsearch_scanner_settings_spacing);
        // The hint appears only when the camera is off; the scanner settings button only when it
        // is on.
        hintLayout.setVisibility(cameraEnabled ? View.GONE : View.VISIBLE);
        scannerSettingsButton.setVisibility(cameraEnabled ? View.VISIBLE : View.GONE);
        scannerSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScannerOptionsPopup();
            }
        });

        final Context searchContext = rootView.getContext();

        shopSearchLayout = rootView.findViewById(R.id.layout_shop_search);
        shopSearchEmptyLayout = rootView.findViewById(R.id.layout_shop_search_result_empty);
        shopSearchView = rootView.findViewById(R.id.searchview_shop);
        shopSearchTeaserSeparator = rootView.findViewById(R.id.view_shop_search_teaser_separator);
        shopSearchResultLayout = rootView.findViewById(R.id.layout_shop_search_result);

        // The settings spacing is shown only alongside the text search field.
        scannerSettingsSpacing.setVisibility(textSearchEnabled ? View.VISIBLE : View.GONE);

        if (textSearchEnabled) {
            // The separator is visible only while the host activity's teaser image exists and is
            // visible.
            shopSearchTeaserSeparator.setVisibility(((MainActivity) getActivity()).teaserImage != null && ((MainActivity) getActivity()).teaserImage.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

            String currentLocale = ((SeltatecAndroidApplication) getActivity().getApplication()).currentLanguage.optString("Language", "DE");
            // The search gets the application's Language code, or "DE" when it is missing.
            search = new ProductSearchOnline(getActivity(), currentLocale);
            search.setListener(this);

            shopSearchView.setOnQueryTextListener(this);

            searchResultRecyclerView = rootView.findViewById(R.id.recyclerview_shop_search_result);
            searchResultRecyclerView.setLayoutManager(new DefaultLinearLayoutManager(searchContext));

            // Takes the logged-in user once, at view creation, or null when there is no login
            // provider.
            searchResultAdapter = new ProductSearchRecyclerViewAdapter(getActivity(), R.layout.search_result_header, R.layout.search_result_item, search, loginProvider != null ? loginProvider.getUser() : null);
            searchResultAdapter.setSelectionListener(this);
            searchResultRecyclerView.setAdapter(searchResultAdapter);

            // Replaces the layout manager set a few lines above. The scroll listener queries this
            // instance, so both must stay the same object.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            searchResultRecyclerView.setLayoutManager(layoutManager);

            searchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Only downward scrolls can trigger loading another page.
                    if (dy > 0) { // Scroll down
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // Load only if cache is not loaded completely
                        if (!search.isSearching() && search.isMoreAvailable()) {
                            // Load more if we have no pending load requests
                            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                                // Reached once the last row is visible: for example, first visible
                                // 15 plus 5 visible against 20 total loads the next page. Nothing
                                // loads while offline, a search is running, or no more results are
                                // available.
                                if(WebUtils.isNetworkAvailable(getActivity())) {
                                    search.performSearch();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // With text search disabled, the whole shop search block is hidden and search stays
            // null.
            shopSearchLayout.setVisibility(View.GONE);
        }

        if(cameraEnabled) {
            if (savedInstanceState != null) {
                // Restores the lens chosen before recreation, defaulting to the back camera.
                lensFacing = savedInstanceState.getInt("lens_facing", CameraSelector.LENS_FACING_BACK);
            }
            cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            // Observes with the view lifecycle owner, so the observer is dropped when the view is
            // destroyed. Binding happens only if every declared permission is already granted.
            new ViewModelProvider(this)
                    .get(CameraXViewModel.class)
                    .getCameraProvider()
                    .observe(
                            getViewLifecycleOwner(),
                            provider -> {
                                cameraProvider = provider;
                                if (hasAllPermissions()) {
                                    bindUseCases();
                                }
                            });
            // When permissions are missing, the camera stays unbound here;
            // onRequestPermissionsResult binds once they are all granted.
            if (!hasAllPermissions()) {
                requestMissingPermissions();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the processor and unregisters from the EventBus, pairing with the registration in
        // onCreate.
        super.onDestroy();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate rather than onCreateView, so language events arrive for the
        // fragment's whole life, including while its view is rebuilt.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stops scanning while paused; onResume rebinds, which creates a fresh processor.
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "Permission granted!");
        // Binds only if the full set of declared permissions is now granted, not just those in
        // this result.
        if (hasAllPermissions()) {
            bindUseCases();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a screen view each time the fragment resumes.
        app.statisticsProvider.trackScreen("Scanner", null);

        // On the first resume, cameraProvider is usually still null, so this returns early and the
        // LiveData observer does the first bind.
        if(cameraEnabled)
            bindUseCases();
    }

    private void showScannerOptionsPopup() {
        // Already visible?
        dismissScannerOptions();

        // Get the width of the screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int margin = 0;
        // Width is the smaller of 280dp and the screen width; height is the smaller of 220dp and
        // the screen height minus 250dp, so short screens get a shorter popup.
        int width = Math.min(ImageUtils.dpToPx(getActivity(), 280), size.x - ImageUtils.dpToPx(getActivity(), margin));
        int height = Math.min(ImageUtils.dpToPx(getActivity(), 220), size.y - ImageUtils.dpToPx(getActivity(), 250));

        LayoutInflater inflater = (LayoutInflater) Realm.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.scanner_options, null, false);
        ListView listView = (ListView)view.findViewById(R.id.listview_scanner_options);

        ScannerOptionsAdapter adapter = new ScannerOptionsAdapter(getActivity(), scanningMode);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Row 0 maps to BARCODE and every other row maps to QR.
                setScanningMode(position == 0 ? BarcodeScannerProcessor.ScanningMode.BARCODE : BarcodeScannerProcessor.ScanningMode.QR);
            }
        });

        // A focusable popup that closes on outside touches, anchored below the settings layout and
        // aligned to its end.
        scannerOptionsPopup = new PopupWindow(view, width, height, true);
        scannerOptionsPopup.setOutsideTouchable(true);
        scannerOptionsPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_corners));
        scannerOptionsPopup.showAsDropDown(scannerSettingsLayout, 0, 0, Gravity.END);
    }

    private void setShopResultVisible(boolean visible) {
        this.shopSearchResultLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSearchResultSelected(SearchResultSection section, SearchResultEntry item, User user) {
        // Assumes each entry's payload is a Product. Passing this fragment as listener routes
        // order, related-book and popup callbacks back here.
        Product product = (Product)item.getPayload();
        basketProvider.showProductDetailWithListener(getActivity(), getView(), product, user, true, false, true, this);
    }

    @Override
    public void onResultsUpdated() {
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleScannedData(String scannedData) {
        // Ignores null or empty data and any scan that arrives while a lookup is running, since
        // the analyzer reports every frame. Online, the lookup's callbacks decide when the gate
        // reopens. Offline, the gate reopens after two seconds so the same code can be tried
        // again.
        if(!searchInProgress) {
            if(null != scannedData && !scannedData.isEmpty()) {
                searchInProgress = true;

                app.statisticsProvider.trackScan(scannedData);

                if(((SeltatecAndroidApplication)getActivity().getApplication()).checkNetworkConnection(getContext())) {
                    basketProvider.searchOnline(scannedData, loginProvider != null ? loginProvider.getUser() : null, getContext(), ProductSearchFragment.this);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchInProgress = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    @Override
    public void onSearchStarted() {
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRelatedBooksRequested(final Product product) {
        // With more than one related book, a chooser popup lists them; otherwise the first book
        // opens directly.
        if(product.getRelatedBooks().size() > 1) {
            // Get the width of the screen
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int margin = 0;
            // Capped at 450dp by 300dp, shrinking on narrow or short screens.
            int width = Math.min(ImageUtils.dpToPx(getActivity(), 450), size.x - ImageUtils.dpToPx(getActivity(), margin));
            int height = Math.min(ImageUtils.dpToPx(getActivity(), 300), size.y - ImageUtils.dpToPx(getActivity(), 250));

            LayoutInflater inflater = (LayoutInflater) Realm.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.catalog_chooser, null, false);
            ListView listView = (ListView)view.findViewById(R.id.listview_catalog_chooser);

            CatalogChooserAdapter adapter = new CatalogChooserAdapter(getActivity(), product.getRelatedBooks());
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Takes the book at the clicked row and closes the chooser before the reader
                    // starts.
                    Book book = product.getRelatedBooks().get(position);
                    dismissCatalogChooser();
                    openBookInReader(book);
                }
            });

            catalogChooserPopup = new PopupWindow(view, width, height, true);
            catalogChooserPopup.setOutsideTouchable(true);
            catalogChooserPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_corners));
            // Shown over the fragment's view, anchored to the bottom and offset 150 pixels upward.
            catalogChooserPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 150);
        } else {
            openBookInReader(product.getRelatedBooks().get(0));
        }
    }

    @Override
    public void onSearchFailed() {
        // Closes any open chooser first, then shows an error status.
        dismissCatalogChooser();
        basketProvider.showStatus(getActivity(), getView(), "Fehler bei der Suche", "Scan nicht erfolgreich", null, BasketProvider.ProductStatusType.ERROR);
    }

    @Override
    public void onSearchResults(List<Product> foundProducts, String scannedText, User user) {
        // Only the first product found is shown, even when several match.
        if(null != foundProducts && foundProducts.size() > 0) {
            dismissCatalogChooser();
            // Show the layer
            basketProvider.showProductDetail(getActivity(), getView(), foundProducts.get(0), user, false, true, true);
        } else {
            dismissCatalogChooser();
            // Text that is not an https URL ends in a "not found" status. Any https URL opens in
            // the web view, and only the three listed prefixes get a locale parameter.
            if(scannedText.startsWith("https://")) {
                if(scannedText.startsWith("https://qr.vendor.example/") || scannedText.startsWith("https://qr.agency.example/") || scannedText.startsWith("https://preview.agency.example/qr-code/landing-page.html")) {
                    String urlSuffix = "";
                    if(scannedText.contains("#")) {
                        // Splitting at most once keeps any later "#" inside the suffix. Example:
                        // "<prefix>/x#top" becomes "<prefix>/x?locale=de-DE#top", and
                        // "<prefix>/x?a=1" becomes "<prefix>/x?a=1&locale=de-DE".
                        String[] parts = scannedText.split("#", 2);
                        scannedText = parts[0];
                        urlSuffix = "#" + parts[1];
                    }
                    scannedText += (scannedText.contains("?") ? "&" : "?") + "locale=" + getLocaleTag();
                    scannedText += urlSuffix;
                }

                Intent result = new Intent(getActivity(), ExternalWebViewActivity.class);
                result.putExtra("URL_TO_LOAD", scannedText);

                // Launching through the registered launcher means the scan gate reopens when the
                // web view returns.
                scannerLauncher.launch(result);
            } else {
                basketProvider.showStatus(getActivity(), getView(), "Produkt nicht gefunden", "Scan nicht erfolgreich", null, BasketProvider.ProductStatusType.ERROR);
            }
        }
    }

    @Override
    public void onBookSearchStarted() {
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchFinished(boolean resultFound) {
        // Chooses the empty or list view from the result's entry count, not from the resultFound
        // argument.
        if(search.getResult().getEntries().size() > 0) {
            shopSearchEmptyLayout.setVisibility(View.GONE);
            searchResultRecyclerView.setVisibility(View.VISIBLE);
        } else {
            shopSearchEmptyLayout.setVisibility(View.VISIBLE);
            searchResultRecyclerView.setVisibility(View.GONE);
        }
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        SeltatecAndroidApplication application = (SeltatecAndroidApplication)getActivity().getApplication();
        // A blank query or no network does nothing, but the submit is still reported as handled.
        boolean canProceed = StringUtils.isNotBlank(query) && application.checkNetworkConnection(getActivity());
        if(canProceed) {
            setShopResultVisible(true);
            searchResultRecyclerView.setVisibility(View.VISIBLE);
            shopSearchEmptyLayout.setVisibility(View.GONE);

            shopSearchView.clearFocus();
            // Asks for pages of 20 entries, with the user current at submit time.
            search.startSearch(query, 20, application.loginProvider != null ? application.loginProvider.getUser() : null);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke cancels a running search; clearing the field hides the results block.
        if(search.isSearching())
            search.cancel();
        if(StringUtils.isBlank(newText))
            setShopResultVisible(false);

        return true;
    }

    @Override
    public void onProductOrdered(Product product) {
        // With an internal basket, the product is added and the status title reflects the basket
        // type (notepad or basket). Otherwise the product's URL is opened.
        if (basketProvider.isInternalBasketSupported()) {
            basketProvider.addToBasket(product);

            String title = basketProvider.getBasketType() == BasketProvider.BasketType.NOTEPAD ? getString(R.string.lvb_basket_added_to_notepad) : getString(R.string.lvb_basket_added_to_basket);
            basketProvider.showStatus(getActivity(), getView(), title, product.getTitle(), product.getImage(), BasketProvider.ProductStatusType.DONE);
        } else {
            basketProvider.openProductUrl(getActivity(), product);
        }
    }

    /**
     * Called by the EventBus by method name for language change events. It passes the new Language
     * value to the existing search and is skipped when text search is off.
     */
    public void onEvent(ApplicationLanguageChangedEvent event) {
        if(null != search) {
            String newLanguage = event.getData().optString("Language");
            search.onQueryChanged(newLanguage);
        }
    }

    @Override
    public void onPopupShown() {
        // Reopens scanning one second after the product popup appears, so the code still in view
        // is not immediately looked up again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInProgress = false;
            }
        }, 1000);
    }
}
