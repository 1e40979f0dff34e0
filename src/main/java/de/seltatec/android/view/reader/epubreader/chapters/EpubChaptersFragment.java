/*
 * Shows a book's chapter tree as an indented list and reports clicked chapters to a listener. The
 * chapters travel as a serializable list under the key "epubChapters", first in the fragment
 * arguments and later in saved state. onViewCreated finds the ListView, and onActivityCreated then
 * restores the chapters, flattens the tree depth-first and attaches the adapter.
 */
package de.seltatec.android.view.reader.epubreader.chapters;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.bbmvonline.bibmagazin.R;

import java.util.ArrayList;
import java.util.List;

public class EpubChaptersFragment extends Fragment {

	public static interface EpubChapterSelectionListener {
		public void onChapterSelected(EpubChapter chapter);
	}

	private ArrayList<EpubChapter> chapters;
	private EpubChapterSelectionListener selectionListener;
	private ListView listView;
	private EpubChaptersAdapter adapter;


	/**
	 * Pre-order walk: a parent is added before its children, and each child gets the parent's
	 * level plus one. For A with children B and C, where B has child D, the result is A0, B1, D2,
	 * C1.
	 */
	private void addChapterTree(List<Pair<EpubChapter, Integer>> chapterList, EpubChapter chapter, int level) {
		chapterList.add(new Pair<EpubChapter, Integer>(chapter, level));
		for (EpubChapter sub : chapter.getChildren()) {
			addChapterTree(chapterList, sub, level+1);
		}
	}

	/**
	 * Each root starts at level 0, and the roots keep their original order.
	 */
	private List<Pair<EpubChapter, Integer>> flattenChapters() {
		List<Pair<EpubChapter, Integer>> result = new ArrayList<Pair<EpubChapter, Integer>>();
		for (EpubChapter c : chapters) {
			addChapterTree(result, c, 0);
		}
		return result;
	}

	public static EpubChaptersFragment newInstance(ArrayList<EpubChapter> chapters) {
		EpubChaptersFragment f = new EpubChaptersFragment();
		Bundle args = new Bundle();
		args.putSerializable("epubChapters", chapters);
		f.setArguments(args);
		return f;
	}

	public void setSelectionListener(EpubChapterSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state is preferred over the arguments, because onSaveInstanceState writes the
		// current chapters under the same key.
		if (savedInstanceState != null) {
			chapters = (ArrayList<EpubChapter>) savedInstanceState.getSerializable("epubChapters");
		} else {
			chapters = (ArrayList<EpubChapter>) getArguments().getSerializable("epubChapters");
		}

		// listView must already be set, and it is, since onViewCreated runs before
		// onActivityCreated.
		adapter = new EpubChaptersAdapter(getActivity(), flattenChapters());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns a raw Pair, so the first element is cast back to EpubChapter.
				EpubChapter item = (EpubChapter) adapter.getItem(position).first;
				// With no listener registered, clicks are ignored.
				if (selectionListener != null) {
					selectionListener.onChapterSelected(item);
				}
			}
		});
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.epubreader_menu_chapters, null);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("epubChapters", chapters);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listview_epubreader_chapters);
		// The empty view is shown in place of the list when the flattened chapter list has no
		// entries.
		listView.setEmptyView(view.findViewById(R.id.listview_epubreader_chapters_empty));

	}
}
