/*
 * Shows a book's pages in a swipeable pager, where each pager item is a WebView holding generated
 * HTML: the page image or images, a transparent tap overlay, and absolutely positioned hotspot,
 * article, search-highlight and icon elements. Page images are not read from disk; requests for
 * them are intercepted and answered by rendering per-page PDF files with Pdfium into JPEG, and
 * hotspot icons and media images are served the same way. Taps in the HTML reach Java through a
 * JavaScript bridge that posts to the main thread, then go to handleHotspot or openArticle, which
 * open links, media, product lookups or dialogs, or switch the reader to EPUB. The fragment also
 * supplies the container activity's submenu panels and keeps bookmarks and the last page in Realm.
 * The book must be loaded, after the first layout, before showPage runs, because loadBook sets
 * viewMode and showPage creates the pager adapter.
 */
package de.seltatec.android.view.reader.pdfreader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.basket.BasketProvider;
import de.seltatec.android.basket.BasketProvider.ProductStatusType;
import de.seltatec.android.contentprovider.ContentProviderExternalFile;
import de.seltatec.android.core.utils.graphics.IconDrawable;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.core.xml.BookXmlParser;
import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookChapter;
import de.seltatec.android.domain.book.BookPage;
import de.seltatec.android.domain.book.BookSection;
import de.seltatec.android.domain.book.BookVolume;
import de.seltatec.android.domain.book.Bookmark;
import de.seltatec.android.domain.book.hotspots.Hotspot;
import de.seltatec.android.domain.book.hotspots.HotspotArticle;
import de.seltatec.android.domain.book.hotspots.HotspotAudioPlayer;
import de.seltatec.android.domain.book.hotspots.HotspotInfoPopup;
import de.seltatec.android.domain.book.hotspots.HotspotLinkExternal;
import de.seltatec.android.domain.book.hotspots.HotspotLinkInternal;
import de.seltatec.android.domain.book.hotspots.HotspotMediaImage;
import de.seltatec.android.domain.book.hotspots.HotspotPhonecall;
import de.seltatec.android.domain.book.hotspots.HotspotProductLink;
import de.seltatec.android.domain.book.hotspots.HotspotSearchHighlight;
import de.seltatec.android.domain.book.hotspots.HotspotSlideshow;
import de.seltatec.android.domain.book.hotspots.HotspotVideoPlayer;
import de.seltatec.android.domain.book.hotspots.Position;
import de.seltatec.android.model.User;
import de.seltatec.android.model.resources.File.Location;
import de.seltatec.android.view.html.ExternalWebViewActivity;
import de.seltatec.android.view.media.VideoPlayerActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity.SubmenuItem;
import de.seltatec.android.view.reader.pdfreader.chapters.ChaptersFragment;
import de.seltatec.android.view.reader.pdfreader.enrichments.EnrichmentsFragment;
import de.seltatec.android.view.reader.pdfreader.enrichments.HotspotInfoPopupDialogFragment;
import de.seltatec.android.view.reader.pdfreader.enrichments.HotspotVideoPlayerDialogFragment;
import de.seltatec.android.view.reader.pdfreader.search.SearchFragment;
import de.seltatec.android.view.reader.pdfreader.sharing.SharingFragment;
import de.seltatec.android.view.reader.pdfreader.slideshow.SlideshowActivity;
import de.seltatec.android.view.reader.pdfreader.thumbnails.ThumbnailsFragment;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the container activity's menu data source and as the selection listener for every
 * submenu panel and for product searches, so all panel callbacks arrive in this one class.
 */
public class PdfReaderFragment extends Fragment 
implements ReaderContainerActivity.MenuDatasource,
ChaptersFragment.ChapterSelectionListener, 
ThumbnailsFragment.ThumbnailSelectionListener,
SharingFragment.SharingSelectionListener,
EnrichmentsFragment.EnrichmentsSelectionListener,
SearchFragment.SearchResultSelectionListener, BasketProvider.ProductSearchListener
{
	/**
	 * Application object that holds the shared providers (statistics, basket, login), the books
	 * path and the supported hotspot configuration.
	 */
	private SeltatecAndroidApplication app;
	/**
	 * Realm instance opened in onCreate and closed in onDestroy; `book` and `bookmarks` are live
	 * objects of this instance.
	 */
	private Realm realm;

	private String bookId;
	/**
	 * Root folder of this book, booksPath/bookId, under which xml, preview, downloads, thumbs and
	 * hotspot asset paths are built.
	 */
	private String bookDir;
	/**
	 * Managed Realm object looked up by bookId; reads and writes to it need `realm` to still be
	 * open.
	 */
	private Book book;
	/**
	 * Measured in instantiateItem to size the page HTML, so pages can only be built after this
	 * view has been laid out.
	 */
	private ViewGroup readerLayout;
	private PdfiumCore pdfiumCore;
	/**
	 * Created on the thread that runs onCreate (the main thread) and used to move JavaScript
	 * bridge calls and article opening onto it.
	 */
	private Handler handler;
	
	
	// Fields for the pager
	private ViewPager pager;
	/**
	 * One-based page number, clamped in showPage to 1 through the page count, and saved with the
	 * instance state.
	 */
	private int currentPage;
	/**
	 * Created on the first showPage call; while it is null, calls that notify it cannot be made.
	 */
	private PageViewAdapter pagerAdapter;
	
	// Fragments for submenu
	private List<ReaderContainerActivity.SubmenuItem> submenuItems;
	/**
	 * Each submenu fragment is created on first request in createSubmenuFragment and reused after
	 * that; showPage refreshes those that exist.
	 */
	private ChaptersFragment chaptersFragment;
	private ThumbnailsFragment thumbnailsFragment;
	private EnrichmentsFragment hotspotsFragment;
	private EnrichmentsFragment articlesFragment;
	private SharingFragment sharingFragment;
	private SearchFragment searchFragment;
	/**
	 * PDF-type bookmarks of the book, queried when the thumbnails panel is first created; its
	 * change listener is removed in onDestroy.
	 */
	private RealmResults<Bookmark> bookmarks;
	

	/**
	 * Three states: null means not decided yet (applyInitialPosition then takes the book's
	 * default), and false makes the generated CSS render the matching elements with opacity 0.
	 */
	private Boolean hotspotsVisible = null;
	private Boolean articlesVisible = null;

	/**
	 * Set in loadBook from the screen orientation; it changes how pager positions map to pages in
	 * pageToViewIndex, getLeftPage, getRightPage and getCount.
	 */
	public ViewMode viewMode;

	public static enum ViewMode {
		SINGLEPAGE, DOUBLEPAGE
	}
	
	/**
	 * Becomes true after the initial position is applied or restored from saved state, so
	 * applyInitialPosition runs only on a fresh start.
	 */
	private boolean initialized = false;
	
	/**
	 * Rendered hotspot icon bitmaps keyed by the icon id taken from the request URL; kept for the
	 * fragment's lifetime.
	 */
	private Map<String, Bitmap> hotspotIconCache = new HashMap<String, Bitmap>();
	
	/**
	 * Always formats with '.' as the decimal separator so CSS opacity values stay valid under
	 * locales that use a comma; for example alpha 128 gives 128/255 = 0.502, written as "0.5".
	 */
	private static NumberFormat decimalFormat;
	static
	{
		DecimalFormatSymbols s = DecimalFormatSymbols.getInstance();
		s.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.0", s);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Casts the application to its concrete type; the fragment must be attached to that
		// application.
		app = (SeltatecAndroidApplication) getActivity().getApplication();
		realm = Realm.getDefaultInstance();
		pdfiumCore = new PdfiumCore(getActivity());
		// Bound to the current (main) thread's looper, which is the thread every posted Runnable
		// later runs on.
		handler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.reader, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Both views are looked up here but used only after onActivityCreated, when the book has
		// been loaded.
		readerLayout = (ViewGroup) view.findViewById(R.id.layout_reader);
		pager = (ViewPager)view.findViewById(R.id.readerpager);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Change listeners are removed before the Realm is closed, because the results belong to
		// that Realm instance.
		if (bookmarks != null)
		{
			bookmarks.removeAllChangeListeners();
		}
		realm.close();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Restored state takes priority: it sets the page and both visibility flags and marks the
		// fragment initialized, so the launch arguments and the stored last position are ignored.
		if (savedInstanceState != null)
		{
			bookId = savedInstanceState.getString("BOOK_ID");
			currentPage = savedInstanceState.getInt("currentPageNumber");
			hotspotsVisible = savedInstanceState.getBoolean("hotspotsVisible");
			articlesVisible = savedInstanceState.getBoolean("articlesVisible");
			initialized = true;
		}
		else
		{
			bookId = getArguments().getString("BOOK_ID");
		}

		bookDir = app.booksPath + File.separator + bookId;
	
		// Looks up the book by id; every later step dereferences `book`.
		book = realm.where(Book.class).equalTo("id", bookId).findFirst();
		
		// Records PDF as the book's last reader mode so it is persisted for this book.
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				book.setLastReaderMode(ReaderContainerActivity.ReaderMode.PDF.name());
			}
		});
		
		// Posted so that loadBook runs after the layout pass; instantiateItem reads readerLayout's
		// width and height, which are 0 before layout.
		readerLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadBook();
			}
		});
	}

	
	private void loadBook()
	{
		// Parses book.xml inside a Realm transaction so that the parser can write pages, hotspots
		// and chapters into the managed book; a missing file is only printed, and the book stays
		// as it was stored.
		final String bookXmlPath = bookDir + File.separator + "xml" + File.separator + "book.xml";
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				try 
				{
					final BookXmlParser parser = new BookXmlParser(book, new FileInputStream(bookXmlPath), app.configuration.getSupportedHotspots());
					parser.parseBook(realm);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});
		
		// Landscape shows two-page spreads and portrait shows one page per pager item; the mode is
		// fixed until the fragment is created again.
		viewMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ViewMode.DOUBLEPAGE : ViewMode.SINGLEPAGE;
		if (!initialized)
		{
			// Only a fresh start picks the starting page from the arguments or the last position;
			// a restored fragment keeps its saved currentPage.
			applyInitialPosition();
		}
		showPage(currentPage);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		app.statisticsProvider.trackScreen("PDF-Reader", null);
	}
	
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		// The keys must match those read in onActivityCreated.
		state.putString("BOOK_ID", bookId);
		state.putInt("currentPageNumber", currentPage);
		state.putBoolean("hotspotsVisible", hotspotsVisible);
		state.putBoolean("articlesVisible", articlesVisible);
		super.onSaveInstanceState(state);
	}

	/**
	 * initialTarget may be a page number or an EPUB location and initialChapter a chapter title;
	 * applyInitialPosition resolves them in that order of preference.
	 */
	public static PdfReaderFragment newInstance(String bookId, String initialTarget, String initialChapter)
	{
		PdfReaderFragment fragment = new PdfReaderFragment();
		
		Bundle args = new Bundle();
		args.putString("BOOK_ID", bookId);
		args.putString("initialTarget", initialTarget);
		args.putString("initialChapter", initialChapter);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public List<HotspotArticle> getArticles()
	{
		// Returns the articles of every page in the current pager item, left page first, so in
		// double mode it covers both pages of the spread.
		return getArticlesForPage(pageToViewIndex(currentPage));
	}
	
	@Override
	public void setArticlesVisible(boolean visible)
	{
		articlesVisible = visible;
		// Together with getItemPosition returning POSITION_NONE, this rebuilds every page WebView,
		// so the CSS is generated again with the new opacity.
		pagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onArticleSelected(HotspotArticle article)
	{
		openArticle(article);
	}

	@Override
	public List<Hotspot> getHotspots()
	{
		return getHotspotsForPage(pageToViewIndex(currentPage));
	}
	
	@Override
	public void setHotspotsVisible(boolean visible)
	{
		hotspotsVisible = visible;
		pagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onHotspotSelected(Hotspot hotspot)
	{
		handleHotspot(hotspot);
	}

	/**
	 * Empties the in-memory search highlight list of every page; refreshSearchHighlights rebuilds
	 * the lists from the current results.
	 */
	public void clearSearchHighlights()
	{
		for (BookPage page: book.getPages())
		{
			page.getHotspotsSearchHighlights().clear();
		}
	}
	@Override
	public void onSearchStarted()
	{
		// Redraws highlights as soon as a search starts, so highlights from earlier results are
		// cleared or replaced.
		refreshSearchHighlights();
	}
	@Override
	public void onSelectionCleared()
	{
	}
	@Override
	public void onResultSelected(SearchFragment.SearchResult result)
	{
		((ReaderContainerActivity)getActivity()).hideMenu();
		// Rebuilds highlights before jumping, so the target page is built with the current
		// highlights.
		refreshSearchHighlights();
		showPage(result.getPage());
	}

	/**
	 * Turns each search result into a HotspotSearchHighlight on its page. Result pages are
	 * one-based, so page 5 goes into list index 4. The locator rectangle is moved 2 units left and
	 * 2 units down before its shape points are derived.
	 */
	public void refreshSearchHighlights()
	{
		clearSearchHighlights();
		if (searchFragment != null && searchFragment.adapter != null)
		{
			int index = 0;
			// `index` numbers only the results that were added, across all pages; a result that
			// throws (for example a page number outside the book) is skipped and does not advance
			// it.
			for (SearchFragment.SearchResult result: searchFragment.adapter.getResults())
			{
				try
				{
					BookPage page = book.getPages().get(result.getPage() - 1);
					HotspotSearchHighlight hotspot = new HotspotSearchHighlight(null, result.getPage(), index);
					Position position = new Position(result.getLocator());
					position.setX(position.getX() - 2);
					position.setY(position.getY() + 2);
					hotspot.setPosition(position);
					hotspot.setShapePointsFromPosition();
					page.getHotspotsSearchHighlights().add(hotspot);
					index++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Rebuilds the pager pages so the new highlight divs appear.
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSearchResults(List<Product> products, String id, User user)
	{
		// With group search supported and more than one match, a product list is shown; otherwise
		// the first product's detail; a null or empty list shows an error status.
		if (products != null && !products.isEmpty())
		{
			if (app.basketProvider.hasProductGroupSearch() && products.size() > 1)
			{
				app.basketProvider.showProductList(getActivity(), getView(), products, user);
			}
			else
			{
				app.basketProvider.showProductDetail(getActivity(), getView(), products.get(0), user, false, true, false);
			}
		}
		else
		{
			app.basketProvider.showStatus(getActivity(), getView(), "Produkt nicht gefunden", "", null, ProductStatusType.ERROR);
		}
	}

	@Override
	public void onSearchFailed()
	{
		app.basketProvider.showStatus(getActivity(), getView(), "Fehler", "Produkt nicht gefunden", null, ProductStatusType.ERROR);
	}

	@Override
	public void onProductOrdered(Product product)
	{
		// With an internal basket the product is added and a status names the target (notepad or
		// basket); otherwise the product URL is opened.
		if (app.basketProvider.isInternalBasketSupported())
		{
			app.basketProvider.addToBasket(product);
			String message;
			if (app.basketProvider.getBasketType() == BasketProvider.BasketType.NOTEPAD)
			{
				message = getString(R.string.lvb_basket_added_to_notepad);
			}
			else
			{
				message = getString(R.string.lvb_basket_added_to_basket);
			}
			app.basketProvider.showStatus(getActivity(), getView(), message, product.getTitle(), product.getImage(), ProductStatusType.DONE);
		}
		else
		{
			app.basketProvider.openProductUrl(getActivity(), product);
		}
	}

	@Override
	public void onRelatedBooksRequested(Product product)
	{
	}

	@Override
	public void onPopupShown()
	{
	}
	
	/**
	 * Only books with page splitting enabled load hotspots per page; for them, each visible page
	 * whose content is not yet initialized gets its page XML parsed now.
	 */
	private void ensurePagesLoaded(int viewIndex)
	{
		if (book.isPageSplittingEnabled())
		{
			BookPage leftPage = getLeftPage(viewIndex);
			if (leftPage != null && !leftPage.isContentInitialized())
			{
				loadPageHotspots(leftPage.getPageIndex());
			}
			BookPage rightPage = getRightPage(viewIndex);
			if (rightPage != null && !rightPage.isContentInitialized())
			{
				loadPageHotspots(rightPage.getPageIndex());
			}
		}
	}
	
	private void loadPageHotspots(int pageIndex)
	{
		// The page file is numbered from one, so page index 4 reads page_5.xml; if the file is
		// absent nothing is loaded and the page keeps its current hotspots.
		File pageHotspotsFile = new File(bookDir + File.separator + "xml" + File.separator + "page_"+ Integer.toString(pageIndex + 1) + ".xml");
		if (pageHotspotsFile.exists())
		{
			try 
			{
				final BookXmlParser parser = new BookXmlParser(book, new FileInputStream(pageHotspotsFile), app.configuration.getSupportedHotspots());
				parser.parsePage(pageIndex);
			}
			catch (FileNotFoundException e)
			{
				Log.e("SELTATEC", "could not parse hotspots for page: " + Integer.toString(pageIndex + 1));
			}
		}
	}
	
	/**
	 * Returns the one-based numbers of the pages shown by the pager's current item; for example in
	 * double mode item 2 has left index 3 and right index 4, giving {4, 5}.
	 */
	private int[] getVisiblePageNumbers()
	{
		List<Integer> list = new ArrayList<Integer>();
		
		int viewIndex = pager.getCurrentItem();
		BookPage leftPage = getLeftPage(viewIndex);
		if (leftPage != null)
		{
			list.add(leftPage.getPageIndex() + 1);
		}
		BookPage rightPage = getRightPage(viewIndex);
		if (rightPage != null)
		{
			list.add(rightPage.getPageIndex() + 1);
		}
		
		// Converts the boxed list to int[]; the result has zero, one or two entries.
		return ArrayUtils.toPrimitive(list.toArray(new Integer[0]));
	}
	
	/**
	 * Central navigation step: clamps the page, moves the pager, refreshes the open panels,
	 * updates progress and bookmark markers, tracks the page and saves it as the last position.
	 */
	public void showPage(final int pageNumber)
	{   
        if (pagerAdapter == null)
        {
			pagerAdapter = new PageViewAdapter();
        	pager.setAdapter(pagerAdapter);
        	// Keeps one prepared page on each side of the current one, so WebViews for neighbours
        	// exist before a swipe.
        	pager.setOffscreenPageLimit(1);
        	pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
    		{
    			@Override
    			public void onPageScrollStateChanged(int state)
    			{
    				switch (state)
    				{
    				// When a swipe starts settling, goToNextPage reads the pager's new item back
    				// into currentPage, which keeps the labels and saved position in step with
    				// swipes.
    				case ViewPager.SCROLL_STATE_SETTLING:
    					goToNextPage();
    					break;
    				}    				
    			}
    			@Override
    			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    			{
    			}
    			@Override
    			public void onPageSelected(int position)
    			{
    			}
    		});
        }
        // Clamps into range: 0 becomes 1, and 999 in a 120-page book becomes 120.
        currentPage = Math.min(Math.max(1, pageNumber), book.getPages().size());

		// Moves the pager only when the item differs, without animation, so a call caused by a
		// settling swipe does not jump again.
		if (pager.getCurrentItem() != pageToViewIndex(currentPage))
		{
			pager.setCurrentItem(pageToViewIndex(currentPage), false);
		}

        if (hotspotsFragment != null)
        {
        	hotspotsFragment.refresh();
        }
        if (articlesFragment != null)
        {
        	articlesFragment.refresh();
        }
        if (sharingFragment != null)
        {
        	sharingFragment.updateButtons();
        }
        
        ReaderContainerActivity readerActivity = (ReaderContainerActivity)getActivity();
		String pageNumbers;
		if (viewMode == ViewMode.SINGLEPAGE)
		{
			pageNumbers = Integer.toString(currentPage);
		}
		else
		{
			// The spread's left page number is the current page rounded down to even, but at least
			// 1; page 7 gives 6 and the label "6-7", page 1 gives 1 and shows "1" alone.
			int leftPageNumber = Math.max(1, currentPage%2 != 0 ? currentPage - 1 : currentPage);
			pageNumbers = Integer.toString(leftPageNumber);
			// The first and last pages stand alone; in a 10-page book page 10 gives left 10, which
			// is not below 10, so the label is just "10".
			if (leftPageNumber > 1 && leftPageNumber < book.getPages().size())
			{
				pageNumbers += "-" + Integer.toString(leftPageNumber+1);
			}
		}
        // The progress value is zero-based out of page count minus one, so page 1 of 120 reports 0
        // of 119.
        readerActivity.setProgressInfo(String.format(getResources().getString(R.string.lvb_reader_page_progress), pageNumbers, book.getPages().size()), currentPage - 1, book.getPages().size() - 1);
        
	    // A single page shows only the right-hand bookmark marker; null tells the activity that no
	    // left marker applies.
	    if (viewMode == ViewMode.SINGLEPAGE)
	    {
			RealmQuery<Bookmark> query = book.getBookmarks().where()
	    			.equalTo("bookmarkType", Bookmark.BookmarkType.PDF.getValue())
	    			.and().equalTo("target", Integer.toString(currentPage));
			Bookmark bookmark = query.findFirst();
	    	boolean showBookmarker = bookmark != null;
	    	readerActivity.setBookmarkState(null, showBookmarker);
	    }
	    else
	    {
	    	// Zweiseitenmodus
	    	int leftPageNumber = Math.max(1, currentPage%2 != 0 ? currentPage - 1 : currentPage);
	    	boolean showLeftBookmarker;
			RealmQuery<Bookmark> queryLeft = book.getBookmarks().where()
	    			.equalTo("bookmarkType", Bookmark.BookmarkType.PDF.getValue())
	    			.and().equalTo("target", Integer.toString(leftPageNumber));
			Bookmark bookmarkLeft = queryLeft.findFirst();
	    	showLeftBookmarker = bookmarkLeft != null;

	    	// A full spread gets a marker per page; for a lone page, page 1 uses the right slot
	    	// (it is shown on the right), while the last page uses the left slot.
	    	if (leftPageNumber > 1 && leftPageNumber < book.getPages().size())
	    	{
				RealmQuery<Bookmark> queryRight = book.getBookmarks().where()
		    			.equalTo("bookmarkType", Bookmark.BookmarkType.PDF.getValue())
		    			.and().equalTo("target", Integer.toString(leftPageNumber + 1));
				Bookmark bookmarkRight = queryRight.findFirst();
		    	boolean showRightBookmarker = bookmarkRight != null;
		    	readerActivity.setBookmarkState(showLeftBookmarker, showRightBookmarker);
	    	}
	    	else
	    	{
	    		if (currentPage == 1)
	    		{
					readerActivity.setBookmarkState(null, showLeftBookmarker);	    			
	    		}
	    		else
	    		{
					readerActivity.setBookmarkState(showLeftBookmarker, null);
	    		}
	    	}
	    }
		
		app.statisticsProvider.trackPage(book, currentPage);
		
		// Runs on every showPage call, writing the page into the book in its own transaction.
		saveLastPosition();
	}

	/**
	 * Single mode maps page n to item n-1; double mode rounds the page down to even and halves it,
	 * so page 1 maps to 0, pages 2 and 3 to 1, and pages 6 and 7 to 3.
	 */
	private int pageToViewIndex(int pageNumber)
	{
		if (viewMode == ViewMode.DOUBLEPAGE)
		{
			if (pageNumber % 2 != 0)
			{
				pageNumber -= 1;
			}
				return pageNumber / 2;
		}
		else
		{
			return pageNumber - 1;
		}
	}


	/**
	 * Built once; the titles double as identifiers in createSubmenuFragment, so they must stay
	 * unique. Articles appear only when EPUB mode is available, and sharing only when printing or
	 * downloads are enabled.
	 */
	@Override
	public List<SubmenuItem> getSubmenuItems()
	{		
		if (submenuItems == null)
		{
			submenuItems = new ArrayList<SubmenuItem>();
			SubmenuItem item;
			
			item = new SubmenuItem(getResources().getString(R.string.lvb_reader_toc_title), R.drawable.icon_button_chapters, false);
			submenuItems.add(item);

			item = new SubmenuItem(getResources().getString(R.string.lvb_reader_button_thumbnails), R.drawable.icon_button_thumbs, false);
			submenuItems.add(item);

			item = new SubmenuItem(getResources().getString(R.string.lvb_reader_button_search), R.drawable.icon_button_search, false);
			submenuItems.add(item);

			item = new SubmenuItem(getResources().getString(R.string.lvb_reader_button_hotspots), R.drawable.icon_button_hotspots, false);
			submenuItems.add(item);

			if (((ReaderContainerActivity)getActivity()).availableReaderModes.contains(ReaderContainerActivity.ReaderMode.EPUB))
			{
				item = new SubmenuItem(getResources().getString(R.string.lvb_reader_button_articles), R.drawable.icon_button_articles, false);
				submenuItems.add(item);
			}

			if (book.isPrintingEnabled() || book.isDownloadsEnabled())
			{
				item = new SubmenuItem(getResources().getString(R.string.lvb_reader_button_share), R.drawable.icon_button_sharing, false);
				submenuItems.add(item);
			}
		}
		return submenuItems;
	}

	@Override
	public Fragment createSubmenuFragment(int position)
	{
		// The panel kind is found by comparing the item title with the string resources, because
		// position alone differs with the optional items.
		SubmenuItem item = submenuItems.get(position);
		if (item.getTitle().equals(getResources().getString(R.string.lvb_reader_toc_title)))
		{
			if (chaptersFragment == null)
			{
				chaptersFragment = ChaptersFragment.newInstance(bookId, book.getPageNumbersPrint());
				chaptersFragment.setSelectionListener(this);
			}
			return chaptersFragment;
		}
		else if (item.getTitle().equals(getResources().getString(R.string.lvb_reader_button_thumbnails)))
		{
			if (thumbnailsFragment == null)
			{
				// Queries the PDF bookmarks once and attaches a listener, so later bookmark
				// changes are pushed into the thumbnails panel.
				bookmarks = book.getBookmarks().where().equalTo("bookmarkType", Bookmark.BookmarkType.PDF.getValue()).findAll();
				thumbnailsFragment = ThumbnailsFragment.newInstance(bookId, book.getPages().size(), book.getPageNumbersPrint(), getBookmarkPages());
				thumbnailsFragment.setSelectionListener(this);
				bookmarks.addChangeListener(new RealmChangeListener<RealmResults<Bookmark>>()
				{
					@Override
					public void onChange(RealmResults<Bookmark> bookmarks)
					{
						setBookmarks(bookmarks);
					}
				});
			}
			// Called on every request, so a reused thumbnails panel also receives the current
			// bookmark pages.
			setBookmarks(bookmarks);
			return thumbnailsFragment;
		}
		else if (item.getTitle().equals(getResources().getString(R.string.lvb_reader_button_search)))
		{
			if (searchFragment == null)
			{
				searchFragment = SearchFragment.newInstance(bookId, book.getSizePages().getWidth(), book.getSizePages().getHeight(), book.getPages().size());
				searchFragment.setSelectionListener(this);
			}
			return searchFragment;
		}
		else if (item.getTitle().equals(getResources().getString(R.string.lvb_reader_button_share)))
		{
			if (sharingFragment == null)
			{
				sharingFragment = SharingFragment.newInstance(book.isPrintingEnabled(), book.isDownloadsEnabled(), book.isSharingEnabled());
				sharingFragment.setSelectionListener(this);
			}
			return sharingFragment;
		}
		else if (item.getTitle().equals(getResources().getString(R.string.lvb_reader_button_hotspots)))
		{
			if (hotspotsFragment == null)
			{
				hotspotsFragment = EnrichmentsFragment.newInstance(EnrichmentsFragment.EnrichmentsMode.HOTSPOTS, book.getPageNumbersPrint(), hotspotsVisible);
				hotspotsFragment.setSelectionListener(this);
			}
			return hotspotsFragment;
		}
		else if (item.getTitle().equals(getResources().getString(R.string.lvb_reader_button_articles)))
		{
			if (articlesFragment == null)
			{
				articlesFragment = EnrichmentsFragment.newInstance(EnrichmentsFragment.EnrichmentsMode.ARTICLES, book.getPageNumbersPrint(), articlesVisible);
				articlesFragment.setSelectionListener(this);
			}
			return articlesFragment;
		}
		else
		{
			// A title that matches none of the known panels yields no fragment.
			return null;
		}
	}

	@Override
	public void onChapterSelected(int pageNumber)
	{
		((ReaderContainerActivity)getActivity()).hideMenu();
		showPage(pageNumber);
	}

	@Override
	public void onThumbnailSelected(int pageNumber)
	{
		((ReaderContainerActivity)getActivity()).hideMenu();
		showPage(pageNumber);
	}

	public String getThumbnailPath(long pageId)
	{
		// Thumbnails live under bookDir/thumbs and are named by page id.
		return bookDir + "/thumbs/" + pageId + ".jpg";
	}

	
	/**
	 * Replaces the stored results and passes their page numbers to the thumbnails panel if it
	 * exists.
	 */
	private void setBookmarks(RealmResults<Bookmark> bookmarks)
	{
		this.bookmarks = bookmarks; 
		if (thumbnailsFragment != null)
		{
			thumbnailsFragment.setBookmarkedPages(getBookmarkPages());
		}
	}
	private ArrayList<Integer> getBookmarkPages()
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Each PDF bookmark stores its page number as a decimal string (see toggleBookmark), so
		// parsing gives the page number.
		for (Bookmark bookmark: bookmarks)
		{
			result.add(Integer.parseInt(bookmark.getTarget()));
		}
		return result;
	}
	@Override
	public void onPrint(int pageNumber)
	{
		printPage(pageNumber);
	}

	@Override
	public void onFacebookShare()
	{
	}

	@Override
	public void onTwitterShare()
	{
	}

	/**
	 * Loads page hotspots lazily if needed, then returns the left page's hotspots followed by the
	 * right page's.
	 */
	private List<Hotspot> getHotspotsForPage(int viewIndex)
	{
		List<Hotspot> hotspots = new ArrayList<Hotspot>();
		ensurePagesLoaded(viewIndex);
		BookPage leftPage = getLeftPage(viewIndex);
		if (leftPage != null)
		{
			hotspots.addAll(leftPage.getHotspots());
		}
		BookPage rightPage = getRightPage(viewIndex);
		if (rightPage != null)
		{
			hotspots.addAll(rightPage.getHotspots());
		}
		return hotspots;
	}

	/**
	 * Same as getHotspotsForPage, but for article hotspots.
	 */
	private List<HotspotArticle> getArticlesForPage(int viewIndex)
	{
		List<HotspotArticle> articles = new ArrayList<HotspotArticle>();
		ensurePagesLoaded(viewIndex);
		BookPage leftPage = getLeftPage(viewIndex);
		if (leftPage != null)
		{
			articles.addAll(leftPage.getHotspotsArticles());
		}
		BookPage rightPage = getRightPage(viewIndex);
		if (rightPage != null)
		{
			articles.addAll(rightPage.getHotspotsArticles());
		}
		return articles;
	}

	/**
	 * Pager adapter whose items are WebViews built from HTML; it keeps no saved state and creates
	 * every page again when notified.
	 */
	private class PageViewAdapter extends PagerAdapter
    {

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			WebView p = (WebView)object;
			// Matches a view to its item through the "page"+position tag set in instantiateItem.
			return view.getTag().equals(p.getTag());
		}

		@Override
		public void startUpdate(ViewGroup container)
    	{
    	}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((WebView) object);
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}
    	
		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every item,
			// which is how visibility toggles and search highlights take effect.
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			// In double mode there is one lone first page plus the spreads: 10 pages give 6 items
			// (1, 2-3, 4-5, 6-7, 8-9, 10), and 11 pages also give 6, the last being 10-11.
			return  viewMode == ViewMode.DOUBLEPAGE ? book.getPages().size() / 2 + 1 : book.getPages().size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			// These file URLs are never read from disk directly; shouldInterceptRequest answers
			// any path containing /preview/big/ with a freshly rendered page.
			String pageUrlTemplate = "file://" + bookDir + File.separator + "preview" + File.separator + "big" + File.separator + "[PAGENUMBER].jpg";
			BookPage leftPage = getLeftPage(position);
			BookPage rightPage = getRightPage(position);
			
			String leftPageImage = null;
			String rightPageImage = null;
			if (leftPage != null)
			{
				leftPageImage = pageUrlTemplate.replace("[PAGENUMBER]", Integer.toString(leftPage.getPageIndex() + 1));
			}
			if (rightPage != null)
			{
				rightPageImage = pageUrlTemplate.replace("[PAGENUMBER]", Integer.toString(rightPage.getPageIndex() + 1));
			}

			// Converts the reader area from pixels to dp to size the page HTML.
			float containerWidth = ImageUtils.pxToDp(container.getContext(), readerLayout.getWidth());
			float containerHeight = ImageUtils.pxToDp(container.getContext(), readerLayout.getHeight());
			WebView webView = new WebView(getActivity());
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			// The tag is what isViewFromObject compares, so it must be unique per position.
			webView.setTag("page"+position);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient() 
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
				}
				// Serves three kinds of paths from inside the book: rendered pages, drawn hotspot
				// icons and hotspot media images; any other path, or any exception, falls back to
				// the default loading.
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) 
				{
					Uri url = request.getUrl();
					String path = url.getPath();
					
					if (path != null)
					{
						try
						{
							if (path.contains("/preview/big/"))
							{
								// Renders at 1.2 times the container height and keeps the page
								// aspect; for a 1000 px container and a 595 by 842 page that is
								// 1200 by 847 (714000/842 rounded down).
								int height = (int) Math.round(container.getHeight() * 1.2);
								int width = book.getSizePages().getWidth() * height / book.getSizePages().getHeight();

								Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								// Fills the bitmap with white before rendering so the page has a
								// white background.
								bitmap.eraseColor(Color.WHITE);
								
								// Maps a request for .../preview/big/5.jpg to
								// downloads/seite_5.pdf and renders page 0 of that per-page PDF.
								String cacheFilePath = bookDir + File.separator + "downloads" + File.separator + "seite_" + url.getLastPathSegment().replace(".jpg", ".pdf");
								ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(cacheFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
								
								PdfDocument doc = pdfiumCore.newDocument(fd);
								pdfiumCore.openPage(doc, 0);

								int startX = 0;
								int startY = 0;
								pdfiumCore.renderPageBitmap(doc, bitmap, 0, startX, startY, width, height, false);
								// The document is closed once the bitmap is filled; only the
								// in-memory JPEG bytes are returned.
								pdfiumCore.closeDocument(doc);

							    ByteArrayOutputStream bos = new ByteArrayOutputStream();
							    // Encodes the bitmap as JPEG at quality 90 into memory and streams
							    // it back to the WebView.
							    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
							    byte[] bitmapdata = bos.toByteArray();

							    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
								return new WebResourceResponse("image/jpeg", "UTF-8", bs);
							}
							else if (path.contains("/hotspoticon/"))
							{
								
								Bitmap bitmap;
								// The id is the last path segment without its extension, so
								// .../hotspoticon/12.png yields "12"; a cached bitmap skips
								// drawing the icon again.
								String id = StringUtils.substringBeforeLast(StringUtils.substringAfterLast(path, "/"), ".");
								if (hotspotIconCache.containsKey(id))
								{
									bitmap = hotspotIconCache.get(id);
								}
								else
								{
									String iconIdStr = StringUtils.substringAfterLast(path, "/");
									// remove file extension
									iconIdStr = StringUtils.substringBeforeLast(iconIdStr, ".");
									int iconId = Integer.parseInt(iconIdStr);
									// Draws the icon with the book's primary, fill and border
									// colors, and caches the bitmap.
									IconDrawable iconDrawable = new IconDrawable(getActivity(), iconId, book.getHotspotIconsPrimaryColor(), book.getHotspotIconsFillColor(), book.getHotspotIconsBorderColor(), 3);
									bitmap = iconDrawable.toBitmap();
									hotspotIconCache.put(id, bitmap);
								}
			    				ByteArrayOutputStream bos = new ByteArrayOutputStream();
							    bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
							    byte[] bitmapdata = bos.toByteArray();
							    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
								return new WebResourceResponse("image/jpeg", "UTF-8", bs);
							}
							else if (path.contains("/hotspotmediaimage/"))
							{
								// Resolves the file name after /hotspotmediaimage/ against bookDir
								// and picks the MIME type from the extension: .gif, .png, or JPEG
								// for anything else.
								String imagePath = bookDir + "/" + StringUtils.substringAfterLast(path, "/hotspotmediaimage/");
								File imageFile = new File(imagePath);
								FileInputStream inputStream = new FileInputStream(imageFile);
								if (imagePath.toLowerCase().endsWith(".gif"))
								{
									return new WebResourceResponse("image/gif", "UTF-8", inputStream);
								}
								else if (imagePath.toLowerCase().endsWith(".png"))
								{
									return new WebResourceResponse("image/png", "UTF-8", inputStream);
								}
								else
								{
									return new WebResourceResponse("image/jpeg", "UTF-8", inputStream);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					return super.shouldInterceptRequest(view, request);
				}
	        });
			// Exposes the bridge under the name used by the generated script functions
			// contentClicked, hotspotClicked and hotspotArticleClicked.
			webView.addJavascriptInterface(new JSInterface(), "JSInterface");

			float lx;
			float ly;
			float scale;
			float imgWidth;
			float imgHeight;
			float top;
		
			// Fits the page, or a spread twice as wide, inside the container. A container wider
			// than the content is fitted to height, otherwise to width: a 800 by 1200 dp container
			// with a 595 by 842 page gives scale 1.345, height 1132 and a top margin of 34.
			float width = book.getSizePages().getWidth();
			float height = book.getSizePages().getHeight();
			float factor = containerWidth / containerHeight;
			// In landscape, a 1280 by 800 container against a 1190 by 842 spread has 1.6 > 1.41,
			// so scale is 800/842 = 0.95, width 1131 and each page 565 wide.
			if (factor > ((viewMode == ViewMode.DOUBLEPAGE) ? (width * 2f) : width) / height)
			{
				scale = containerHeight / height;
				lx = (viewMode == ViewMode.DOUBLEPAGE) ? (width * 2.0f) : width;
				lx *= scale; // actual width
				ly = containerHeight;
			}
			else
			{
				scale = containerWidth / ((viewMode == ViewMode.DOUBLEPAGE) ? (width * 2.0f) : width);
				ly = height * scale; // actual height
				lx = containerWidth;
			}
			// In double mode each page image takes half the fitted width; the right image and
			// right-page hotspots are shifted by this amount.
			imgWidth = (viewMode == ViewMode.DOUBLEPAGE) ? (lx / 2) : lx;
			imgHeight = ly;
			// Centers the content vertically; the value becomes the container's top margin.
			top = Math.round((containerHeight - ly) / 2.0f);

			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append("<head>");
			sb.append("<script>");
			// Small script wrappers forward clicks to the Java bridge with the page index and the
			// hotspot's position in its list.
			sb.append("function contentClicked() { window.JSInterface.contentClicked(); }\n");
			sb.append("function hotspotClicked(pageIndex, hotspotIndex) { window.JSInterface.hotspotClicked(pageIndex, hotspotIndex); }\n");
			sb.append("function hotspotArticleClicked(pageIndex, hotspotIndex) { window.JSInterface.hotspotArticleClicked(pageIndex, hotspotIndex); }\n");
			sb.append("</script>");
			// Per-class CSS built from the book colors: the visibility flags set opacity 0 or the
			// color's alpha, a frame border is drawn only when the frame color's alpha is nonzero,
			// and search hits use a fixed translucent red.
			sb.append("<style>\n"
					+ "        \n"
					+ "            .tapoverlay\n"
					+ "                {\n"
					+ "                margin: 0px;\n"
					+ "                padding: 0px;\n"
					+ "                position: absolute;\n"
					+ "                background: #f00;\n"
					+ "                opacity: 0.0;\n"
					+ "                }\n"
					+ "            .hs\n"
					+ "            {\n"
					+ "                margin: 0px; \n"
					+ "                padding: 0px; \n"
					+ "                position: absolute;\n"
					+ "                background: " + ImageUtils.toHexRgb(book.getHotspotBackgroundColor()) + ";\n"
					+ "                opacity: " +  ((hotspotsVisible !=  null && hotspotsVisible == false) ? "0" : decimalFormat.format(Color.alpha(book.getHotspotBackgroundColor()) / 255f)) + ";\n"
					+ "                overflow: hidden;\n"
					+ "                border-width: " + ((Color.alpha(book.getHotspotFrameColor())) == 0 ? "0" : "2") + "px; border-color: "
					+ ImageUtils.toHexRgb(book.getHotspotFrameColor()) + "; border-style: dashed;\n"
					+ "            }\n"
					+ "            .hsmediaimage\n"
					+ "            {\n"
					+ "                margin: 0px; \n"
					+ "                padding: 0px; \n"
					+ "                position: absolute;\n"
					+ "                background: transparent;\n"
					+ "                opacity: " +  ((hotspotsVisible !=  null && hotspotsVisible == false) ? "0" : "1") + ";\n"
					+ "                border-width: 0px; border-color: transparent; border-style: none;\n"
					+ "                pointer-events: none;\n"
					+ "            }\n"
					+ "            .hsarticle\n"
					+ "            {\n"
					+ "                margin: 0px; \n"
					+ "                padding: 0px; \n"
					+ "                position: absolute;\n"
					+ "                background: " + ImageUtils.toHexRgb(book.getHotspotBackgroundColor()) + ";\n"
					+ "                opacity: " +  ((articlesVisible !=  null && articlesVisible == false) ? "0" : decimalFormat.format(Color.alpha(book.getHotspotBackgroundColor()) / 255f)) + ";\n"
					+ "                overflow: hidden;\n"
					+ "                border-width: " + ((Color.alpha(book.getHotspotFrameColor())) == 0 ? "0" : "2") + "px; border-color: "
					+ ImageUtils.toHexRgb(book.getHotspotFrameColor()) + "; border-style: dashed;\n"
					+ "            }\n"
					+ "            .hssearch\n"
					+ "            {\n"
					+ "                margin: 0px; \n"
					+ "                padding: 0px; \n"
					+ "                position: absolute;\n"
					+ "                background: red;\n"
					+ "                opacity: 0.3;\n"
					+ "            }\n"
					+ "            .hsicon\n"
					+ "            {\n"
					+ "                margin: 0px; \n"
					+ "                padding: 0px; \n"
					+ "                position: absolute;\n"
					+ "                opacity: " + ((hotspotsVisible != null && hotspotsVisible == false) ? "0" : "1") + ";\n"
					+ "            }\n"
					+ "            .hsiconarticle\n"
					+ "            {\n"
					+ "                margin: 0px; \n"
					+ "                padding: 0px; \n"
					+ "                position: absolute;\n"
					+ "                opacity: " + ((articlesVisible != null && articlesVisible == false) ? "0" : "1") + ";\n"
					+ "            }\n"
					+ "            .container\n"
					+ "            {\n"
					+ "               background-color: #fff;\n"
					+ "                margin:" + Math.round(top) + " auto; \n"
					+ "                position: relative; \n"
					+ "                width: " + Math.round(lx) + "px;\n"
					+ "                height: " + Math.round(imgHeight) + "px;\n"
					+ "            }\n"
					+ "    \n"
					+ "        </style>");
			sb.append("</head>");
			sb.append("<body style=\"margin: 0px; padding: 0px; background: #fff;\">\n");
			sb.append("<div class=\"container\">\n");
			// Holds the page images positioned absolutely: the left image at x 0 and the right
			// image at x imgWidth.
			sb.append("<div id=\"pagediv\" style=\"background:#FFF;\" width=\"" + Math.round(lx) + "\" height=\"" + Math.round(imgHeight) + "\"  >");
			if (leftPageImage != null)
			{
				sb.append("<img style=\"position:absolute; top:0px; left:0px;\" src=\"" + leftPageImage + "\" width=\"" + Math.round(imgWidth) + "\" height=\"" + Math.round(imgHeight) + "\" />\n");
			}
			if (rightPageImage != null)
			{
				sb.append("<img style=\"position:absolute; top:0px; left:" + Math.round(imgWidth) + "px;\" src=\"" + rightPageImage + "\" width=\"" + Math.round(imgWidth) + "\" height=\"" + Math.round(imgHeight) + "\" />\n");
			}
			sb.append("</div>");
			
			// A transparent overlay over the whole spread toggles the header and footer; hotspot
			// elements come after it in the markup, so they are painted above it and receive their
			// own taps.
			sb.append("<div class=\"tapoverlay\" style=\"left: 0px; top: 0px; width: " + Math.round(lx) + "px; height: " + Math.round(imgHeight) + "px; overflow: hidden;\" onclick=\"javascript:contentClicked();\">\n"
					+ "    </div>");

			// Parses any lazily loaded page hotspots before they are turned into HTML.
			ensurePagesLoaded(position);
			sb.append(buildPageHotspotsHtml(leftPage, scale, 0));
			sb.append(buildPageHotspotsHtml(rightPage, scale, Math.round(imgWidth)));
			sb.append("</div>");
			sb.append("</body>");
			sb.append("</html>");
			
			// Loads the HTML with no base URL; the page, icon and media images use absolute file
			// URLs that the interceptor serves.
			webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", "");
			// Adds the view at index 0.
			container.addView(webView, 0);
			
			return webView;
        }
		
		/**
		 * Hotspots and articles are each numbered from 0 within their own list, which is the index
		 * the bridge later uses to look them up, so the order here must match getHotspots() and
		 * getHotspotsArticles(); search highlights use their stored index.
		 */
		private String buildPageHotspotsHtml(BookPage pageEntity, float scale, int xoffset)
		{
			StringBuilder html = new StringBuilder();
			if (pageEntity != null)
			{
				int index = 0;
				for (Hotspot hotspot: pageEntity.getHotspots())
				{
					html.append(buildHotspotHtml(hotspot, pageEntity, scale, xoffset, index));
					index++;
				}
				// add hotspot articles as an overlay
				index = 0;
				for (HotspotArticle hotspotArticle: pageEntity.getHotspotsArticles())
				{
					html.append(buildHotspotHtml(hotspotArticle, pageEntity, scale, xoffset, index));
					index++;
				}
				// tint hotspot search results
				for (HotspotSearchHighlight hotspotSearchHighlight: pageEntity.getHotspotsSearchHighlights())
				{
					html.append(buildHotspotHtml(hotspotSearchHighlight, pageEntity, scale, xoffset, hotspotSearchHighlight.getIndex()));
				}
			}
			
			return html.toString();
		}
		
		private String buildHotspotHtml(Hotspot hotspot, BookPage pageEntity, float scale, int biasX, int index)
		{
			StringBuilder html = new StringBuilder();
			
			// Clips the box to the page edge: a 595-wide page with x 550 and width 100 gives width
			// 45, before scaling.
			float w = Math.min(book.getSizePages().getWidth() - hotspot.getPosition().getX(), hotspot.getPosition().getWidth());
			float h = Math.min(book.getSizePages().getHeight() - hotspot.getPosition().getY(), hotspot.getPosition().getHeight());
			// Converts page units to layout pixels with the shared scale and adds the horizontal
			// offset for right-hand pages.
			int left = Math.round(hotspot.getPosition().getX() * scale) + biasX;
			int top = Math.round(hotspot.getPosition().getY() * scale);
			int width = Math.round(w * scale);
			int height = Math.round(h * scale);
			
			// Class precedence is search highlight, then article, then media image, with "hs" for
			// all other hotspots; the class sets the look and the visibility flag that applies.
			String cssClass = "hs";
			if (hotspot instanceof HotspotSearchHighlight)
			{
				cssClass = "hssearch";
			}
			else if (hotspot instanceof HotspotArticle)
			{
				cssClass = "hsarticle";
			}
			else if (hotspot instanceof HotspotMediaImage)
			{
				cssClass = "hsmediaimage";
			}
			
			String jsHandler = "hotspotClicked";
			if (hotspot instanceof HotspotArticle)
			{
				jsHandler = "hotspotArticleClicked";
			}

			String onclick = "";
			// Search highlights and media images get no click handler; media images also ignore
			// pointer events, so taps pass through to the layers below.
			if (!(hotspot instanceof HotspotSearchHighlight) && !(hotspot instanceof HotspotMediaImage))
			{
				onclick = "onclick=\"javascript:" + jsHandler + "(" + pageEntity.getPageIndex() + "," + index + ");";
			}
			html.append("<div class=\"" + cssClass + "\" style=\"left:" + left + "px; top:" + top + "px; width:" + width + "px; height:" + height + "px;\" " + onclick + "\">");
			
			if (hotspot instanceof HotspotMediaImage)
			{
				HotspotMediaImage hotspotMediaImage = (HotspotMediaImage)hotspot;
				String mediaPath = hotspotMediaImage.getMediaPath();
				// Only non-http(s) media paths are rewritten into a file URL under
				// hotspotmediaimage, which the interceptor answers; remote URLs are loaded as they
				// are.
				if ((!mediaPath.startsWith("http://")) && (!mediaPath.toLowerCase().startsWith("https://")))
				{
					mediaPath = "file://" + bookDir + File.separator + "hotspotmediaimage" + File.separator + hotspotMediaImage.getMediaPath();
				}
				html.append("<img width=\"100%\" height=\"100%\" style=\"object-fit: contain; object-position: top left;\" src=\"" + mediaPath + "\" style=\"left:" + left + "px; top:" + top + "px; width:" + width + "px; height:" + height + "px;\"/>");
			}
			
			html.append("</div>");
			
			// A hotspot with an icon position also gets an icon image at its own scaled rectangle,
			// served by the hotspoticon interceptor and wired to the same click handler.
			if (hotspot.getIconPosition() != null)
			{
				left = Math.round(hotspot.getIconPosition().getX() * scale) + biasX;
				top = Math.round(hotspot.getIconPosition().getY() * scale);
				width = Math.round(hotspot.getIconPosition().getWidth() * scale);
				height = Math.round(hotspot.getIconPosition().getHeight() * scale);
				int iconId = hotspot.getIcon();
				String src ="file://" + bookDir + File.separator + "hotspoticon" + File.separator + iconId + ".png";
				
				cssClass = "hsicon";
				if (hotspot instanceof HotspotArticle)
				{
					cssClass = "hsiconarticle";
				}
				
				html.append("<img class=\"" + cssClass + "\" src=\""  + src + "\" style=\"left:"+ left + "px; top:" + top + "px; width:" + width + "px; height:" + height + "px;\" " + onclick + "\">");
			}
			return html.toString();
		}
    }

	/**
	 * In double mode this acts on the spread's left page number, for example page 7 gives 6; page
	 * 1 stays 1.
	 */
	public boolean toggleCurrentBookmark()
	{
		if (viewMode == ViewMode.SINGLEPAGE)
		{
			return toggleBookmark(currentPage);
		}
		else
		{
			int leftPageNumber = Math.max(1, currentPage%2 != 0 ? currentPage - 1 : currentPage);
			return toggleBookmark(leftPageNumber);
		}
	}
	/**
	 * In double mode this toggles the right page of the spread, capped at the last page, except on
	 * the first spread, where the lone page 1 is toggled.
	 */
	public boolean toggleNextBookmark()
	{
		if (viewMode == ViewMode.SINGLEPAGE)
		{
			return toggleBookmark(currentPage);
		}
		else
		{
			int leftPageNumber = Math.max(1, currentPage%2 != 0 ? currentPage - 1 : currentPage);
			if (leftPageNumber == 1)
			{
				return toggleBookmark(1);
			}
			int rightPageNumber = Math.min(leftPageNumber+1, book.getPages().size());
			return toggleBookmark(rightPageNumber);
		}
	}

	/**
	 * Returns true when a bookmark was added and false when one was removed; bookmarks are matched
	 * by PDF type and by the page number written as a string.
	 */
	private boolean toggleBookmark(final int pageNumber)
	{
		RealmQuery<Bookmark> query = book.getBookmarks().where()
    			.equalTo("bookmarkType", Bookmark.BookmarkType.PDF.getValue())
    			.and().equalTo("target", Integer.toString(pageNumber));
    			
		final Bookmark existing = query.findFirst();
		
        if (existing != null)
        {
    		realm.executeTransaction(new Realm.Transaction() {
    			@Override
    			public void execute(Realm realm) {
    				existing.deleteFromRealm();
    			}
    		});
        	return false;

        } 
        else
        {
            // The new object is unmanaged until it is added to the book's bookmark list inside the
            // transaction.
            final Bookmark bookmark = new Bookmark();
            bookmark.setBookmarkType(Bookmark.BookmarkType.PDF.getValue());
            bookmark.setTarget(Integer.toString(pageNumber));
    		realm.executeTransaction(new Realm.Transaction() {
    			@Override
    			public void execute(Realm realm) {
                	book.getBookmarks().add(bookmark);
    			}
    		});
			return true;
		}
	}

	/**
	 * Inverse of pageToViewIndex: single mode gives item + 1, double mode gives the spread's left
	 * page item * 2, with item 0 giving page 1; item 3 gives page 6.
	 */
	private void goToNextPage()
	{
		int currentViewIndex = pager.getCurrentItem(); // viewIndex == 0 ist die erste Seite.
		if (viewMode == ViewMode.SINGLEPAGE)
		{
			showPage(currentViewIndex + 1);
		}
		else
		{
			showPage(Math.max(1, currentViewIndex * 2));
		}
	}


	/**
	 * Stores the page that applyInitialPosition falls back to on the next fresh start.
	 */
	private void saveLastPosition()
	{
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				book.setLastPositionPdf(currentPage);
			}
		});
	}

	private void printPage(final int pageNumber) 
	{  
		// Prints the per-page PDF from the downloads folder, the same files used for rendering.
		String path = bookDir + File.separator + "downloads" + File.separator + "seite_" + pageNumber + ".pdf";
		printDocument(path);
	} 

	private void printDocument(final String path) 
	{ 
		// Create a PrintDocumentAdapter object to handle the printing process
		PrintDocumentAdapter pda  = new PrintDocumentAdapter() {
			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback)
			{
				InputStream input = null;
				OutputStream output = null;

				try {
					input = new FileInputStream(path);
					output = new FileOutputStream(destination.getFileDescriptor());

					// Copies in 1 KB chunks until read returns no more bytes, then reports that
					// all pages were written.
					byte[] buf = new byte[1024];
					int bytesRead;

					while ((bytesRead = input.read(buf)) > 0) {
						output.write(buf, 0, bytesRead);
					}

					callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

				} catch (FileNotFoundException ee) {
					//Catch necessary exceptions
				} catch (Exception e) {
					//Catch necessary exceptions
				} finally {
					try {
						if (input != null) {
							input.close();
						}
						if (output != null) {
							output.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras)
			{

				// A cancelled layout is reported right away and no document info is built.
				if (cancellationSignal.isCanceled()) {
					callback.onLayoutCancelled();
					return;
				}

				PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(book.getTitle())
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
				.build();

				// true tells the print framework that the content changed and must be written.
				callback.onLayoutFinished(pdi, true);

			}
		};

		PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

		printManager.print(getString(R.string.app_name) + " " + book.getTitle(), pda, null);
	}

	private void openArticle(final HotspotArticle hotspotArticle)
	{
		// Posted to the main-thread handler so the mode switch happens outside the current
		// callback, including when called from a bridge thread.
		handler.post(new Runnable() {
			
			@Override
			public void run()
			{
				((ReaderContainerActivity)getActivity()).setReaderMode(ReaderContainerActivity.ReaderMode.EPUB, hotspotArticle.getEpubLocation(), null);
			}
		});
	}

	private void handleHotspot(Hotspot hotspot)
	{
		// Records the selected book and hotspot on the application object before dispatch; the
		// slideshow activity and dialog fragments below are started without extras or arguments.
		app.selectedBookId = this.bookId;
		app.selectedHotspot = hotspot;
		
		// Statistik
		app.statisticsProvider.trackHotspot(book, currentPage, hotspot);

		// The link and product cases compare exact classes while the later ones use instanceof, so
		// subclasses of the first three types are not matched by them.
		if (hotspot.getClass() == HotspotLinkInternal.class)
		{
			HotspotLinkInternal hotspotLinkInternal = (HotspotLinkInternal)hotspot;
			int pageNumber = hotspotLinkInternal.getTargetPageNumber();
			((ReaderContainerActivity)getActivity()).hideMenu();
			showPage(pageNumber);
		}
		else if (hotspot.getClass() == HotspotLinkExternal.class)
		{
			HotspotLinkExternal hotspotLinkExternal = (HotspotLinkExternal)hotspot;
			String url = hotspotLinkExternal.getUrl();
			// mailto goes to the system handler; https opens the in-app web view activity; http
			// opens an external browser; any other value is treated as a file path inside the
			// book, opened through the content provider with read permission granted.
			if (url.toLowerCase().startsWith("mailto:"))
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);

			}
			else if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:"))
			{
				if (url.toLowerCase().startsWith("https:"))
				{
					String inAppbrowserUrl = addNoRegParam(url);
					Intent inAppbrowser = new Intent(getActivity(), ExternalWebViewActivity.class);
					inAppbrowser.putExtra("URL_TO_LOAD", inAppbrowserUrl);
					startActivity(inAppbrowser);
				}
				else
				{
					url = addNoRegParam(url);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ContentProviderExternalFile.CONTENT_URI_PREFIX + bookDir + "/" + url));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		}
		else if (hotspot.getClass() == HotspotProductLink.class)
		{
			// Product links are looked up only when there is a network connection; the user is
			// null without a login provider, and results come back to onSearchResults or
			// onSearchFailed.
			if (app.checkNetworkConnection(getActivity()))
			{
				HotspotProductLink hotspotProductLink = (HotspotProductLink)hotspot;
				app.basketProvider.handleScanResult(getActivity(), hotspotProductLink.getUrl(), app.loginProvider != null ? app.loginProvider.getUser() : null, true, this);
			}
		}
		else if (hotspot instanceof HotspotSlideshow)
		{
			Intent intent = new Intent(getActivity(), SlideshowActivity.class);
			startActivity(intent);
		}
		else if (hotspot instanceof HotspotVideoPlayer)
		{
			HotspotVideoPlayer hotspotVideoPlayer = (HotspotVideoPlayer)hotspot;
			String youtubeId = hotspotVideoPlayer.getYoutubeId();
			String vimeoId = hotspotVideoPlayer.getVimeoId();
			// The first video id tries an app URI scheme and falls back to the web URL when no
			// activity handles it; the second id opens a web player URL; without either, the MP4
			// file is used.
			if (StringUtils.isNotBlank(youtubeId))
			{
				Intent intentVnd = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
				Intent intentHttp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
				try
				{
					startActivity(intentVnd);
				}
				catch (ActivityNotFoundException ex)
				{
					startActivity(intentHttp);
				}
			}
			else if (StringUtils.isNotBlank(vimeoId))
			{
				Intent intentHttp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://player.vimeo.com/video/" + vimeoId));
				startActivity(intentHttp);
			}
			else
			{
				// Small devices play the MP4 in a full-screen activity, from its URL if online or
				// from the book folder otherwise; larger devices show the video dialog.
				if (getResources().getString(R.string.device_size).equals("SMALL"))
				{
					Uri uri;
					if (hotspotVideoPlayer.getFileMP4().getLocation() == Location.ONLINE)
					{
						uri = Uri.parse(hotspotVideoPlayer.getFileMP4().getUrl());						
					}
					else
					{
						uri = Uri.fromFile(new File(app.booksPath + "/" + bookId + "/" + hotspotVideoPlayer.getFileMP4().getPath()));
					}
					
					VideoPlayerActivity.launch(getActivity(), uri.toString());
				}
				else
				{
					HotspotVideoPlayerDialogFragment newFragment = HotspotVideoPlayerDialogFragment.newInstance();
					newFragment.show(getActivity().getSupportFragmentManager(), "popUpDialog");
				}
			}
		}
		else if (hotspot instanceof HotspotAudioPlayer)
		{
			// Audio hotspots use the same dialog fragment as video.
			HotspotVideoPlayerDialogFragment newFragment = HotspotVideoPlayerDialogFragment.newInstance();
			newFragment.show(getActivity().getSupportFragmentManager(), "popUpDialog");
		}
		else if (hotspot instanceof HotspotInfoPopup)
		{
			HotspotInfoPopupDialogFragment newFragment = HotspotInfoPopupDialogFragment.newInstance();
			newFragment.show(getActivity().getSupportFragmentManager(), "popUpDialog");
		}
		else if (hotspot instanceof HotspotPhonecall)
		{
			final String number = ((HotspotPhonecall)hotspot).getNumber();
			try {
				Intent dial = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in rather than calling; any
				// failure is only printed.
				dial.setAction(Intent.ACTION_DIAL);
				dial.setData(Uri.parse("tel:" + number));
				startActivity(dial);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends "&noreg" only to URLs that contain both the fixed shop path and a prodId parameter
	 * and do not already have it; for example "...?prodId=5" becomes "...?prodId=5&noreg".
	 */
	private String addNoRegParam(String url)
	{
		if (url.contains("www.catalog-shop.example/cms/wm?") && url.contains("prodId="))
		{
			if (!url.contains("&noreg"))
			{
				url += "&noreg";
			}
		}
		return url;
	}
	
	private void openPageExternally(int pageNumber)
	{
		String filepath = bookDir + File.separator + "downloads"  + File.separator + "seite_" + pageNumber + ".pdf"; 
		// Opens the per-page PDF through the content provider and grants read permission to the
		// receiving app.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ContentProviderExternalFile.CONTENT_URI_PREFIX + filepath));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);		
	}

	/**
	 * An exact EPUB location match returns its one-based page at once; otherwise the first article
	 * whose location starts with the given one is kept, and null means no match; "ch3.html" would
	 * match "ch3.html#p2".
	 */
	private Integer findPageByEpubLocation(String location)
	{
		Integer pageNumber = null;
		for (BookPage page: book.getPages())
		{
			for (HotspotArticle article: page.getHotspotsArticles())
			{
				if ((article.getEpubLocation() != null) && (article.getEpubLocation().equals(location)))
				{
					return page.getPageIndex() + 1;
				}
				else if ((pageNumber == null) && (article.getEpubLocation() != null) && article.getEpubLocation().startsWith(location))
				{
					pageNumber = page.getPageIndex() + 1;
				}
			}
		}
		return pageNumber;
	}
	
	/**
	 * The loop keeps overwriting, so if several chapters share the title the last one in volume,
	 * section and chapter order wins; the target is parsed as a page number.
	 */
	private Integer findPageByChapter(String chapter)
	{
		Integer pageNumber = null;
		for (BookVolume volume: book.getVolumes())
		{
			for (BookSection section: volume.getSections())
			{
				for (Pair<BookChapter, Integer> pair: section.chapterList(true))
				{
					BookChapter tocBookChapter = pair.first;
					if (tocBookChapter.getTitle().equals(chapter))
					{
						String target = tocBookChapter.getTarget();
						pageNumber = Integer.parseInt(target);
					}
				}
			}
		}
		return pageNumber;
	}

	
	private void applyInitialPosition()
	{
		// Both flags start from the book's hotspot default when the fragment is first shown.
		if (hotspotsVisible == null)
		{
			hotspotsVisible = book.isHotspotsInitiallyVisible();
		}
		if (articlesVisible == null)
		{
			articlesVisible = book.isHotspotsInitiallyVisible();
		}

		String initialTarget = getArguments().getString("initialTarget");
		String initialChapter = getArguments().getString("initialChapter");
		// Order of preference: a positive numeric target ("12" gives page 12), then an EPUB
		// location, then a chapter title, then the stored last position; "0" skips the first case
		// and is tried as a location.
		if ((StringUtils.isNotBlank(initialTarget)) && (StringUtils.isNumeric(initialTarget)) && (Integer.parseInt(initialTarget) > 0))
		{
			this.currentPage = Integer.parseInt(initialTarget);
		}
		else if (StringUtils.isNotEmpty(initialTarget) && (findPageByEpubLocation(initialTarget) != null))
		{
			this.currentPage = findPageByEpubLocation(initialTarget);
		}
		else if (StringUtils.isNotBlank(initialChapter) && (findPageByChapter(initialChapter) != null))
		{
			this.currentPage = findPageByChapter(initialChapter);
		}
		else
		{
			currentPage = book.getLastPositionPdf();
		}
		initialized = true;
	}
	
	public class JSInterface
	{
	    @JavascriptInterface
	    public void contentClicked()
	    {
	    	handler.post(new Runnable() 
	    	{
	        	@Override
	        	public void run()
	        	{
					((ReaderContainerActivity)getActivity()).toggleHeaderFooter();
	        	}
	        });
	    }
	    
	    @JavascriptInterface
	    public void hotspotArticleClicked(final int pageIndex, final int hotspotIndex)
	    {
	    	handler.post(new Runnable() 
	    	{
	        	@Override
	        	public void run()
	        	{
					// pageIndex and hotspotIndex are the values written into the onclick handlers
					// by buildPageHotspotsHtml, so they address the page's article list directly.
					HotspotArticle hotspotArticle = book.getPages().get(pageIndex).getHotspotsArticles().get(hotspotIndex);
					openArticle(hotspotArticle);
	        	}
	        });
	    }

	    @JavascriptInterface
	    public void hotspotClicked(final int pageIndex, final int hotspotIndex)
	    {
	    	handler.post(new Runnable() 
	    	{
	        	@Override
	        	public void run()
	        	{
					// Looks up the same index into the page's general hotspot list that
					// buildPageHotspotsHtml used when numbering it.
					Hotspot hotspot = book.getPages().get(pageIndex).getHotspots().get(hotspotIndex);
					handleHotspot(hotspot);
	        	}
	        });
	    }
	}
	public HotspotArticle getFirstArticle()
	{
		// Returns the first article of the current spread, or null when it has none.
		List<HotspotArticle> articles = getArticles();
		if (articles.size() > 0)
		{
			return articles.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Flattens all chapters across volumes and sections, then for each visible page in order takes
	 * the last chapter in list order whose target page is at most that page; with targets 1, 5 and
	 * 9, page 7 gives the chapter at 5.
	 */
	public String getCurrentChapterTitle()
	{
		List<Pair<BookChapter, Integer>> chapters = new ArrayList<Pair<BookChapter, Integer>>();
		for (BookVolume volume: book.getVolumes())
		{
			for (BookSection section: volume.getSections())
			{
				chapters.addAll(section.chapterList(true));
			}
		}
		
		// The first visible page that has any matching chapter decides; null means no chapter
		// starts on or before any visible page.
		for (int i = 0; i < getVisiblePageNumbers().length; i++)
		{
			int pageNumber = getVisiblePageNumbers()[i];
			
			List<Pair<BookChapter, Integer>> matchingChapters = new ArrayList<Pair<BookChapter, Integer>>();
			for (Pair<BookChapter, Integer> pair: chapters)
			{
				if (Integer.parseInt(pair.first.getTarget()) <= pageNumber)
				{
					matchingChapters.add(pair);
				}
			}
			
			String result = null;
			for (Pair<BookChapter, Integer> pair: matchingChapters)
			{
				result = pair.first.getTitle();
			}
			if (result != null)
			{
				return result;
			}
		}
		
		return null;
	}

	/**
	 * Single mode uses the item as the page index; double mode uses item*2-1, so item 0 gives -1
	 * and has no left page (page 1 is shown on the right), and item 3 gives index 5, which is page
	 * 6.
	 */
	public BookPage getLeftPage(int viewIndex)
	{
		Integer pageIndex;
		if (viewMode == ViewMode.SINGLEPAGE)
		{
			pageIndex = viewIndex;
		}
		else
		{
			pageIndex = viewIndex*2 - 1;
		}
		if (pageIndex < 0)
		{
			return null;
		}
		return book.getPages().get(pageIndex);
	}

	public BookPage getRightPage(int viewIndex)
	{

		Integer pageIndex;
		if (viewMode == ViewMode.SINGLEPAGE)
		{
			pageIndex = null;
		}
		else
		{
			// The right page is index item*2 while that is inside the book; item 0 gives page 1,
			// and item 5 of a 10-page book gives 10, which is out of range, so null.
			if (viewIndex*2 < book.getPages().size())
			{
				pageIndex = viewIndex * 2;
			}
			else if (viewIndex*2 - 1 == -1 && book.getPages().size() == 1)
			{
				pageIndex = 0;
			}
			else
			{
				pageIndex = null;
			}
		}
		if (pageIndex == null)
		{
			return null;
		}
		return book.getPages().get(pageIndex);
	}

	@Override
	public void onDownload(int pageNumber)
	{
		// Download requests open the page's PDF in an external app.
		openPageExternally(pageNumber);
		
	}

	@Override
	public int[] getPageNumbers()
	{
		// Gives the menu the one-based page numbers currently shown.
		return getVisiblePageNumbers();
	}
}
