/*
 * Supplies thumbnail rows for a page list, either as two-page spreads covering the whole document
 * or as one row per bookmarked page. Swapping the mode or the bookmark set triggers
 * notifyDataSetChanged, which rebuilds the rows. getView maps a row to zero-based page indexes and
 * joins their labels with a dash. It also marks bookmarked pages and loads each thumbnail from
 * thumbnailBaseUrl + "/<page number>.jpg". Clicks pass the 1-based page number to the optional
 * selection listener.
 */
package de.seltatec.android.view.reader.pdfreader.thumbnails;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.core.utils.graphics.IconDrawable;
import de.seltatec.android.view.reader.pdfreader.thumbnails.ThumbnailsFragment.ThumbnailMode;

import java.util.Date;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class ThumbnailsAdapter extends BaseAdapter {

	private Activity activity;
	private String[] pageLabels;
	private String thumbnailBaseUrl;
	private ThumbnailMode mode;
	private int pageCount;
	/**
	 * Holds 1-based page numbers. The TreeSet iterates in ascending order, so index i in toArray
	 * is the i-th bookmarked page.
	 */
	private TreeSet bookmarkedPages = new TreeSet();
	private PageThumbnailSelectionListener selectionListener;
	private IconDrawable bookmarkIcon;

	public void setBookmarkedPages(TreeSet<Integer> pages) {
		// The set is stored as given, so later changes by the caller appear on the next refresh.
		this.bookmarkedPages = pages;
		notifyDataSetChanged();
	}

	public void setSelectionListener(PageThumbnailSelectionListener listener) {
		this.selectionListener = listener;
	}

	public void setMode(ThumbnailMode newMode) {
		this.mode = newMode;
		notifyDataSetChanged();
	}

	public ThumbnailsAdapter(Activity activity, int pageCount, String[] pageLabels, String thumbnailBaseUrl, ThumbnailMode mode) {
		this.activity = activity;
		this.pageCount = pageCount;
		this.thumbnailBaseUrl = thumbnailBaseUrl;
		this.pageLabels = pageLabels;
		this.mode = mode;

		// A single icon drawable is shared by every bookmark view.
		this.bookmarkIcon = new IconDrawable(activity, R.drawable.icon_bookmark_framed_active, null, activity.getResources().getColor(R.color.colorPrimary), Color.WHITE, 0);
	}

	private String pageLabel(int pageIndex) {
		// Returns "" when labels are null or the index is past their end, so a missing label gives
		// blank text instead of an exception.
		if (pageLabels != null && pageIndex < pageLabels.length) {
			return pageLabels[pageIndex];
		}
		return "";
	}

	@Override
	public int getCount() {
		if (mode == ThumbnailMode.PAGES) {
			// The first row holds one page and each later row holds two. With 5 pages there are 3
			// rows: [-,0], [1,2], [3,4]. With 4 pages there are also 3 rows: [-,0], [1,2], [3,-].
			return (pageCount / 2) + 1;
		} else {
			return bookmarkedPages.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the 1-based row number in both modes; in bookmark mode this is not the page
		// number.
		return new Integer(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Integer leftPageIndex;
		final Integer rightPageIndex;

		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only once per
		// row view.
		if (convertView == null) {

			convertView = activity.getLayoutInflater().inflate(R.layout.reader_thumbnails_list_item, null);

			holder = new ViewHolder();

			holder.pageNumberLabel = (TextView) convertView.findViewById(R.id.textview_pagenumber);

			holder.leftThumbnail = (ImageView) convertView.findViewById(R.id.imageview_page_thumbnail_left);
			holder.rightThumbnail = (ImageView) convertView.findViewById(R.id.imageview_page_thumbnail_right);
			holder.leftBookmark = (ImageView) convertView.findViewById(R.id.imageview_bookmark_left);
			holder.rightBookmark = (ImageView) convertView.findViewById(R.id.imageview_bookmark_right);

			holder.leftBookmark.setImageDrawable(bookmarkIcon);
			holder.rightBookmark.setImageDrawable(bookmarkIcon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// in page mode each row is a spread; the first row holds only the right page
		if (mode == ThumbnailMode.PAGES) {
			// Position 2 gives indexes 3 and 4, which are pages 4 and 5. Position 0 leaves the
			// left slot empty, so page 1 sits alone on the right.
			if (position > 0) {
				leftPageIndex = (position * 2) - 1;
			} else {
				leftPageIndex = null;
			}

			if (position * 2 < pageCount) {
				rightPageIndex = position * 2;
			} else {
				rightPageIndex = null;
			}

		} else {
			// Converts the position-th bookmarked page number to a zero-based index. Only the left
			// slot is used in this mode.
			leftPageIndex = ((Integer) bookmarkedPages.toArray()[position]) - 1;
			rightPageIndex = null;

		}

		String left = "";

		if (leftPageIndex != null) {
			left = pageLabel(leftPageIndex);
		}

		String right = "";
		if (rightPageIndex != null) {
			right = pageLabel(rightPageIndex);
		}

		// The dash appears only when both labels are non-blank, as in "4-5"; the first row shows
		// just "1".
		String dash = StringUtils.isNoneBlank(left, right) ? "-" : "";

		holder.pageNumberLabel.setText(left + dash + right);

		if (leftPageIndex == null) {
			// INVISIBLE keeps the slot's space, so a lone page stays on its own side.
			holder.leftThumbnail.setVisibility(View.INVISIBLE);
			holder.leftBookmark.setVisibility(View.GONE);
		} else {
			holder.leftThumbnail.setVisibility(View.VISIBLE);
			// Each bind installs a new listener holding this row's index, so recycled views report
			// the right page.
			holder.leftThumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectionListener != null) {
						selectionListener.onPageSelected(leftPageIndex + 1);
					}
				}
			});

			holder.leftBookmark.setVisibility(bookmarkedPages.contains(leftPageIndex + 1) ? View.VISIBLE : View.GONE);

			holder.leftThumbnail.setContentDescription(String.format(activity.getResources().getString(R.string.lvb_reader_toc_page), Long.toString(leftPageIndex + 1)));
			// Index 3 loads "<base>/4.jpg"; file names use 1-based page numbers.
			loadThumbnail(holder.leftThumbnail, thumbnailBaseUrl + "/" + (leftPageIndex + 1) + ".jpg");
		}

		if (rightPageIndex == null) {
			holder.rightThumbnail.setVisibility(View.INVISIBLE);
			holder.rightBookmark.setVisibility(View.GONE);
		} else {
			holder.rightThumbnail.setVisibility(View.VISIBLE);
			holder.rightThumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectionListener != null) {
						selectionListener.onPageSelected(rightPageIndex + 1);
					}
				}
			});

			holder.rightBookmark.setVisibility(bookmarkedPages.contains(rightPageIndex + 1) ? View.VISIBLE : View.GONE);

			holder.rightThumbnail.setContentDescription(String.format(activity.getResources().getString(R.string.lvb_reader_toc_page), Long.toString(rightPageIndex + 1)));
			loadThumbnail(holder.rightThumbnail, thumbnailBaseUrl + "/" + (rightPageIndex + 1) + ".jpg");
		}

		convertView.requestLayout();
		return convertView;
	}

	protected class ViewHolder {
		ImageView leftThumbnail;
		ImageView rightThumbnail;

		TextView pageNumberLabel;

		ImageView leftBookmark;
		ImageView rightBookmark;

	}

	public interface PageThumbnailSelectionListener {
		public void onPageSelected(int pageNumber);
	}

	/**
	 * Loads the bitmap into the view and then resizes the view to the bitmap's aspect ratio.
	 */
	private void loadThumbnail(final ImageView imageView, String url) {
		RequestListener listener = new RequestListener<Bitmap>() {

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
				// Returning false lets Glide handle the failure in its usual way.
				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

				// scale the view height to the bitmap's aspect ratio at the current width
				int targetWidth = imageView.getWidth();
				// Height follows the bitmap's proportions at the current width: a 600x800 bitmap
				// in a view 150 wide gives a height of 200.
				int targetHeight = (resource.getHeight() * imageView.getWidth()) / resource.getWidth();

				ViewGroup.LayoutParams ilp = imageView.getLayoutParams();
				ilp.width = targetWidth;
				ilp.height = targetHeight;
				imageView.requestLayout();

				// Returning false lets Glide still set the bitmap into the view.
				return false;
			}
		};

		GlideApp.with(imageView.getContext())
				.asBitmap()
				.load(url).dontAnimate()
				.signature(new ObjectKey(new Date().getTime()))
				.listener(listener)
				.into(imageView);
	}
}
