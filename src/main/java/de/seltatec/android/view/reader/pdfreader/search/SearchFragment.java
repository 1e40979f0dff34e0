/*
 * Searches a book whose pages are stored as separate one-page PDF files in the book's downloads
 * folder, and lists the hits. Submitting a query cancels any running SearchTask and starts a new
 * one, which opens the pages one by one with Pdfium in the background. The task turns each hit
 * into a SearchResult and hands it to the adapter on the UI thread as soon as it is found.
 * updateVisibility swaps the list for an empty-state text when a non-blank query has no hits. Book
 * id, page size and page count come from newInstance's arguments or, after recreation, from the
 * saved state, and taps and cleared queries are reported to the SearchResultSelectionListener.
 */
package de.seltatec.android.view.reader.pdfreader.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchFragment extends Fragment
{
    private ListView listView;
    private TextView emptyView;

    private SearchView searchView;
    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    public SearchAdapter adapter;

    private SearchResultSelectionListener listener;

    private String bookId;
    private String bookPath;
    /**
     * bookWidth and bookHeight are passed to Pdfium's page search as the page size.
     */
    private int bookWidth;
    private int bookHeight;
    /**
     * Pages 1 to pageCount are searched, one file each.
     */
    private int pageCount;
    private SearchTask searchTask;


    /**
     * The argument keys must match those read in onViewCreated and written in onSaveInstanceState.
     */
    public static SearchFragment newInstance(String bookId, int pageWidth, int pageHeight, int numberOfPages)
    {
        SearchFragment f = new SearchFragment();

        Bundle args = new Bundle();
        args.putString("BOOK_ID", bookId);
        args.putInt("BOOK_WIDTH", pageWidth);
        args.putInt("BOOK_HEIGHT", pageHeight);
        args.putInt("numberOfPages", numberOfPages);

        f.setArguments(args);

        return f;
    }


    private void updateVisibility()
    {
        // The message shows only when there are no hits and the query is non-blank; with a blank
        // query and no hits the empty list stays visible instead.
        boolean empty = (adapter.getCount() == 0) && StringUtils.isNotBlank(searchView.getQuery());

        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void setSelectionListener(SearchResultSelectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.reader_menu_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins over the arguments, so the values written in onSaveInstanceState come
        // back after recreation.
        if (savedInstanceState != null)
        {
            bookId = savedInstanceState.getString("BOOK_ID");
            bookWidth = savedInstanceState.getInt("BOOK_WIDTH");
            bookHeight = savedInstanceState.getInt("BOOK_HEIGHT");
            pageCount = savedInstanceState.getInt("numberOfPages");
        }
        else
        {
            bookId = getArguments().getString("BOOK_ID");
            bookWidth = getArguments().getInt("BOOK_WIDTH");
            bookHeight = getArguments().getInt("BOOK_HEIGHT");
            pageCount = getArguments().getInt("numberOfPages");
        }

        // Example: a booksPath of "/data/books" and book id "42" give "/data/books/42", which the
        // task extends to each page file.
        bookPath = ((SeltatecAndroidApplication) getActivity().getApplication()).booksPath + File.separator + bookId;

        adapter = new SearchAdapter(getActivity());

        listView = (ListView) view.findViewById(R.id.listview_reader_search);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                if (listener != null)
                {
                    SearchResult result = (SearchResult) adapter.getItem(position);
                    listener.onResultSelected(result);
                }
            }
        });

        searchView = (SearchView) view.findViewById(R.id.searchview_reader);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // The query is set before the new task runs, so the rows drawn for its hits
                // highlight the new query.
                adapter.setQuery(query);
                // With false the old thread is not interrupted; its page loop sees isCancelled
                // before the next page, and a cancelled AsyncTask does not run onPostExecute.
                if (searchTask != null)
                {
                    // the hits of the previous query are no longer wanted
                    searchTask.cancel(false);
                }
                searchTask = new SearchTask(getActivity());
                searchTask.execute(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText)
            {
                // A blank query clears the hits and reports a restart, but only when a listener is
                // set; without one the old hits stay listed.
                if (listener != null && StringUtils.isBlank(searchText))
                {
                    adapter.clear();
                    updateVisibility();
                    listener.onSearchStarted();
                }

                return false;
            }
        });

        emptyView = (TextView) view.findViewById(R.id.textview_reader_search_empty);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("BOOK_ID", bookId);
        outState.putInt("BOOK_WIDTH", bookWidth);
        outState.putInt("BOOK_HEIGHT", bookHeight);
        outState.putInt("numberOfPages", pageCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds one hit: the 1-based page file number, the first four comma-separated values of
     * Pdfium's hit string as the locator, and the cleaned excerpt.
     */
    public class SearchResult
    {
        private String locator;
        private String excerpt;
        private int page;

        public SearchResult(int page, String locator, String excerpt)
        {
            this.page = page;
            this.locator = locator;
            this.excerpt = excerpt;
        }

        public String getLocator()
        {
            return locator;
        }

        public String getExcerpt()
        {
            return excerpt;
        }

        public int getPage()
        {
            return page;
        }
    }


    /**
     * Runs one search for the query in queries[0], visiting pages in order and publishing each hit
     * as a SearchResult progress value.
     */
    private class SearchTask extends AsyncTask<String, SearchResult, Void>
    {
        /**
         * Used only to create the PdfiumCore.
         */
        Activity activity;

        public SearchTask(Activity activity)
        {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(String... queries)
        {
            try
            {

                PdfiumCore pdfiumCore = new PdfiumCore(activity);
                // The page number starts at 1 and includes pageCount, so a count of 0 searches
                // nothing; isCancelled is checked before each page.
                for (int page = 1; page <= pageCount && !isCancelled(); page++)
                {

                    // Example: page 3 is read from bookPath/downloads/seite_3.pdf.
                    String path = bookPath + File.separator + "downloads" + File.separator + "seite_" + page + ".pdf";

                    PdfDocument pdfDocument = null;
                    try
                    {
                        pdfDocument =
                                pdfiumCore.newDocument(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));


                        // Each file holds a single page, so index 0 is always the page searched.
                        int pageIndex = 0;
                        pdfiumCore.openPage(pdfDocument, pageIndex);

                        // each hit starts with four comma-separated locator values followed by the excerpt
                        List<String> searchResults = pdfiumCore.searchPage(pdfDocument, pageIndex, queries[0], bookWidth, bookHeight);
                        for (String searchResult : searchResults)
                        {
                            // Example: hit "10,20,30,40,some text, more" gives locator
                            // "10,20,30,40" and excerpt "some text, more"; split merges adjacent
                            // commas, and a hit with fewer than four values throws, which skips
                            // the rest of that page.
                            String[] values = StringUtils.split(searchResult, ",");
                            String locator = values[0] + "," + values[1] + "," + values[2] + "," + values[3];

                            // Line breaks become spaces and normalizeSpace then collapses
                            // whitespace runs, so "foo\r\n  bar" becomes "foo bar".
                            String excerpt = StringUtils.normalizeSpace(StringUtils.substringAfter(searchResult, locator + ",").trim().replaceAll("\\r\\n|\\r|\\n", " "));
                            // publishProgress hands the hit to onProgressUpdate on the UI thread,
                            // so results appear while later pages are still searched.
                            publishProgress(new SearchResult(page, locator, excerpt));
                        }
                    }
                    catch (Exception e)
                    {
                        // a page that can't be opened or searched is skipped, the search goes on with the next one
                        Log.e("SELTATEC", "search failed on page " + page + ": " + e.getMessage());
                    }
                    finally
                    {
                        // The document is closed whether the page search succeeded or threw.
                        if (pdfDocument != null)
                        {
                            pdfiumCore.closeDocument(pdfDocument);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // This outer catch covers failures outside the per-page handling, such as creating
                // PdfiumCore; the task then ends with whatever hits were already published.
                Log.e("SELTATEC", "search failed: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs only when the task was not cancelled, after the last page, so the empty text
            // appears once a search with no hits has finished.
            updateVisibility();
        }

        @Override
        protected void onProgressUpdate(SearchResult... result)
        {
            // Each publishProgress call passes one result, so only result[0] is read.
            adapter.addResult(result[0]);
            updateVisibility();
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the background work starts, so the previous hits are
            // gone before the first new one arrives.
            adapter.clear();
        }
    }

    /**
     * onSearchStarted is called when the query text turns blank, and onResultSelected is called
     * with the tapped hit.
     */
    public interface SearchResultSelectionListener
    {
        void onSearchStarted();

        void onResultSelected(SearchResult item);

        void onSelectionCleared();
    }

}
