/*
 * Searches the text of downloaded books on the device, book by book, and fills the shared
 * SearchResult in batches. startSearch loads the installed books from Realm, resets state and runs
 * performSearch on a background executor. performSearch walks the books from bookIndex up to the
 * current batch limit, searchBook scans each book's per-page PDF files, and finishSearch decides
 * whether more can be loaded. Listener callbacks are posted to the main looper through handler, so
 * startSearch must run before performSearch. A later performSearch call continues with the next
 * batch of books, and cancel either resets at once or lets the running loop stop and reset.
 */
package de.seltatec.android.core.search.books;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.search.Search;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.SearchResultSection;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.model.User;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class BookSearchOffline extends Search {

    private PdfiumCore pdfiumCore;
    /**
     * Incremented at the start of each performSearch; resetSearch sets it to -1 so the first batch
     * after a reset is 0.
     */
    private int searchRound =0;
    /**
     * Number of books per batch, replaced by initialAmount in startSearch.
     */
    private int pageSize =3;
    /**
     * Position in bookItems of the next book to search; it carries over between performSearch
     * calls so each batch resumes where the last one stopped.
     */
    private int bookIndex=0;
    /**
     * Maximum hits collected from one book before searchBook moves on.
     */
    private int maxResults =5;
    private int batchIndex=0;
    /**
     * Zero-based page of the current book, so page file names and displayed page numbers both use
     * pageIndex+1.
     */
    private int pageIndex=0;
    private final Activity activity;

    private static final SimpleDateFormat dateFormat=new SimpleDateFormat("dd. MMMM yyyy");
    private Handler handler;

    public BookSearchOffline(Activity activity){
        this.activity=activity;
    }

    /**
     * Holds the Book fields the search needs, read while the Realm query is iterated, with the
     * date already formatted for display.
     */
    private class BookItem{
        public BookItem(String id, String coverUrl, String title, String date) {
            this.id = id;
            this.coverUrl = coverUrl;
            this.title = title;
            this.date = date;
        }

        public String id;
        public String coverUrl;
        public String title;
        public String date;
    }

    private List<BookItem> bookItems=new ArrayList<>();

    /**
     * Replaces bookItems with every book whose installation state lies between DOWNLOADED and
     * OPENED inclusive, newest validFrom first, which fixes the order in which books are searched
     * and listed.
     */
    private void loadBooks() {
        bookItems.clear();
        Realm realm = Realm.getDefaultInstance();
        Iterator<Book> books = realm.where(Book.class)
                .greaterThanOrEqualTo("installationState", Book.InstallationState.DOWNLOADED.getValue())
                .and().lessThanOrEqualTo("installationState", Book.InstallationState.OPENED.getValue())
                .sort("validFrom", Sort.DESCENDING)
                .findAll().iterator();
        while(books.hasNext()){
            Book book=books.next();
            BookItem bookItem=new BookItem(book.getId(),book.getCoverSmall(),book.getTitle(), dateFormat.format(book.getValidFrom()));
            bookItems.add(bookItem);
        }
    }

    /**
     * Scans page files seite_1.pdf, seite_2.pdf and so on under the book's downloads folder,
     * searching page 0 of each file, and stops at the first missing file, on cancel, or after
     * maxResults hits. The first hit adds the book to section 0 and opens a new PDF section for
     * it; every hit then goes into the last section.
     */
    private void searchBook(final BookItem bookItem) {
        pageIndex=0;
        if(pdfiumCore ==null){
            pdfiumCore =new PdfiumCore(activity);
        }
        String bookRoot=((SeltatecAndroidApplication)activity.getApplication()).booksPath+ File.separator+bookItem.id;

        // Local flag, separate from the searching field; it turns false only when the next page
        // file is absent.
        boolean searching=true;
        int foundResults=0;
        while(!cancelled && searching && foundResults<maxResults){
            String filename=bookRoot+ File.separator+"downloads"+File.separator+"seite_"+(pageIndex+1)+".pdf";
            File pageFile=new File(filename);
            if(pageFile.exists()){
                PdfDocument doc =null;
                try{
                        ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
                        doc =pdfiumCore.newDocument(parcelFileDescriptor);
                        pdfiumCore.openPage(doc, 0);
                        List<String> hits=pdfiumCore.searchPage(doc,0,query,600,800);
                        for(String data:hits){
                            String[] pageAttributes=StringUtils.split(data,",");
                            // The first four comma-separated fields are rebuilt into a prefix so
                            // it can be stripped, leaving the hit's text, which is then put on one
                            // line with runs of whitespace collapsed.
                            String prefix=pageAttributes[0]+","+pageAttributes[1]+","+pageAttributes[2]+","+pageAttributes[3];
                            String text= StringUtils.removeStart(data,prefix+",").trim().replaceAll("\\r\\n|\\r|\\n"," ");
                            text=StringUtils.normalizeSpace(text);

                            //create section
                            if(result.getSections().isEmpty()){
                                //add first section
                                SearchResultSection section=new SearchResultSection();
                                section.setType(SearchResultSection.ResultSectionType.BOOKS);
                                section.setTitle("Neueste Ausgaben");
                                result.getSections().add(section);
                            }

                            //add result
                            SearchResultEntry entry=new SearchResultEntry();
                            entry.setText(text);
                            entry.setPageNumber(Integer.toString(pageIndex+1));
                            entry.setBookId(bookItem.id);

                            if(foundResults==0) {
                                //this is the first result - create a section and add a book item
                                SearchResultEntry bookEntry=new SearchResultEntry();
                                bookEntry.setText(bookItem.title);
                                bookEntry.setPageNumber(bookItem.date);
                                bookEntry.setImageUrl(bookItem.coverUrl);
                                bookEntry.setBookId(bookItem.id);
                                result.getSections().get(0).getEntries().add(bookEntry);

                                String title=null;
                                // Only the first PDF section gets the heading Inhalte; it is the
                                // first when the books section is the only section so far.
                                if (result.getSections().size()==1){
                                    title="Inhalte";
                                }

                                SearchResultSection section=new SearchResultSection();
                                section.setType(SearchResultSection.ResultSectionType.PDF);
                                section.setTitle(title);
                                section.setSubtitle(bookItem.title);
                                result.getSections().add(section);
                            }
                            // The last section is this book's PDF section, created by this hit or
                            // an earlier hit of the same book.
                            result.getSections().get(result.getSections().size()-1).getEntries().add(entry);

                            if(listener !=null){
                                // Posted to the main looper because this code runs on the executor
                                // thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResultsUpdated();
                                    }
                                });
                            }

                            foundResults++;
                            // Leaves the hit loop; the outer while then ends because foundResults
                            // is no longer below maxResults, though pageIndex still advances.
                            if(foundResults==maxResults){
                                break;
                            }
                        }
                }catch(Exception e) {
                    // A page that fails to open or search is logged and skipped, and the scan
                    // continues with the next page file.
                    Log.e("EDITIONS_APP", "error during search in pdf", e);
                }finally{
                    if(doc !=null){
                        pdfiumCore.closeDocument(doc);
                    }
                }
                pageIndex++;
            }else{
                searching=false;
            }
        }
    }

    private void finishSearch() {
        //when the limit is reached where we stopped we have some more books to search
        boolean hasMoreResults=(result.getSections().size()>0 && result.getSections().get(0).getEntries().size()== getBatchLimit());

        // A cancelled search also reports more available.
        moreAvailable=cancelled || (hasMoreResults && hasMoreBooks());
        searching = false;

        // Copied before cancelled is cleared, because the posted runnable runs later and must
        // report the state of this search.
        final boolean searchCancelled = cancelled;
        if(cancelled){
            resetSearch();
        }
        cancelled = false;

        if(listener !=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSearchFinished(searchCancelled);
                }
            });

        }
    }

    /**
     * Cumulative number of books all batches so far may cover: pageSize 3 gives 3 for batchIndex 0
     * and 6 for batchIndex 1.
     */
    private int getBatchLimit() {
        return pageSize *(batchIndex +1);
    }

    private boolean hasMoreBooks() {
        return bookIndex<bookItems.size();
    }

    /**
     * Clears query and result and rewinds to the first book; searchRound -1 makes the next
     * performSearch use batch 0. bookItems, pageSize and handler stay as they are.
     */
    private void resetSearch() {
        query="";
        result.getSections().clear();
        moreAvailable=true;
        searchRound =-1;
        bookIndex=0;
    }

    @Override
    public void startSearch(String query, int initialAmount, User user) {
        this.pageSize =initialAmount;

        searching=true;
        // Resets before the query is stored, because resetSearch blanks query.
        resetSearch();
        this.query=query;
        // Runs on the calling thread, so the book list is complete before the background search
        // starts.
        loadBooks();

        // A new single-thread executor per call runs the search, while handler, bound to the main
        // looper, carries the callbacks back.
        Executor executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                performSearch();
            }
        });
    }

    @Override
    public void onQueryChanged(String query) {
        //ignore this for now
    }

    @Override
    public void performSearch() {
        searching=true;
        cancelled=false;
        // Pre-increment: after a reset batchIndex becomes 0, then 1 and 2 on later calls, widening
        // the batch limit by pageSize each time.
        batchIndex = ++searchRound;

        if(listener!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSearchStarted();
                }
            });
        }

        // Starts at bookIndex, so each call searches only the books between the previous limit and
        // the new one.
        while(!cancelled && bookIndex<getBatchLimit() && hasMoreBooks()){
            final BookItem bookItem=bookItems.get(bookIndex);
            // Exposed through getCurrentTitle for the book now being searched.
            currentTitle=bookItem.title;
            if(listener!=null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBookSearchStarted();
                    }
                });
            }

            searchBook(bookItem);
            bookIndex++;
        }
        // Reached whether or not the search was cancelled, so the listener gets onSearchFinished
        // for every batch.
        finishSearch();

    }

    @Override
    public void cancel() {
        cancelled=true;
        if(!searching){
            //if we are not in searching state we can reset now
            resetSearch();
        }
    }
}
