/*
 * Lists the chapters of a book stored in Realm and reports the target page of a tapped chapter to
 * a listener. newInstance puts the book id and the printed page labels into the fragment
 * arguments. onCreate opens a Realm instance and onDestroy closes it. onViewCreated finds the list
 * view, and onActivityCreated, which the framework calls after it, uses that view to load the
 * book, build the adapter and wire the clicks.
 */
package de.seltatec.android.view.reader.pdfreader.chapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookChapter;
import de.seltatec.android.domain.book.BookSection;
import de.seltatec.android.domain.book.BookVolume;

import io.realm.Realm;

public class ChaptersFragment extends Fragment {

	public interface ChapterSelectionListener {
		void onChapterSelected(int pageNumber);
	}

	private Realm realm;

	private Book book;
	private String bookId;

	private ChaptersAdapter adapter;

	private ChapterSelectionListener selectionListener;
	private ListView listView;

	public ChaptersFragment() {
	}

	/**
	 * The framework keeps arguments when it re-creates the fragment, so the book id and page
	 * labels travel in the bundle rather than in fields.
	 */
	public static ChaptersFragment newInstance(String bookId, String[] pageNumbers) {

		ChaptersFragment f = new ChaptersFragment();

		// Pass the book id and the printed page numbers as arguments.
		Bundle args = new Bundle();
		args.putString("BOOK_ID", bookId);
		args.putStringArray("pageNumbersPrint", pageNumbers);

		f.setArguments(args);

		return f;
	}

	/**
	 * The listener is a plain field and is not stored in the arguments, so it is null after
	 * re-creation until it is set again; while it is null, taps are ignored.
	 */
	public void setSelectionListener(ChapterSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bookId = getArguments().getString("BOOK_ID");
		// findFirst yields null when no book has this id; the lines below assume a match exists.
		book = realm.where(Book.class).equalTo("id", bookId).findFirst();
		String[] pageNumbers = getArguments().getStringArray("pageNumbersPrint");

		// Only the first section of the first volume is listed; any other volumes or sections are
		// ignored.
		final BookSection bookSection = book.getVolumes().get(0).getSections().get(0);

		adapter = new ChaptersAdapter(getActivity(), bookSection.chapterList(true), pageNumbers);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Adapter items are pairs whose first element is the chapter. Its target must be a
				// decimal page number, because parseInt throws on any other text.
				BookChapter c = (BookChapter) adapter.getItem(position).first;
				if (selectionListener != null) {
					selectionListener.onChapterSelected(Integer.parseInt(c.getTarget()));
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create a new Realm instance for this thread
		realm = Realm.getDefaultInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.reader_menu_chapters, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		realm.close();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listview_reader_chapters);
		View emptyView = view.findViewById(R.id.listview_reader_chapters_empty);
		listView.setEmptyView(emptyView);

	}

}
