/*
 * Shows the books of one library component as a grid read from the Realm database, in one of two
 * modes chosen by the component's PresentationType config: books of a selected category with a
 * horizontal row of category chips above them, or every installed book of the library. loadBooks
 * builds the Realm queries from categoryId and the permission filter and hands the results to the
 * item and chip adapters; chip clicks, refreshContent and the library and login provider events
 * all lead back to it. When search is enabled, a SearchView drives an online or offline Search
 * whose callbacks redraw a result list that loads further pages on scroll. A query can be passed
 * from one instance to another through pendingQuery, which is submitted on that instance's next
 * onResume.
 */
package de.seltatec.android.view.shop;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.search.Search;
import de.seltatec.android.core.search.SearchListener;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.SearchResultSection;
import de.seltatec.android.core.search.books.BookSearchOffline;
import de.seltatec.android.core.search.books.BookSearchOnline;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookCategory;
import de.seltatec.android.library.LibraryProvider;
import de.seltatec.android.model.User;
import de.seltatec.android.view.AppComponentFragment;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.common.layout.DefaultLinearLayoutManager;
import de.seltatec.android.view.common.layout.VarColumnGridLayoutManager;
import de.seltatec.android.view.reader.ReaderContainerActivity;

import io.realm.OrderedRealmCollection;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as listener for the chip, item and category adapters, the SearchView, the Search and its
 * result selections; onCreateView must have run before any of these callbacks, because they use
 * the adapters, views and search object it creates.
 */
public class ShopFragment extends AppComponentFragment implements ShopCategoryRecyclerViewAdapter.ClickListener,
        SearchView.OnQueryTextListener,
        ShopItemsRecyclerViewAdapter.ClickListener,
        ShopChipsRecyclerViewAdapter.ClickListener,
        SearchListener,
        ShopSearchRecyclerViewAdapter.SearchResultSelectionListener {

    /**
     * The numeric value is what onSaveInstanceState writes under "viewType": SHOP_CATEGORY is 0
     * and LIBRARY_ALL is 1.
     */
    public enum ShopFragmentViewType {
        SHOP_CATEGORY (0),
        LIBRARY_ALL (1);

        private int value;
        ShopFragmentViewType(int value){this.value = value;}

        public int getValue(){
            return this.value;
        }
    }

    public interface OnShopItemSelectedListener {
        void onShopItemSelected(String bookId);
    }

    /**
     * Receives book ids from onBookClick; set back to null in onDetach so a detached host is no
     * longer called.
     */
    private OnShopItemSelectedListener shopItemListener;
    private SwipeRefreshLayout refreshLayout;


    //view objects
    private ShopChipsRecyclerViewAdapter chipsAdapter;
    private ShopItemsRecyclerViewAdapter itemsAdapter;

    private RecyclerView chipsRecyclerView;
    private RecyclerView itemsRecyclerView;

    private TextView emptyTextView;

    /**
     * False only in LIBRARY_ALL mode, so the empty-state observer never shows the chip row there
     * when items appear.
     */
    private boolean chipsVisible = true;

    // search
    private Search search = null;
    /**
     * Query handed over by another ShopFragment; onResume submits it to the SearchView once and
     * then clears it.
     */
    private String pendingQuery = null;

    private SearchView searchView;
    private RecyclerView searchResultRecyclerView;
    private ShopSearchRecyclerViewAdapter searchResultAdapter;
    private View searchContainer;

    private View searchTeaserSeparator;

    /**
     * Snapshot taken by the search list's scroll listener on each downward scroll, used to tell
     * whether the last loaded result has come into view.
     */
    int visibleCount;
    int firstVisible;
    int totalCount;

    private LinearLayout searchResultContainer;
    private LinearLayout searchResultEmptyView;

    /**
     * Id of the selected category; "0" stands for the root and is used by newInstance and as the
     * fallback in loadBooks, and the value is kept across recreation through the saved state.
     */
    private String categoryId;
    /**
     * Category whose children are shown as chips: the selected category itself when it has
     * subcategories or no parent, otherwise its parent.
     */
    private BookCategory rootCategory;
    private BookCategory selectedCategory;

    private LibraryProvider libraryProvider;

    private ShopFragmentViewType viewType;
    private boolean hideUnauthorized = false;
    private boolean refreshOnLogin = false;
    private boolean searchEnabled = false;
    private boolean searchFallbackOnline = false;

    /**
     * Realm results replaced on every loadBooks call and passed to the adapters.
     */
    private OrderedRealmCollection<Book> books = null;
    private OrderedRealmCollection<BookCategory> categories = null;

    /**
     * Passed to the items adapter, where -1 means no limit; nothing in this class changes it.
     */
    private int displayLimit = -1;


    /**
     * Adds one contains condition per permission key, each written as the key followed by "|" and
     * joined with and, so a book passes only if its allPermissions string holds every key the user
     * has; with keys a and b the query gains contains "a|" and contains "b|". With no user or an
     * empty permission map only books whose allPermissions is empty remain. Without
     * HideUnauthorizedPublications the query is left untouched.
     */
    private void applyPermissionFilter(RealmQuery<Book> booksQuery){
        if(hideUnauthorized){ //apply permissions only if the config asks to hide unauthorized publications
            User user = app.loginProvider.getUser();
            if(user != null && user.getPermissions().size() > 0){
                Set permissions = user.getPermissions().entrySet();
                for (Object permission : permissions) {
                    Map.Entry mapEntry = (Map.Entry) permission;
                    booksQuery.and().contains("allPermissions", mapEntry.getKey() + "|");
                }
            } else {
                booksQuery.and().equalTo("allPermissions", "");
            }
        }
    }

    /**
     * Stops the swipe spinner first. In category mode it reloads from the database and then asks
     * the provider for new data, through loadChannelIndex(false) when the provider wants a forced
     * refresh and refresh() otherwise; in LIBRARY_ALL mode nothing but the spinner changes.
     */
    private void refreshContent(){

        refreshLayout.setRefreshing(false);

        if(viewType == ShopFragmentViewType.SHOP_CATEGORY){
            loadBooks();

            if(libraryProvider.isForceRefresh()){

                libraryProvider.loadChannelIndex(false);

                 } else {

                    libraryProvider.refresh();
            }
        }
    }

    /**
     * The result adapter is built on the search object, so search progress only needs a redraw
     * here.
     */
    @Override
    public void onResultsUpdated(){
        searchResultAdapter.notifyDataSetChanged();
    }
    @Override
    public void onSearchStarted(){
        searchResultAdapter.notifyDataSetChanged();

    }
    private void storePendingQuery(String pendingQuery){
        this.pendingQuery = pendingQuery;
    }

    //load books according to selected category
    private void loadBooks() {

        // Brings this Realm instance up to date so the queries below see writes committed since it
        // last updated.
        realm.refresh();

        // All library books whose installationState lies from DOWNLOADPENDING up to but not
        // including DELETED and whose validFrom has passed, newest first; this branch returns
        // without calling the adapters' update methods.
        if(viewType == ShopFragmentViewType.LIBRARY_ALL) {
            //get all books of the library

            RealmQuery<Book> booksQuery = realm.where(Book.class).greaterThanOrEqualTo("installationState", Book.InstallationState.DOWNLOADPENDING.getValue()).and()
                    .lessThan("installationState", Book.InstallationState.DELETED.getValue()).and()
                    .lessThan("validFrom", new Date());

            applyPermissionFilter(booksQuery);

            books = booksQuery.sort("validFrom", Sort.DESCENDING).findAll();

            return;
        }

        //check if category exists, otherwise fall back to the root category
        selectedCategory = realm.where(BookCategory.class).equalTo("id", categoryId).findFirst();
        // An id that no longer exists falls back to the category with id "0".
        if(selectedCategory == null) {
            categoryId = "0";
            selectedCategory = realm.where(BookCategory.class).equalTo("id", categoryId).findFirst();
        }

        // Example: selecting a leaf whose parent is category 5 makes 5 the root, so the chips
        // still list 5's children with the leaf passed as selected.
        if(selectedCategory.getSubcategories().size() > 0 || selectedCategory.getParentCategory() == null) {
            rootCategory = selectedCategory;
        } else {
            rootCategory = selectedCategory.getParentCategory();
        }

        // Chips are the direct children of rootCategory, sorted by their order field.
        categories =
                realm.where(BookCategory.class).equalTo("parentCategory.id", rootCategory.getId()).sort("order", Sort.ASCENDING).findAll();

        // Books linked to the selected category whose validFrom has passed, filtered by permission
        // and sorted newest first.
        RealmQuery<Book> booksQuery = realm.where(Book.class)
                .equalTo("categories.id", selectedCategory.getId()).and().lessThan("validFrom", new Date());

        applyPermissionFilter(booksQuery);

        books = booksQuery.sort("validFrom", Sort.DESCENDING).findAll();

        // On the first call from onCreateView the adapters do not exist yet; they are then built
        // directly from books and categories.
        if(itemsAdapter != null) {
            itemsAdapter.updateData(books);
            chipsAdapter.updateCategories(categories, rootCategory, selectedCategory);
        }
    }

    private void setSearchLayoutVisible(boolean isVisible){
        searchResultContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the component id and the root category id "0" in the arguments; onCreate reads the
     * category id back from them.
     */
    public static ShopFragment newInstance(int appComponentId) {

        ShopFragment fragment = new ShopFragment();

        //data to be displayed
        Bundle args = new Bundle();
        args.putInt("appComponentId", appComponentId);
        args.putString("selectedCategoryId", "0");

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so the category the user picked survives
        // recreation.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString("selectedCategoryId");
        }else if (getArguments() != null) {
            categoryId = getArguments().getString("selectedCategoryId");
        }

        // Registers for login events; onPause removes the registration and onResume adds it again.
        if(app.loginProvider != null){
            app.loginProvider.addObserver(this);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The component must be a LibraryProvider for this cast to succeed; update compares event
        // sources against this reference to recognise library events.
        libraryProvider = (LibraryProvider) appComponent;

        JSONObject jsonConfig = appComponent.getConfig();

        //determine the type of view - by showing LIBRARY_ALL the view type refers to the additional entry in the side menu that shows all books
        String presentationType = jsonConfig.optString("PresentationType", "shop");
        // Any PresentationType other than "library", including the default "shop", gives
        // SHOP_CATEGORY.
        viewType = presentationType.equals("library") ?
                ShopFragmentViewType.LIBRARY_ALL : ShopFragmentViewType.SHOP_CATEGORY;

        // optDouble returns NaN when the key is missing; the value is passed to the items adapter
        // as a float as it is.
        double defaultCoverAspectRatio = jsonConfig.optDouble("DefaultCoverAspectRatio");

        // These flags control permission filtering, reloading on login, whether search is shown
        // and the online fallback button in library mode; each defaults to false.
        hideUnauthorized = jsonConfig.optBoolean("HideUnauthorizedPublications", false);
        refreshOnLogin = jsonConfig.optBoolean("RefreshOnLogin", false);
        searchEnabled = jsonConfig.optBoolean("SearchEnabled", false);
        searchFallbackOnline = jsonConfig.optBoolean("SearchFallbackOnline", false);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        Context context = view.getContext();

        emptyTextView = (TextView) view.findViewById(R.id.textview_shop_empty);

        chipsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_shop_category_chips);
        itemsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_shop_list);

        //gets data objects from the database
        loadBooks();

        //presents list of categories at the top
        if(viewType == ShopFragmentViewType.SHOP_CATEGORY){

            chipsRecyclerView.setVisibility(View.VISIBLE);

            int displayMode = LinearLayout.HORIZONTAL;

            DefaultLinearLayoutManager layoutManager = new DefaultLinearLayoutManager(getActivity(), displayMode,
                    false);

            chipsRecyclerView.setLayoutManager(layoutManager);

            //adapter to tie data to the view objects
            chipsAdapter = new ShopChipsRecyclerViewAdapter(this, categories);
            // Gives the adapter the current root and selection; later changes reach it through
            // updateCategories in loadBooks.
            chipsAdapter.setCategories(rootCategory, selectedCategory);

            chipsRecyclerView.setAdapter(chipsAdapter);
            chipsAdapter.setClickListener(this);

        } else {
            chipsRecyclerView.setVisibility(View.GONE);
            // Recorded so the empty-state observer leaves the chips hidden in this mode.
            chipsVisible = false;
        }

        //The actual items-list
        int minWidth = (int) getResources().getDimension(R.dimen.library_item_min_width);

        int layoutMargin = (int) getResources().getDimension(R.dimen.default_margin_content);

        // The cast requires the list to sit in a LinearLayout; margins are set on the left, top
        // and right, with none at the bottom.
        ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) itemsRecyclerView.getLayoutParams();
        params.setMargins(layoutMargin, layoutMargin, layoutMargin, 0);

        itemsRecyclerView.setLayoutParams(params);

        //grid whose column count depends on the minimum item width
        VarColumnGridLayoutManager layoutManager = new VarColumnGridLayoutManager(context,
                minWidth, 2
        );

        itemsRecyclerView.setLayoutManager(layoutManager);

        //adapter to tie data to the view objects
        itemsAdapter = new ShopItemsRecyclerViewAdapter(
                this,
                books,
                displayLimit, /* -1 for unlimited */
                true,
                (float) defaultCoverAspectRatio,
                viewType == ShopFragmentViewType.LIBRARY_ALL
        );

        itemsRecyclerView.setAdapter(itemsAdapter);
        itemsAdapter.setClickListener(this);

        // Switches between the empty message and the grid, and the chips when they are in use,
        // whenever the adapter reports a full data change; only onChanged is overridden, so
        // item-range notifications leave the visibility as it is.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (itemsAdapter == null || getEmptyTextView() == null) {
                    return;
                }

                if (itemsAdapter.getItemCount() == 0) {
                    getEmptyTextView().setVisibility(View.VISIBLE);
                    getItemsRecyclerView().setVisibility(View.GONE);
                    if(isChipsVisible()) {
                        getChipsRecyclerView().setVisibility(View.GONE);
                    }
                } else {
                    getEmptyTextView().setVisibility(View.GONE);
                    getItemsRecyclerView().setVisibility(View.VISIBLE);
                    if(isChipsVisible()) {
                        getChipsRecyclerView().setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        itemsAdapter.registerAdapterDataObserver(observer);
        // Run once by hand so the initial data sets the right visibility before any change is
        // reported.
        observer.onChanged();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_shop);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // A swipe forces a channel index reload; the spinner is stopped in refreshContent, which
        // update calls for events from the library provider.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLibraryProvider().loadChannelIndex(true);
            }
        });

        //search
        searchContainer = view.findViewById(R.id.layout_shop_search);
        searchResultEmptyView = (LinearLayout) view.findViewById(R.id.layout_shop_search_result_empty);
        searchView = (SearchView) view.findViewById(R.id.searchview_shop);
        searchTeaserSeparator = view.findViewById(R.id.view_shop_search_teaser_separator);
        searchResultContainer = (LinearLayout) view.findViewById(R.id.layout_shop_search_result);

        if(searchEnabled) {

            // show the separator only while the teaser image is visible
            searchTeaserSeparator.setVisibility((((MainActivity) getActivity()).teaserImage != null && ((MainActivity) getActivity()).teaserImage.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

            TextView messageView = (TextView) view.findViewById(R.id.textview_search_result_empty_message);

            Button onlineButton = (Button) view.findViewById(R.id.button_search_result_empty_online);

            // Category mode searches online and never shows the fallback button; library mode
            // searches the local library and shows the button only with SearchFallbackOnline.
            if (viewType == ShopFragmentViewType.SHOP_CATEGORY) {
                search = new BookSearchOnline(getActivity());

                // set the text for an empty list
                messageView.setText("Die Suche hat leider keine Treffer ergeben");

                onlineButton.setVisibility(View.GONE);

            } else {
                search = new BookSearchOffline(getActivity());

                // set the text for an empty list
                messageView.setText("Die Suche in Ihrer Bibliothek hat leider keine Treffer ergeben");

                if (searchFallbackOnline) {

                    onlineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the results of this fragment before switching to the other
                            // component.
                            setSearchLayoutVisibility(false);

                            // switch to the online shop and apply the search query when the shop is shown
                            int mainComponentIndex = app.appComponents.indexOf(appComponent) - 1;

                            // switch to the shop
                            MainActivity mainActivity = (MainActivity) getActivity();
                            // The target is taken to be the component just before this one in
                            // app.appComponents, hence the index minus one.
                            mainActivity.selectBottomItem(mainComponentIndex);

                            // instruct the fragment to apply the search query after it has been selected
                            AppComponentFragment fragment = mainActivity.getCurrentFragment();
                            // The query is stored as pending rather than searched now, so the
                            // target fragment submits it from its own onResume.
                            if (fragment != null && fragment instanceof ShopFragment) {
                                ((ShopFragment) fragment).setPendingQuery(getSearch().getQuery());
                            }
                        }
                    });

                } else {
                    onlineButton.setVisibility(View.GONE);
                }
            }

            // This fragment receives the search's progress callbacks and redraws the result list
            // from them.
            search.setListener(this);

            // remove the background of the chips
            chipsRecyclerView.setBackgroundColor(Color.TRANSPARENT);

            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(viewType == ShopFragmentViewType.SHOP_CATEGORY
                    ? getString(R.string.lvb_search_editions_online)
                    : getString(R.string.lvb_search_editions_offline)
            );

            searchResultRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_shop_search_result);
            searchResultRecyclerView.setLayoutManager(new DefaultLinearLayoutManager(context));

            searchResultAdapter = new ShopSearchRecyclerViewAdapter(getActivity(), R.layout.search_result_header, R.layout.search_result_item, search);
            searchResultAdapter.setSelectionListener(this);
            searchResultRecyclerView.setAdapter(searchResultAdapter);

            // Kept final so the scroll listener can read its item positions.
            final LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getActivity());
            searchResultRecyclerView.setLayoutManager(searchLayoutManager);

            // checks the scroll position and decides whether to load the next results
            searchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can reach the end of the list, so other scrolls are
                    // ignored.
                    if (dy > 0) {
                        firstVisible = searchLayoutManager.findFirstVisibleItemPosition(); // index of the first visible element
                        totalCount = searchLayoutManager.getItemCount(); // number of all items in the list (so far) of the adapter
                        visibleCount = searchLayoutManager.getChildCount();

                        // Requests the next page when no search is running, the search reports
                        // more results and the last loaded item is in view; online searches also
                        // need a network. Example: first visible 12 and 8 visible with 20 loaded
                        // gives 12 + 8 >= 20, so performSearch runs.
                        if (!getSearch().isSearching() && getSearch().isMoreAvailable() && firstVisible + visibleCount >= totalCount
                                && (
                                getSearch() instanceof BookSearchOffline ||
                                        WebUtils.isNetworkAvailable(getActivity())
                        )) {
                            getSearch().performSearch();
                        }
                    }

                }
            });

        } else {
            // Without search the whole search area is hidden and search stays null.
            searchContainer.setVisibility(View.GONE);
        }

        return view;
    }

    protected TextView getEmptyTextView(){
        return emptyTextView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        shopItemListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if(app.loginProvider != null){
            // Stops login events while paused; onResume registers again.
            app.loginProvider.deleteObserver(this);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Any edit cancels a running search so its results stop coming in; clearing the text also
        // hides the result panel.
        if (search.isSearching()) {
            search.cancel();
        }

        if(StringUtils.isBlank(newText)){
            setSearchLayoutVisibility(false);


        }
        // Returning true tells the SearchView the change was handled here.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        SeltatecAndroidApplication app = (SeltatecAndroidApplication) getActivity().getApplication();

        // Blank queries are ignored. Library searches run offline and need no network, while shop
        // searches only start if checkNetworkConnection succeeds.
        if(StringUtils.isNotBlank(query)) {

            //allow search if network is available or according to type of library
            if(viewType == ShopFragmentViewType.LIBRARY_ALL || app.checkNetworkConnection(getActivity())){

                setSearchLayoutVisibility(true);
                searchResultRecyclerView.setVisibility(View.VISIBLE);
                searchResultEmptyView.setVisibility(View.GONE);
                // Dropping focus closes the keyboard so the results are visible.
                searchView.clearFocus();

                // Starts a fresh search with 3 as its second argument and the logged-in user, or
                // null when there is no login provider.
                search.startSearch(query, 3, app.loginProvider != null? app.loginProvider.getUser() : null);

            }
        }

        // Returning true keeps the SearchView from handling the submit itself.
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();

        if(app.loginProvider != null){
            app.loginProvider.addObserver(this);
        }

        //report user visit
        if(viewType == ShopFragmentViewType.LIBRARY_ALL) {
            // Each resume reports one page view, named differently for library mode and category
            // mode.
            app.statisticsProvider.trackPageView("Meine Bibliothek", null);
        } else {
            app.statisticsProvider.trackPageView("Regal", null);

        }

        //update data
        refreshContent();

        // Taken only once: the field is cleared, then setQuery with submit true calls
        // onQueryTextSubmit, which starts the search.
        if(this.pendingQuery != null){
            String query = this.pendingQuery;
            this.pendingQuery = null;
            searchView.setQuery(query, true);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // categoryId is what onCreate restores; viewType is stored as its numeric value.
        outState.putInt("viewType", viewType.getValue());
        outState.putString("selectedCategoryId", categoryId);
    }

    /*
     * ShopCategoryRecyclerViewAdapter.ClickListener
     * */
    @Override
    public void onCategoryClick(View view, int position) {

    }

    @Override
    public void onChipClick(String categoryId, String categoryName){
        // Only the category changes; loadBooks then pushes the new books and chips to the adapters
        // and falls back to "0" for an unknown id.
        this.categoryId = categoryId;
       loadBooks();
    }


    @Override
    public void onBookClick(String id) {
        if (shopItemListener != null){
            shopItemListener.onShopItemSelected(id);
        }
    }

    @Override
    public void onItemClick(View view, int position){
        MainActivity activity = (MainActivity) getActivity();
        // The position must index the adapter's current data; the book is opened through the
        // activity.
        activity.openBook(itemsAdapter.getItem(position).getId(), getActivity(), null, null, false, null, null, true);

    }

    /**
     * search results
     */
    @Override
    public void onSearchResultSelected(SearchResultSection section, SearchResultEntry entry) {

        MainActivity libraryActivity = (MainActivity) getActivity();

        // Book sections open the tapped book. Other sections open a book in PDF mode together with
        // the query: a null entry means the section itself was tapped, so the first entry's book
        // opens at page "1" with index 0; otherwise the entry's page opens, with the entry's index
        // in its section for offline searches and null for online ones.
        if (section.getType() == SearchResultSection.ResultSectionType.BOOKS) {

            libraryActivity.openBook(entry.getBookId(), getActivity(), null, null, false, null, null, true);

        } else {

            String query = getSearch().getQuery();

            if (entry == null) {
                // This case requires the section to hold at least one entry.
                libraryActivity.openBook(section.getEntries().get(0).getBookId(), getActivity(), ReaderContainerActivity.ReaderMode.PDF, "1", true, query, 0, true);
            } else {

                // Get the result within the section
                Integer resultIndex = (getSearch().getClass() == BookSearchOffline.class) ? section.getEntries().indexOf(entry) : null;

                // open the book
                int page = Integer.parseInt(entry.getPageNumber());

                // open the book
                libraryActivity.openBook(entry.getBookId(), getActivity(), ReaderContainerActivity.ReaderMode.PDF, Integer.toString(page), true, query, resultIndex, true);
            }
        }
    }

    @Override
    public void onSearchFinished(boolean moreAvailable) {

        // The choice between the empty message and the list rests on the entry count of the whole
        // result; moreAvailable is not read here, since the scroll listener asks the search
        // directly.
        if (getSearch().getResult().getEntries().size() > 0) {
            searchResultEmptyView.setVisibility(View.GONE);
            searchResultRecyclerView.setVisibility(View.VISIBLE);
        } else {
            searchResultEmptyView.setVisibility(View.VISIBLE);
            searchResultRecyclerView.setVisibility(View.GONE);
        }

        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBookSearchStarted() {
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable o, Object arg) {

        // Library provider events reload through refreshContent. Login events count only in
        // category mode: with hideUnauthorized set and no user logged in, the selection returns to
        // root "0"; the books are then reloaded under the current permissions and, with
        // RefreshOnLogin, the channel index is forced to reload.
        if(o == libraryProvider){ //event from library provider
            refreshContent();
        } else if(viewType == ShopFragmentViewType.SHOP_CATEGORY && o == app.loginProvider){ //event from login provider

            if (hideUnauthorized && app.loginProvider.getUser() == null){
                this.categoryId = "0";
            }

            loadBooks();

            if (refreshOnLogin){
                libraryProvider.loadChannelIndex(true);
            }

        }
    }

    private boolean isChipsVisible() {
        return chipsVisible;
    }

    private LibraryProvider getLibraryProvider() {
        return libraryProvider;
    }

    protected RecyclerView getItemsRecyclerView(){
        return itemsRecyclerView;
    }
    protected RecyclerView getChipsRecyclerView(){
        return chipsRecyclerView;
    }

    /**
     * Null when search is disabled in the config.
     */
    protected Search getSearch() {
        return search;
    }

    //allow setting a query from other instances
    protected void setPendingQuery(String query){
        storePendingQuery(query);
    }

    protected void setSearchLayoutVisibility(boolean isVisible){
        setSearchLayoutVisible(isVisible);
    }

}
