/*
 * Shows a book's page thumbnails in a list, with a switch that moves between all pages and
 * bookmarked pages only. newInstance packs the book id, page count, page labels and bookmarks into
 * the arguments bundle. onActivityCreated reads them back, from saved state if there is any, and
 * builds a ThumbnailsAdapter over the book's thumbs directory. It needs app from onCreate and the
 * views from onViewCreated, so those callbacks must run first. Page taps from the adapter are
 * passed on to the registered ThumbnailSelectionListener.
 */
package de.seltatec.android.view.reader.pdfreader.thumbnails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

public class ThumbnailsFragment extends Fragment implements ThumbnailsAdapter.PageThumbnailSelectionListener {

	private ListView listView;

	private Switch modeSwitch;
	private TextView modeSwitchLabel;

	private ArrayList<Integer> bookmarkedPages;

	private SeltatecAndroidApplication app;
	private String bookId;
	private String bookPath;

	private int pageCount;
	private String[] pageLabels;
	private ThumbnailMode mode;
	private ThumbnailsAdapter adapter;
	private ThumbnailSelectionListener selectionListener;

	public enum ThumbnailMode {
		PAGES, BOOKMARKS
	}

	/**
	 * Always starts in PAGES mode. The mode is stored as the enum's name string and parsed back
	 * with valueOf, so the stored text must match a constant exactly.
	 */
	public static ThumbnailsFragment newInstance(String bookId, int numberOfPages, String[] pageNumbers, ArrayList<Integer> pageNumbersWithBookmarks) {

		ThumbnailsFragment fragment = new ThumbnailsFragment();

		Bundle args = new Bundle();
		args.putString("BOOK_ID", bookId);
		args.putString("thumbnailMode", String.valueOf(ThumbnailMode.PAGES));
		args.putInt("numberOfPages", numberOfPages);
		args.putStringArray("pageNumbersPrint", pageNumbers);
		args.putIntegerArrayList("pageNumbersWithBookmarks", pageNumbersWithBookmarks);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Also writes the list into the arguments, so a later onActivityCreated without saved state
	 * uses the newest bookmarks. The adapter is updated only once it exists; before that, the
	 * stored list is applied when the adapter is built.
	 */
	public void setBookmarkedPages(ArrayList<Integer> pages) {
		this.bookmarkedPages = pages;

		getArguments().putIntegerArrayList("pageNumbersWithBookmarks", pages);

		if (adapter != null) {
			// TreeSet sorts the page numbers and drops duplicates, so [5, 2, 5] reaches the
			// adapter as {2, 5}.
			TreeSet pagesSet = new TreeSet();
			pagesSet.addAll(pages);
			adapter.setBookmarkedPages(pagesSet);
		}
	}

	public void setSelectionListener(ThumbnailSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state wins over the arguments because it holds the mode as the user last toggled
		// it, while the arguments always say PAGES.
		if (savedInstanceState != null) {
			bookId = savedInstanceState.getString("BOOK_ID");
			mode = ThumbnailMode.valueOf(savedInstanceState.getString("thumbnailMode"));
			pageCount = savedInstanceState.getInt("numberOfPages");
			pageLabels = savedInstanceState.getStringArray("pageNumbersPrint");
			bookmarkedPages = savedInstanceState.getIntegerArrayList("pageNumbersWithBookmarks");

		} else {
			bookId = getArguments().getString("BOOK_ID");
			mode = ThumbnailMode.valueOf(getArguments().getString("thumbnailMode"));
			pageCount = getArguments().getInt("numberOfPages");
			pageLabels = getArguments().getStringArray("pageNumbersPrint");
			bookmarkedPages = getArguments().getIntegerArrayList("pageNumbersWithBookmarks");
		}

		// For example, bookId "42" gives booksPath + "/42", and thumbnails are read from booksPath
		// + "/42/thumbs".
		bookPath = app.booksPath + File.separator + bookId;

		// The check state is restored before the listener below is attached, so restoring it does
		// not flip the mode.
		modeSwitch.setChecked(mode == ThumbnailMode.BOOKMARKS);

		adapter = new ThumbnailsAdapter(getActivity(), pageCount, pageLabels, bookPath + "/thumbs", mode);
		listView.setAdapter(adapter);

		adapter.setSelectionListener(this);

		TreeSet pagesSet = new TreeSet();
		pagesSet.addAll(bookmarkedPages);
		adapter.setBookmarkedPages(pagesSet);

		modeSwitchLabel.setText(getResources().getText(R.string.lvb_reader_show_bookmarks));

		modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the stored mode instead of reading isChecked, so each change event toggles
				// the mode once.
				mode = mode == ThumbnailMode.PAGES ? ThumbnailMode.BOOKMARKS : ThumbnailMode.PAGES;
				adapter.setMode(mode);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		app = (SeltatecAndroidApplication) this.getActivity().getApplication();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the root's layout parameters are not resolved against
		// the container.
		return inflater.inflate(R.layout.reader_menu_thumbnails, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("BOOK_ID", bookId);
		// The live mode is saved so a toggled switch survives recreation of the fragment.
		outState.putString("thumbnailMode", String.valueOf(mode));
		outState.putInt("numberOfPages", pageCount);
		outState.putStringArray("pageNumbersPrint", pageLabels);
		outState.putIntegerArrayList("pageNumbersWithBookmarks", bookmarkedPages);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.listview_reader_thumbnails);

		modeSwitch = (Switch) view.findViewById(R.id.switch_reader_menu_header);
		modeSwitchLabel = (TextView) view.findViewById(R.id.textview_reader_menu_header_switch);
	}

	@Override
	public void onPageSelected(int pageNumber) {
		// Taps are dropped silently when no listener is set.
		if (selectionListener != null) {
			selectionListener.onThumbnailSelected(pageNumber);
		}
	}

	public interface ThumbnailSelectionListener {
		public void onThumbnailSelected(int pageNumber);
	}
}
