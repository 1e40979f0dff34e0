/*
 * Runs the book search against a remote service through Retrofit and converts each response into
 * the shared SearchResult. startSearch resets state and calls performSearch, which requests the
 * next page of results and enqueues the call. The callback builds a books section plus one PDF
 * section per returned book, then finishSearch clears the searching flag. Only the most recent
 * call counts: a new request cancels the previous one, and callbacks from any other call are
 * dropped. Listener methods are called directly, without posting to a handler.
 */
package de.seltatec.android.core.search.books;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.util.Log;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.search.Search;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.SearchResultSection;
import de.seltatec.android.model.User;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class BookSearchOnline extends Search {
    private final Context context;

    public BookSearchOnline(Context context){
        this.context=context;
    }

    /**
     * Page requested from the service; resetSearch sets it to -1 so the first request asks for
     * page 0 and each later performSearch asks for the next one.
     */
    private int searchPage=0;
    /**
     * Results per page, replaced by initialAmount in startSearch.
     */
    private int pageSize=3;
    /**
     * The only call whose responses are applied; the callbacks compare against it by identity.
     */
    private Call<BookSearchOnlineResult> searchCall;

    private static final SimpleDateFormat dateFormat=new SimpleDateFormat("dd. MMMM yyyy");

    /**
     * Passes false to onSearchFinished in every case. After a failure the caller sees an emptied
     * result, because cancelled was set before this runs and triggers resetSearch.
     */
    private void finishSearch() {
        searching = false;


        if(cancelled){
            resetSearch();
        }
        cancelled = false;

        if(listener !=null){
            listener.onSearchFinished(false);
        }
    }

    private void resetSearch() {
        query="";
        result.getSections().clear();
        moreAvailable=true;
        searchPage=-1;
    }

    @Override
    public void startSearch(String query, int initialAmount, User user) {
        this.pageSize =initialAmount;

        searching=true;
        resetSearch();
        this.query=query;

        // On the calling thread this only builds and enqueues the request; the response arrives
        // later through the callback.
        performSearch();


    }

    @Override
    public void onQueryChanged(String query) {
        //ignore this for now
    }

    @Override
    public void performSearch() {
        searching=true;
        cancelled=false;
        searchPage++;

        if(listener!=null){
            listener.onSearchStarted();
        }

        // Parses validFrom in responses as yyyyMMdd dates, which dateFormat then turns into
        // display text.
        Gson gson=new GsonBuilder().setDateFormat("yyyyMMdd").create();

        // Rebuilt on each request; the base URL comes from the UrlBookSearchBase config entry.
        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl(((SeltatecAndroidApplication) context.getApplicationContext()).globalLibraryComponent.getConfig().optString("UrlBookSearchBase"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        BookSearchOnlineService bookSearchOnlineService=retrofit.create(BookSearchOnlineService.class);

        //a request still running belongs to the previous search
        if(searchCall!=null){
            searchCall.cancel();
        }
        searchCall=bookSearchOnlineService.searchEditions(context.getPackageName(),query,searchPage,pageSize);
        searchCall
                .enqueue(new Callback<BookSearchOnlineResult>() {
                    @Override
                    public void onResponse(Call<BookSearchOnlineResult> call, Response<BookSearchOnlineResult> response) {
                        // Response of a superseded call; applying it would mix an older request's
                        // results into the current ones.
                        if(call!=searchCall){
                            return;
                        }
                        if(response.isSuccessful()){
                            BookSearchOnlineResult searchResult=response.body();
                            // Whether more pages exist is taken from the server here, while the
                            // offline search derives it from counts.
                            moreAvailable=searchResult.hasMoreResults;
                            for(BookSearchOnlineResult.BookSearchOnlineResultEntry entry:searchResult.results){
                                // Results accumulate across pages; the books section is created
                                // only while result is still empty.
                                if(result.getSections().size()==0) {
                                    //add first section
                                    SearchResultSection section=new SearchResultSection();
                                    section.setType(SearchResultSection.ResultSectionType.BOOKS);
                                    section.setTitle("Neueste Ausgaben");
                                    result.getSections().add(section);
                                }

                                SearchResultEntry bookEntry=new SearchResultEntry();
                                bookEntry.setText(entry.title);
                                bookEntry.setPageNumber(dateFormat.format(entry.validFrom));
                                bookEntry.setImageUrl(entry.image);
                                bookEntry.setBookId(entry.customId);

                                result.getSections().get(0).getEntries().add(bookEntry);

                                // Same headings as the offline search: only the first PDF section,
                                // created when just the books section exists, is titled Inhalte.
                                String title=null;
                                if (result.getSections().size()==1){
                                    title="Inhalte";
                                }

                                SearchResultSection section=new SearchResultSection();
                                section.setType(SearchResultSection.ResultSectionType.PDF);
                                section.setTitle(title);
                                section.setSubtitle(entry.title);
                                result.getSections().add(section);

                                for (BookSearchOnlineResult.BookSearchOnlineResultTextPassage textPassage:entry.textPassages){
                                    SearchResultEntry textPassageEntry=new SearchResultEntry();

                                    textPassageEntry.setText(textPassage.extract);
                                    // Passage page indices are zero-based; the displayed number
                                    // adds one, so 0 shows as page 1.
                                    textPassageEntry.setPageNumber(Integer.toString(textPassage.pageIndex+1));
                                    textPassageEntry.setBookId(entry.customId);

                                    result.getSections().get(result.getSections().size()-1).getEntries().add(textPassageEntry);
                                }
                            }

                            if(listener !=null){
                                listener.onResultsUpdated();
                            }
                            finishSearch();
                        }else{
                            Log.e("EDITIONS_APP", "------> unknown error during search");
                            // Marking the search cancelled makes finishSearch reset the result and
                            // the query.
                            cancelled = true;
                            finishSearch();
                        }
                    }

                    @Override
                    public void onFailure(Call<BookSearchOnlineResult> call, Throwable t) {
                        if(call!=searchCall){
                            return;
                        }
                        Log.e("EDITIONS_APP", "------> error during search" + t.getLocalizedMessage(), t);
                        cancelled = true;
                        finishSearch();
                    }
                });
    }

    @Override
    public void cancel() {
        // Cancelling the call leads Retrofit to report onFailure for it; because it is still
        // searchCall, that path sets cancelled and runs finishSearch.
        cancelled=true;
        if(searchCall!=null){
            searchCall.cancel();
        }
    }
}
