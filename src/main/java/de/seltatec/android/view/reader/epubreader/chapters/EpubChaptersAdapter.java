/*
 * Backs a list of chapter titles. Each row is a chapter paired with its nesting depth, and the
 * depth controls the row's style and indent. Rows are recycled through a ViewHolder kept in each
 * view's tag, so the two TextViews are looked up only once per inflated view.
 */
package de.seltatec.android.view.reader.epubreader.chapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.graphics.ImageUtils;

import java.util.List;

public class EpubChaptersAdapter extends BaseAdapter {

	protected class ViewHolder {
		TextView titleView;
		TextView numberView;
	}

	private Activity activity;
	/**
	 * Each pair holds a chapter and its depth, where 0 marks a top-level chapter; the list is used
	 * exactly as passed in.
	 */
	private List<Pair<EpubChapter, Integer>> items;

	public EpubChaptersAdapter(Activity activity, List<Pair<EpubChapter, Integer>> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public Pair getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse, so a new row is inflated and its
		// holder attached; otherwise the holder stored on the recycled view is read back.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.reader_chapters_list_item, null);

			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.textview_reader_chapters_page_title);
			holder.numberView = (TextView) convertView.findViewById(R.id.textview_reader_chapters_page_number);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		Pair<EpubChapter, Integer> item = items.get(position);
		EpubChapter chapter = item.first;

		// Title
		holder.titleView.setText(chapter.getTitle());
		// Only top-level rows (depth 0) are bold; every deeper row is reset to normal so a
		// recycled row does not keep an earlier style.
		holder.titleView.setTypeface(null, item.second == 0 ? Typeface.BOLD : Typeface.NORMAL);
		// The indent is 10 units per level, so depth 2 gives 20, which ImageUtils.dpToPx scales
		// before it becomes left padding.
		int paddingLeft = item.second * 10;
		paddingLeft = ImageUtils.dpToPx(activity, paddingLeft);
		holder.titleView.setPadding(paddingLeft, 0, 0, 0);

		// Number
		holder.numberView.setVisibility(View.GONE);

		convertView.requestLayout();
		return convertView;
	}
}
