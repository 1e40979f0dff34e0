/*
 * Builds the rows of a chapter list, where each item pairs a BookChapter with an integer depth.
 * getView shows a title that is bold at depth zero, indents the title and page label by depth, and
 * fills the label from the page-number array, indexed by the chapter's target. Rows are reused
 * through a ViewHolder stored as the view's tag.
 */
package de.seltatec.android.view.reader.pdfreader.chapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.domain.book.BookChapter;

import java.util.List;

public class ChaptersAdapter extends BaseAdapter {

	private Activity activity;
	private List<Pair<BookChapter, Integer>> chapterPairs;
	private String[] pageNumbers;

	public ChaptersAdapter(Activity activity, List<Pair<BookChapter, Integer>> chapterPairs, String[] pageNumbers) {
		this.activity = activity;
		this.chapterPairs = chapterPairs;
		this.pageNumbers = pageNumbers;

	}

	/**
	 * Returns an empty label when no page numbers were given or the index is past the end of the
	 * array.
	 */
	private String getPageNumberAt(int index) {
		if (pageNumbers == null || index >= pageNumbers.length) {
			return "";
		}
		return pageNumbers[index];
	}

	@Override
	public Pair getItem(int position) {
		return chapterPairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return chapterPairs.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.reader_chapters_list_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.textview_reader_chapters_page_title);
			holder.pageNumberView = (TextView) convertView.findViewById(R.id.textview_reader_chapters_page_number);
			// The tag keeps the holder, so recycled rows can skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Pair p = chapterPairs.get(position);

		BookChapter chapter = (BookChapter) p.first;
		holder.titleView.setText(chapter.getTitle());
		holder.titleView.setTypeface(null, (Integer) p.second == 0 ? Typeface.BOLD : Typeface.NORMAL);
		// Indents 10 dp per depth level, so depth 2 gives 20 dp, which is converted to pixels.
		int px = ImageUtils.dpToPx(activity, ((Integer) p.second) * 10);
		holder.titleView.setPadding(px, 0, 0, 0);

		// The target is parsed as a 1-based page number, so target "5" reads pageNumbers[4]. A
		// target that is not numeric throws NumberFormatException.
		holder.pageNumberView.setText(String.format(activity.getResources().getString(R.string.lvb_reader_toc_page),
				getPageNumberAt(Integer.parseInt(chapter.getTarget()) - 1)));

		holder.pageNumberView.setPadding(px, 0, 0, 0);

		convertView.requestLayout();
		return convertView;
	}

	protected class ViewHolder {
		TextView titleView;
		TextView pageNumberView;
	}

}
