/*
 * A news dashboard screen that also shows a single category when categoryId is set. onCreateView
 * builds the news data source and grid adapter, then fills the adapter from Realm. RefreshNewsTask
 * reloads the slider feed and the data source in the background and then fills the adapter again.
 * Selections in the grid are routed to MainActivity for articles, events, channels, books, links
 * or the newsletter. An EventBus subscription, registered in onCreate and released in onDestroy,
 * rebuilds everything when the application language changes.
 */
package de.seltatec.android.view.news;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.events.ApplicationLanguageChangedEvent;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.core.xml.NewsSliderParser;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.news.NewsArticle;
import de.seltatec.android.domain.news.NewsChannel;
import de.seltatec.android.domain.news.NewsSliderItem;
import de.seltatec.android.news.AppComponentNews;
import de.seltatec.android.news.datasource.rss.NewsDataSourceRss;
import de.seltatec.android.view.AppComponentFragment;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.common.layout.VarColumnGridLayoutManager;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

public class NewsFragment extends AppComponentFragment implements NewsAdapter.NewsGridSelectionListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private NewsAdapter newsAdapter;
    private String categoryId = null;
    private String sliderUrl;

    /*** LIFECYCLE ****************************************************************************************************/

    @Override
    public void onSliderItemSelected(NewsSliderItem item){
        MainActivity activity = (MainActivity) getActivity();
        // Newsletter items take precedence: they open the newsletter screen whatever their object
        // id holds.
        if (item.getSliderItemType() == NewsSliderItem.SliderItemType.NEWSLETTER.getValue()){
            activity.showNewsletter();
            return;
        }
        if (StringUtils.isNotBlank(item.getObjectId()) && (item.getObjectId().toLowerCase().startsWith("http://") || item.getObjectId().toLowerCase().startsWith("https://"))){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getObjectId()));
            startActivity(intent);
            return;
        }

        // Book ids are stored in lower case, so the lookup lowercases the object id. For example,
        // "ABC12" finds the book with id "abc12".
        Book b = realm.where(Book.class).equalTo("id",StringUtils.lowerCase(item.getObjectId())).findFirst();
        // A book that is missing, deleted or expired cannot be opened, so an alert is shown
        // instead.
        if (b== null || b.getInstallationState() == Book.InstallationState.DELETED.getValue() || b.getInstallationState() == Book.InstallationState.EXPIRED.getValue()){
            activity.showAlertDialog(getResources().getString(R.string.lvb_library_catalog_unavailable_title),getResources().getString(R.string.lvb_library_catalog_unavailable_body),null,getResources().getString(R.string.lvb_library_catalog_unavailable_button_ok),null);
            return;
        }
        activity.openBook(item.getObjectId().toLowerCase(),getActivity(),null,null,false,null,null,true);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the category across recreation; the key matches the one written in
            // onSaveInstanceState.
            categoryId = savedInstanceState.getString("selectedNewsCategoryId");
        }
        // Registration here is paired with the unregister in onDestroy; without it onEvent is
        // never delivered.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home, container, false);

        // Swipe Refresh Layout
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always forces a reload, unlike the non-forced refresh from
                // onResume.
                refreshNews(true);
            }
        });

        // Recyclerview
        recyclerView = rootView.findViewById(R.id.recyclerview_news);

        // load data
        setupNewsList();
        // Must follow setupNewsList, which installs the data source and creates newsAdapter that
        // this call reads and fills.
        populateAdapter();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ApplicationLanguageChangedEvent e) {

        // When the event is enabled, every stored slider item and article is deleted in one
        // transaction, so content in the old language is not shown after the switch.
        if(e.isEnabled()) {

            try (Realm realm = Realm.getDefaultInstance()) {

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.delete(NewsSliderItem.class);
                        realm.delete(NewsArticle.class);
                    }
                });
            }
        }

        // The data source is rebuilt for the new language, the grid is refilled from what is
        // stored, and a forced reload fetches fresh content.
        setupNewsList();
        populateAdapter();
        refreshNews(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        app.statisticsProvider.trackScreen("News", null);

        // Runs on every resume without forcing, leaving the data source to decide whether a reload
        // is due.
        refreshNews(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedNewsCategoryId", categoryId);
    }

    /*** PRIVATE METHODS *********************************************************************************************/

    private void setupNewsList() {

        // Create the data source
        try {
            AppComponentNews dashboard = (AppComponentNews) appComponent;

            // Falls back to "DE" when the current language has no "Language" entry.
            String languageKey = app.currentLanguage.optString("Language","DE");
            JSONArray newsLanguages = appComponent.getConfig().getJSONArray("NewsLanguages");

            // The first configured news language is the default; it is kept when there is only one
            // entry or none matches. For example, with key "EN" and entries [DE, EN], the EN entry
            // is chosen; with key "FR", DE stays.
            JSONObject currentNewsLanguage = newsLanguages.optJSONObject(0);

            if(newsLanguages.length() > 1) {

                for (int i = 0; i < newsLanguages.length(); i++) {
                    JSONObject currentLanguage = newsLanguages.optJSONObject(i);
                    if (currentLanguage.optString("Language").equals(languageKey)) {
                        currentNewsLanguage = currentLanguage;
                        break;
                    }
                }
            }

            dashboard.setDataSource(new NewsDataSourceRss(currentNewsLanguage, app.libraryProvider,app.configuration));

            // An empty slider URL disables both the slider header below and the slider download in
            // RefreshNewsTask.
            if(appComponent.getConfig().optBoolean("NewsSliderEnabled")) {
                sliderUrl = currentNewsLanguage.optString("NewsSliderUrl", "");
            }else{
                sliderUrl = "";
            }

        } catch (Exception e) {
            // A failure here is only logged; the adapter is still built below. If it happens
            // before sliderUrl is set, the blank check below leaves the slider header off.
            Log.e("SELTATEC", "could not instantiate news data source: " + Log.getStackTraceString(e));
        }

        // setup the news adapter
        newsAdapter = new NewsAdapter(getActivity().getApplicationContext(), realm, new ArrayList<NewsChannel>(), R.layout.news_grid_header, R.layout.news_grid_item, (categoryId == null && StringUtils.isNotBlank(sliderUrl)));
        newsAdapter.setSelectionListener(this);
        newsAdapter.setHasStableIds(true);
        recyclerView.setAdapter(newsAdapter);

        // set the layout manager
        final VarColumnGridLayoutManager layoutManager = new VarColumnGridLayoutManager(getContext(),(int) getResources().getDimension(R.dimen.news_item_width), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // Header rows span the full grid width, while every other row takes one column.
                return newsAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    private void refreshNews(boolean force) {
        // A new task is created on each call because an AsyncTask instance can only be executed
        // once.
        new RefreshNewsTask(force,(SeltatecAndroidApplication) getActivity().getApplication()).execute();
    }

    private void populateAdapter() {
        AppComponentNews component = (AppComponentNews) appComponent;
        // Channels are taken from the data source only for their ids, type, sorting and dashboard
        // limit. The content shown comes from the stored Realm copies.
        List<NewsChannel> channels = component.getDataSource().getChannels();

        List<NewsChannel> detachedChannels = new ArrayList<>();

        // only fetch the number of desired articles per channel
        try (Realm realm = Realm.getDefaultInstance()) {
            for (NewsChannel c : channels) {

                // On the dashboard each channel shows its own configured number of items. In
                // category mode the list is unlimited.
                int numberOfDashboardItems = (categoryId == null) ? c.getNumberOfDashboardItems() : Integer.MAX_VALUE;

                // In category mode only the channel whose id matches categoryId is kept.
                if (categoryId != null && !categoryId.equals(c.getId())) {
                    continue;
                }

                NewsChannel mc = realm.where(NewsChannel.class).equalTo("id", c.getId()).findFirst();

                // A channel that has not been stored yet is skipped rather than shown empty.
                if(mc == null) {
                    continue;
                }

                // Detaching lets the list be cleared and trimmed without writing to the database,
                // and keeps the objects usable after this Realm instance is closed.
                mc = realm.copyFromRealm(mc);
                detachedChannels.add(mc);

                // Reset the article collection of the detached copy
                mc.getNewsArticles().clear();

                List<NewsArticle> articles;

                // Events only need to be unexpired, so future events are listed. Other channels
                // also require validFrom to have passed.
                if (c.getChannelType() == NewsChannel.ChannelType.EVENTS.getValue()) {

                    articles = realm.where(NewsArticle.class)
                            .equalTo("newsChannel.id", mc.getId())
                            .greaterThan("validTo",new Date())
                            .sort("publicationDate",(c.getSorting() == NewsChannel.Sorting.ASCENDING.getValue()) ? Sort.ASCENDING : Sort.DESCENDING)
                            .findAll();
                } else {
                    articles = realm.where(NewsArticle.class)
                            .equalTo("newsChannel.id", mc.getId())
                            .lessThanOrEqualTo("validFrom",new Date()).greaterThan("validTo",new Date())
                            .sort("publicationDate", (c.getSorting() == NewsChannel.Sorting.ASCENDING.getValue()) ? Sort.ASCENDING : Sort.DESCENDING)
                            .findAll();
                }

                // The full count of valid articles is recorded before trimming. For example, with
                // 12 valid articles and a limit of 4, numberOfArticles is 12 but only 4 articles
                // are copied.
                mc.setNumberOfArticles(articles.size());

                for (int i = 0; i < Math.min(numberOfDashboardItems, articles.size()); i++) {
                    mc.getNewsArticles().add(realm.copyFromRealm(articles.get(i)));
                }
            }
        }

        newsAdapter.setChannels(detachedChannels);
        // Ends the pull-to-refresh spinner, whether the fill was triggered by a swipe or not.
        refreshLayout.setRefreshing(false);
    }

    /*** STATIC INSTANCE CREATION ***********************************************************************************/

    public static NewsFragment newInstance(int appComponentId) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        // The component id is passed through the arguments bundle under the key "appComponentId".
        args.putInt("appComponentId", appComponentId);
        fragment.setArguments(args);
        return fragment;
    }
    /*** NAVIGATION *************************************************************************************************/

    private void openArticle(NewsArticle article) {

        AppComponentNews component = (AppComponentNews) appComponent;
        // The article id is stored as the component title before navigating.
        component.setTitle(article.getId());

        if (article.getNewsChannel().getChannelType() == NewsChannel.ChannelType.EVENTS.getValue()) {
            ((MainActivity) getActivity()).openEvent(article.getId());
        } else {
             ((MainActivity) getActivity()).openNewsDetail(article.getId());
        }
    }

    /*** NEWSGRIDSELECTIONLISTENER *******************************************************************************/

    @Override
    public void onArticleSelected(NewsArticle article) {
        openArticle(article);
    }

    @Override
    public void onChannelSelected(NewsChannel channel) {
        // Drilling into a channel is possible only from the dashboard and only when the channel
        // has articles to show.
        if (categoryId == null && channel.getNewsArticles().size() > 0) {
            ((MainActivity) getActivity()).showNews(componentId, channel.getId());
        }
    }

    private class RefreshNewsTask extends AsyncTask<String, Void, Void> {

        private boolean forceRefresh;
        private SeltatecAndroidApplication application;

        @Override
        protected Void doInBackground(String... params) {
            // Without a network connection the task does nothing. onPostExecute still refills the
            // grid from stored data.
            if (!WebUtils.isNetworkAvailable(getActivity())) {
                return null;
            }

            try{
                application.libraryProvider.setLoading(true);
                // The slider and the data source are refreshed in separate try blocks, so a slider
                // failure does not stop the news refresh.
                if(StringUtils.isNotBlank(sliderUrl)){
                    //----> Create custom URL to prevent caching
                    Mustache.Compiler compiler = Mustache.compiler();
                    // Missing template variables render as empty strings instead of failing
                    // compilation or execution.
                    Template template = compiler.defaultValue("").compile(sliderUrl);

                    //----> Update Base URl
                    Map<String, Object> urlParams = new HashMap<>();
                    // Substitutes the current epoch milliseconds for {{timestamp}}, so
                    // "feed?t={{timestamp}}" becomes a URL that differs on every load.
                    urlParams.put("timestamp", new Date().getTime());
                    String baseUrl = template.execute(urlParams);

                    //----> Load slider
                    new NewsSliderParser().loadNewsSlider(baseUrl);
                }
            }catch (Exception e){
                Log.d("SELTATEC", "could not refresh news slider items: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            try {
                // refresh the data source
                AppComponentNews component = (AppComponentNews) appComponent;
                // Passes the force flag through: true for swipe and language change, false for
                // onResume.
                component.getDataSource().refresh(forceRefresh);
            } catch (Exception e) {
                Log.d("SELTATEC", "could not refresh news items: " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void someParam) {

            // Runs on the main thread and refills the grid half a second after the background work
            // finishes.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    populateAdapter();
                }
            }, 500);
        }

        private RefreshNewsTask(boolean forceRefresh, SeltatecAndroidApplication application){
            this.forceRefresh = forceRefresh;
            this.application = application;
        }
    }
}
