/*
 * Adapts a list of reader hotspots to list rows that show an icon, a title and a subtitle.
 * setHotspots filters the source list into visibleHotspots, skipping media images and repeated
 * articles. getView recycles rows through a ViewHolder, picks a bind method by hotspot type, lets
 * a non-blank tooltip label and text override the result, and then sets the icon looked up by the
 * hotspot's icon id. The icon map is static, so every adapter instance shares it.
 */
package de.seltatec.android.view.reader.pdfreader.enrichments;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.graphics.IconDrawable;
import de.seltatec.android.domain.book.hotspots.Hotspot;
import de.seltatec.android.domain.book.hotspots.HotspotArticle;
import de.seltatec.android.domain.book.hotspots.HotspotAudioPlayer;
import de.seltatec.android.domain.book.hotspots.HotspotInfoPopup;
import de.seltatec.android.domain.book.hotspots.HotspotLinkExternal;
import de.seltatec.android.domain.book.hotspots.HotspotLinkInternal;
import de.seltatec.android.domain.book.hotspots.HotspotMediaImage;
import de.seltatec.android.domain.book.hotspots.HotspotPhonecall;
import de.seltatec.android.domain.book.hotspots.HotspotProductDetail;
import de.seltatec.android.domain.book.hotspots.HotspotSlideshow;
import de.seltatec.android.domain.book.hotspots.HotspotVideoPlayer;
import de.seltatec.android.model.resources.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EnrichmentsAdapter extends BaseAdapter {



	private Activity activity;

	private List<? extends Hotspot> sourceHotspots;

	private List<Hotspot> visibleHotspots = new ArrayList<Hotspot>();

	private List<Integer> visibleIndices = new ArrayList<Integer>();
	/**
	 * Shared by all instances. Each constructor replaces all eleven entries, so every adapter
	 * draws with the drawables built for the activity of the most recently constructed one.
	 */
	private static Map<Integer, IconDrawable> iconDrawables = new HashMap<Integer, IconDrawable>();

	private IconDrawable cartIcon;
	private IconDrawable infoPopupIcon;
	private IconDrawable audioIcon;
	private IconDrawable externalLinkIcon;
	private IconDrawable internalLinkIcon;
	private IconDrawable slideshowIcon;
	private IconDrawable videoIcon;
	private IconDrawable fileIcon;
	private IconDrawable articleIcon;
	private IconDrawable phoneIcon;
	private IconDrawable mailIcon;


	/**
	 * Printed page labels indexed by zero-based page position; this array may be null.
	 */
	private String[] pageNumbers;

	/**
	 * setHotspots runs before pageNumbers and the icons are assigned. Filtering uses neither of
	 * them, and rows are bound only later in getView.
	 */
	public EnrichmentsAdapter(Activity activity, List<Hotspot> hotspots, String[] pageNumbers) {
		this.activity = activity;
		setHotspots(hotspots);
		this.pageNumbers = pageNumbers;

		cartIcon = new IconDrawable(activity, R.drawable.icon_hotspot_cart, Color.WHITE, Color.LTGRAY, Color.LTGRAY, 3);
		infoPopupIcon = new IconDrawable(activity, R.drawable.icon_hotspot_info_popup, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 1);
		audioIcon = new IconDrawable(activity, R.drawable.icon_hotspot_audio_player, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 1);

		externalLinkIcon = new IconDrawable(activity, R.drawable.icon_hotspot_link_external, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 1);
		internalLinkIcon = new IconDrawable(activity, R.drawable.icon_hotspot_link_internal, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 2);

		mailIcon = new IconDrawable(activity, R.drawable.icon_hotspot_mail, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 1);

		slideshowIcon = new IconDrawable(activity, R.drawable.icon_hotspot_slideshow, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 3);
		videoIcon = new IconDrawable(activity, R.drawable.icon_hotspot_video_player, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 1);
		fileIcon = new IconDrawable(activity, R.drawable.icon_hotspot_file, Color.WHITE, Color.LTGRAY, Color.LTGRAY, 1);
		articleIcon = new IconDrawable(activity, R.drawable.icon_hotspot_article, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 1);
		phoneIcon = new IconDrawable(activity, R.drawable.icon_hotspot_phonecall, Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, 1);

		iconDrawables.put(R.drawable.icon_hotspot_cart, cartIcon);
		iconDrawables.put(R.drawable.icon_hotspot_info_popup, infoPopupIcon);
		iconDrawables.put(R.drawable.icon_hotspot_audio_player, audioIcon);
		iconDrawables.put(R.drawable.icon_hotspot_link_external, externalLinkIcon);
		iconDrawables.put(R.drawable.icon_hotspot_link_internal, internalLinkIcon);
		iconDrawables.put(R.drawable.icon_hotspot_mail, mailIcon);
		iconDrawables.put(R.drawable.icon_hotspot_slideshow, slideshowIcon);
		iconDrawables.put(R.drawable.icon_hotspot_video_player, videoIcon);
		iconDrawables.put(R.drawable.icon_hotspot_file, fileIcon);
		iconDrawables.put(R.drawable.icon_hotspot_article, articleIcon);
		iconDrawables.put(R.drawable.icon_hotspot_phonecall, phoneIcon);

	}

	/**
	 * A non-blank tooltip label wins over the article title; getView has already hidden the icon
	 * and subtitle for articles.
	 */
	private void bindArticle(ViewHolder holder, HotspotArticle article) {
		if (StringUtils.isNotBlank(article.getTooltipLabel())) {
			holder.titleView.setText(article.getTooltipLabel());
		} else {
			holder.titleView.setText(article.getTitle());
		}

	}

	private void bindAudioPlayer(ViewHolder holder, HotspotAudioPlayer player) {

		holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_audio));
		holder.subtitleView.setText(getFileName(player.getFile()));
	}

	private void bindInfoPopup(ViewHolder holder, HotspotInfoPopup popup) {
		holder.titleView.setText("Detailinformationen");
		holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_detailinfo));

		holder.subtitleView.setText(popup.getTitle());
	}

	private void bindLinkExternal(ViewHolder holder, HotspotLinkExternal link) {
		// Links are sorted by lowercase prefix: those starting with "mailto" are shown as e-mail,
		// those starting with "http:" or "https:" as external links, and everything else as a
		// downloadable file.
		if ((link.getUrl().toLowerCase().startsWith("mailto")) || (link.getUrl().toLowerCase().startsWith("http:")) || (link.getUrl().toLowerCase().startsWith("https:"))) {
			if (link.getUrl().toLowerCase().startsWith("mailto")) {
				holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_email));
				// Drops the first seven characters, the length of "mailto:", so only the address
				// part is shown.
				holder.subtitleView.setText(StringUtils.substring(link.getUrl(),7));

				mailIcon.setBounds(0, 0, holder.iconView.getWidth(),
						holder.iconView.getHeight());

				holder.iconView.setImageDrawable(mailIcon);
                } else {
				holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_link_external));
				holder.subtitleView.setText(link.getUrl());

				externalLinkIcon.setBounds(0, 0, holder.iconView.getWidth(),
						holder.iconView.getHeight());
				holder.iconView.setImageDrawable(externalLinkIcon);
			}
			} else {
			// The file title uses the upper-cased text after the last dot; for example,
			// "docs/a.b.pdf" gives "PDF" here and "b.pdf" as the subtitle.
			holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_file, StringUtils.substringAfterLast(link.getUrl(),".").toUpperCase()));

			holder.subtitleView.setText(getFileLabel(link.getUrl()));

			externalLinkIcon.setBounds(0, 0, holder.iconView.getWidth(),
					holder.iconView.getHeight());
			holder.iconView.setImageDrawable(externalLinkIcon);
		}

	}

	private void bindLinkInternal(ViewHolder holder, HotspotLinkInternal link) {
		holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_link_internal));
		// Target page numbers are one-based, so page 5 reads label index 4; a missing label shows
		// as an empty string.
		holder.subtitleView.setText(activity.getString(R.string.lvb_reader_productlist_page,
				getPageNumberAt(link.getTargetPageNumber() - 1)));
	}

	private void bindPhonecall(ViewHolder holder, HotspotPhonecall call) {
		holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_phonecall));
		holder.subtitleView.setText(call.getNumber());
	}

	private void bindProductDetail(ViewHolder holder, HotspotProductDetail detail) {
		holder.titleView.setText("Info zu Artikelnr.: " + detail.getProduct().getNumber());
		holder.subtitleView.setText(detail.getProduct().getName());
	}

	private void bindSlideshow(ViewHolder holder, HotspotSlideshow slideshow) {
		holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_slideshow));

		// More than one image uses the plural string with the count, for example 3 gives the
		// plural text with 3. One image, or none, uses the singular string.
		String images = slideshow.getImages().size() > 1 ? activity.getResources().getString(R.string.lvb_reader_productlist_pictures, slideshow.getImages().size()) : activity.getResources().getString(R.string.lvb_reader_productlist_picture);
		holder.subtitleView.setText(images);
	}

	private void bindVideoPlayer(ViewHolder holder, HotspotVideoPlayer player) {
		holder.titleView.setText(activity.getResources().getString(R.string.lvb_reader_productlist_video));

		// A YouTube id takes precedence over a Vimeo id; only when both are empty is the name of
		// the MP4 file shown.
		if (StringUtils.isNotEmpty(player.getYoutubeId())) {
			holder.subtitleView.setText("YouTube");
		} else if (StringUtils.isNotEmpty(player.getVimeoId())) {
			holder.subtitleView.setText("Vimeo");
		} else {
			holder.subtitleView.setText(getFileName(player.getFileMP4()));
		}
	}

	/**
	 * Offline files are labelled from their local path, and all others from their URL.
	 */
	private String getFileName(File file) {
		if (file.getLocation() == File.Location.OFFLINE) {
			return getFileLabel(file.getPath());
		} else {
			return getFileLabel(file.getUrl());
		}
	}

	private String getFileLabel(String pathString) {
		// Takes the text after the last '/' and splits it on dots. Only exactly three parts give a
		// label: "media/abc.report.pdf" gives "report.pdf", while "media/report.pdf" or a path
		// with no '/' gives "".
		String[] str = StringUtils.substringAfterLast(pathString, "/").split("\\.");
		if (str.length == 3) {
			return str[1] + "." + str[2];
		} else {
			return "";
		}
	}

	@Override
	public int getCount() {
		return visibleHotspots.size();
	}

	@Override
	public Hotspot getItem(int position) {
		return visibleHotspots.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position in the filtered list, so it changes whenever the list is
		// rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated once and keep their child views in a tag; recycled rows reuse that
		// holder, which avoids calling findViewById again.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.reader_hotspots_list_item, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.imageview_reader_hotspots_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.textview_reader_hotspots_title);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.textview_reader_hotspots_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Hotspot h = visibleHotspots.get(position);

		if (h instanceof HotspotArticle) {
			// Article rows hide the icon and subtitle, so every other type must set both visible
			// again, because a recycled row may have been an article row.
			holder.iconView.setVisibility(View.GONE);
			holder.subtitleView.setVisibility(View.GONE);
			bindArticle(holder, (HotspotArticle) h);
		} else {

			holder.iconView.setVisibility(View.VISIBLE);
			holder.subtitleView.setVisibility(View.VISIBLE);

			if (h instanceof HotspotLinkExternal) {
				bindLinkExternal(holder, (HotspotLinkExternal) h);
			} else if (h instanceof HotspotLinkInternal) {
				bindLinkInternal(holder, (HotspotLinkInternal) h);
			} else if (h instanceof HotspotProductDetail) {
				bindProductDetail(holder, (HotspotProductDetail) h);
			} else if (h instanceof HotspotSlideshow) {
				bindSlideshow(holder, (HotspotSlideshow) h);
			} else if (h instanceof HotspotVideoPlayer) {
				bindVideoPlayer(holder, (HotspotVideoPlayer) h);
			} else if (h instanceof HotspotAudioPlayer) {
				bindAudioPlayer(holder, (HotspotAudioPlayer) h);
			} else if (h instanceof HotspotInfoPopup) {
				bindInfoPopup(holder, (HotspotInfoPopup) h);
			} else if (h instanceof HotspotPhonecall) {
				bindPhonecall(holder, (HotspotPhonecall) h);
			} else {
				// Unknown hotspot types get empty text and an invisible icon, but a tooltip set
				// below can still fill the text.
				holder.titleView.setText("");
				holder.subtitleView.setText("");
				holder.iconView.setVisibility(View.INVISIBLE);
			}

			// Tooltip label and text are applied after the type-specific binding, so when they are
			// non-blank they override the title and subtitle chosen above.
			if (StringUtils.isNotBlank(h.getTooltipLabel())) {
				holder.titleView.setText(h.getTooltipLabel());
			}
			if (StringUtils.isNotBlank(h.getTooltipText())) {
				holder.subtitleView.setText(h.getTooltipText());
			}
			// The icon id must be one of the eleven ids registered in the constructor; any other
			// id yields null here and setBounds then throws.
			IconDrawable d = iconDrawables.get(h.getIcon());
			// Bounds come from the icon view's current size, which is zero before that view has
			// been laid out.
			d.setBounds(0, 0, holder.iconView.getWidth(), holder.iconView.getHeight());

			holder.iconView.setImageDrawable(d);

		}

		convertView.requestLayout();
		return convertView;
	}

	/**
	 * Rebuilds the listed hotspots: an article hotspot is skipped when its title
	 * or location matches the previously listed article, media images are never
	 * listed.
	 */
	private void rebuildVisibleHotspots() {
		// visibleIndices runs parallel to visibleHotspots and records each listed item's position
		// in the source list.
		visibleHotspots.clear();
		visibleIndices.clear();

		int i = 0;
		String lastTitle = "";
		String lastLocation = "";
		for (Hotspot h : sourceHotspots) {

			if (h instanceof HotspotArticle) {
				HotspotArticle articleHotspot = (HotspotArticle) h;

				// Both the title and the location must differ from the last listed article, not
				// from the previous element. For example, with articles A(t1,l1), B(t1,l2),
				// C(t2,l2): A is listed, B is skipped because its title matches A, and C is listed
				// because it differs from A in both. Hotspots of other types in between do not
				// reset this comparison.
				if (!articleHotspot.getTitle().equals(lastTitle) && !articleHotspot.getEpubLocation().equals(lastLocation)) {
					visibleHotspots.add(h);
					visibleIndices.add(i);
					lastTitle = articleHotspot.getTitle();
					lastLocation = articleHotspot.getEpubLocation();
				}
			} else if (!(h instanceof HotspotMediaImage)) {
				visibleHotspots.add(h);
				visibleIndices.add(i);
			}

			i++;
		}
	}

	public void setHotspots(List<? extends Hotspot> hotspots) {
		this.sourceHotspots = hotspots;

		rebuildVisibleHotspots();

		// Notifying after every rebuild keeps attached list views in step with the new filtered
		// list.
		notifyDataSetChanged();
	}

	protected class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		ImageView iconView;
	}

	private String getPageNumberAt(int index) {
		// Returns an empty label when no page numbers were supplied or the index lies past the end
		// of the array.
		if (pageNumbers == null || index >= pageNumbers.length) {
			return "";
		}
		return pageNumbers[index];
	}

}
