/*
 * Shows the images of the slideshow hotspot selected in the application as swipeable, zoomable
 * pages in a ViewPager, under an overlaid action bar. onCreate reads the book folder and the
 * selected hotspot from the application object, installs the pager adapter, and sets a custom
 * header whose back button closes the activity. The adapter builds each page, loads its image with
 * Glide from either a URL or a file in the book folder, and tags the page's caption with its
 * position. Tapping a photo toggles the action bar and that caption together, and every pager
 * update refreshes the "Bild n von m" counter.
 */
package de.seltatec.android.view.reader.pdfreader.slideshow;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.hotspots.HotspotSlideshow;
import de.seltatec.android.model.resources.File.Location;
import de.seltatec.android.model.resources.Image;

import java.io.File;
import java.io.IOException;

import com.larvalabs.svgandroid.SVGParser;

public class SlideshowActivity extends Activity {

	private TextView titleView;
	private ActionBar actionBar;
	private String bookPath;
	private HotspotSlideshow slideshow;
	private ViewPager viewPager;

	/**
	 * Shows the 1-based position against the image count: current item 2 with 5 images gives "Bild
	 * 3 von 5". It reads titleView, viewPager and slideshow, so those fields must already be set.
	 */
	private void updateCaption() {
		titleView.setText("Bild " + Integer.toString(viewPager.getCurrentItem() + 1) + " von "
				+ slideshow.getImages().size());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Features must be requested before setContentView. The overlay lets pages draw under the
		// bar, so hiding the bar does not resize the pager.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.slideshow);

		SeltatecAndroidApplication app = (SeltatecAndroidApplication) getApplication();
		// Local images resolve against this folder: booksPath/selectedBookId.
		bookPath = app.booksPath + File.separator + app.selectedBookId;

		// The cast expects the selected hotspot to be a slideshow; any other hotspot type throws
		// ClassCastException here.
		slideshow = (HotspotSlideshow) app.selectedHotspot;

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new SlideshowPagerAdapter());

		View header = LayoutInflater.from(this).inflate(R.layout.actionbar_header_back, null);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(header);

		// The title view is looked up after setCustomView, so the header is already attached to
		// the window.
		this.titleView = (TextView) findViewById(R.id.textview_main_title);

		updateCaption();

		final ImageButton backButton = (ImageButton) header.findViewById(R.id.image_button_reader_back);
		try {
			// Renders the back icon from an SVG asset, replacing colour 0xFF222221 with the header
			// icon colour.
			backButton.setImageDrawable(SVGParser.getSVGFromAsset(this.getAssets(), "icon_arrow_back.svg", 0xFF222221,
					getResources().getColor(R.color.LVBColorHeaderIcons)).createDrawable(this));

		} catch (IOException e) {
			// the button keeps its default image
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home closes the activity. Every item is reported as handled because the method always
		// returns true.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}

	private class SlideshowPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);

			// This runs after every pager update, so the counter follows swipes.
			updateCaption();
		}

		@Override
		public int getCount() {
			return slideshow.getImages().size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View pagerView = getLayoutInflater().inflate(R.layout.slideshow_item, container, false);

			final TextView caption = (TextView) pagerView.findViewById(R.id.textview_slideshow_caption);

			PhotoView imageView = (PhotoView) pagerView.findViewById(R.id.photoview_slideshow);

			imageView.setOnPhotoTapListener(new OnPhotoTapListener() {

				@Override
				public void onPhotoTap(ImageView view, float x, float y) {

					// The bar and the caption switch together, so the caption is visible exactly
					// when the bar is.
					if (actionBar.isShowing()) {
						actionBar.hide();
						caption.setVisibility(View.INVISIBLE);
					} else {
						actionBar.show();
						caption.setVisibility(View.VISIBLE);
					}

				}

			});

			Image currentImage = slideshow.getImages().get(position);
			String url;

			if (currentImage.getLocation() == Location.ONLINE) {
				url = currentImage.getUrl();
			} else {
				url = "file://" + bookPath + "/" + currentImage.getPath();
			}

			GlideApp.with(imageView.getContext()).load(url).into(imageView);

			caption.setText(currentImage.getCaption());
			// A newly built page matches the current bar state.
			caption.setVisibility(actionBar.isShowing() ? View.VISIBLE : View.INVISIBLE);
			// the tag lets startUpdate find the caption of the current page
			caption.setTag("caption" + position);

			container.addView(pagerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return pagerView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so nothing is restored on recreation.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
			// Finds the current page's caption through the tag set in instantiateItem and syncs it
			// with the bar.
			View currentCaptionView = container.findViewWithTag("caption"
					+ viewPager.getCurrentItem());
			if (currentCaptionView != null) {
				currentCaptionView.setVisibility(actionBar.isShowing() ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
}
