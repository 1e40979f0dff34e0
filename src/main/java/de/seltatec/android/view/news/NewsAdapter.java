/*
 * Feeds a sectioned RecyclerView with one section per NewsChannel: a header row showing the
 * channel title, a type-specific icon and a "show all" label, followed by one row per article, or
 * one "no entries" row when the channel is empty. The first header can also host a horizontal
 * slider whose adapter is built once from a Realm query of slider items valid at that moment. Taps
 * on headers and rows are resolved in ViewHolder.onClick, and taps on the slider arrive through
 * onItemClick; both are forwarded to the optional NewsGridSelectionListener. The channels list is
 * the shared state for counts, binding and click lookups, and setChannels replaces it and redraws
 * everything.
 */
package de.seltatec.android.view.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.domain.news.NewsArticle;
import de.seltatec.android.domain.news.NewsChannel;
import de.seltatec.android.domain.news.NewsSliderItem;
import de.seltatec.android.view.common.recyclerview.ItemRightOffsetDecoration;
import de.seltatec.android.view.common.recyclerview.LinePagerIndicatorDecoration;
import de.seltatec.android.view.news.slider.NewsSliderAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.apache.commons.lang3.StringUtils;

import com.afollestad.sectionedrecyclerview.ItemCoord;
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

public class NewsAdapter extends SectionedRecyclerViewAdapter<NewsAdapter.ViewHolder> implements NewsSliderAdapter.ClickListener {

    /**
     * Formats publication dates as two-digit day, full month name and year in the default locale,
     * e.g. "05. March 2021" under an English locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy");
    private final Realm realm;
    /**
     * Built lazily on the first bind of the section-0 header and then reused, so its date window
     * is the one in effect at that first bind.
     */
    private NewsSliderAdapter sliderAdapter;


    /**
     * Receives the three kinds of taps: a slider item, an article row, or a channel header.
     */
    static public interface NewsGridSelectionListener {
        void onSliderItemSelected(NewsSliderItem item);

        void onArticleSelected(NewsArticle newsArticle);

        void onChannelSelected(NewsChannel newsChannel);
    }


    /**
     * One holder class serves both header and item layouts; a lookup whose id is absent from the
     * inflated layout leaves its field null, so each binder touches only the fields of its own
     * layout.
     */
    public class ViewHolder extends SectionedViewHolder implements View.OnClickListener {
        public ImageView categoryIcon;
        public TextView categoryTitle;
        public TextView showAllView;

        public View defaultLayout;
        public TextView gridTitle;
        public ImageView gridImage;
        public CardView gridImageCard;
        public TextView gridPlatform;
        public View gridSeparator;
        public TextView gridDate;

        public View youtubeCard;
        public TextView youtubeTitle;
        public TextView youtubeDate;
        public ImageView youtubeImage;
        public TextView youtubePlatform;
        RecyclerView sliderView;
        private PagerSnapHelper pagerSnapHelper;


        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            categoryIcon = itemView.findViewById(R.id.imageview_news_grid_category_icon);
            categoryTitle = itemView.findViewById(R.id.news_grid_category_title);
            showAllView = itemView.findViewById(R.id.textview_news_grid_category_showall);

            // Only layouts that include the slider have this view, hence the null check before
            // configuring it.
            sliderView = itemView.findViewById(R.id.recyclerview_news_slider);
            if (sliderView != null) {
                sliderView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

                // A resource flag picks paged scrolling, which snaps one item at a time and draws
                // a line indicator, or free scrolling with a right-hand gap after each item.
                if (itemView.getResources().getBoolean(R.bool.news_slider_paged)) {
                    pagerSnapHelper = new PagerSnapHelper();
                    pagerSnapHelper.attachToRecyclerView(sliderView);
                    sliderView.addItemDecoration(new LinePagerIndicatorDecoration());
                } else {
                    ItemRightOffsetDecoration itemRightOffsetDecoration = new ItemRightOffsetDecoration(itemView.getContext(), R.dimen.default_margin_content);
                    sliderView.addItemDecoration(itemRightOffsetDecoration);
                }
            }


            defaultLayout = itemView.findViewById(R.id.layout_news_grid_default);
            gridTitle = itemView.findViewById(R.id.textview_news_grid_title);
            gridDate = itemView.findViewById(R.id.textview_news_grid_date);
            gridPlatform = itemView.findViewById(R.id.textview_news_grid_platform);
            gridImage = itemView.findViewById(R.id.imageview_news_grid_image);
            gridImageCard = itemView.findViewById(R.id.cardview_news_grid_image);
            gridSeparator = itemView.findViewById(R.id.view_news_grid_separator);

            youtubeCard = itemView.findViewById(R.id.cardview_news_grid_youtube);
            youtubeTitle = itemView.findViewById(R.id.textview_news_grid_title_youtube);
            youtubeDate = itemView.findViewById(R.id.textview_news_grid_date_youtube);
            youtubePlatform = itemView.findViewById(R.id.textview_news_grid_platform_youtube);
            youtubeImage = itemView.findViewById(R.id.imageview_news_grid_youtube);
        }

        @Override
        public void onClick(View view) {
            // Converts the adapter position into a section and a position within that section, so
            // the tap can be mapped back into channels.
            ItemCoord indexPath = getRelativePosition();
            int section = indexPath.section();
            int position = indexPath.relativePos();

            if (isHeader()) {
                NewsChannel newsChannel = channels.get(section);
                if (selectionListener != null) selectionListener.onChannelSelected(newsChannel);
            } else {
                // An empty channel still shows one placeholder row at position 0 (see
                // getItemCount), so this bound check makes taps on it do nothing.
                if (position < channels.get(section).getNewsArticles().size()) {
                    NewsArticle newsArticle = channels.get(section).getNewsArticles().get(position);
                    if (selectionListener != null) selectionListener.onArticleSelected(newsArticle);
                }

            }
        }

    }

    private Context context;
    private int headerLayoutId;
    private int itemLayoutId;
    private boolean showSlider;
    private NewsGridSelectionListener selectionListener;

    private List<NewsChannel> channels;

    /**
     * Replaces the section data and triggers a full redraw; the slider adapter is kept as it is.
     */
    public void setChannels(List<NewsChannel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public NewsAdapter(Context context, Realm realm, List<NewsChannel> channels, int headerLayoutId, int itemLayoutId, boolean showSlider) {
        this.context = context;
        this.realm = realm;
        this.channels = channels;
        this.headerLayoutId = headerLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.showSlider = showSlider;

        // Footers are switched off, which is why onBindFooterViewHolder stays empty.
        shouldShowFooters(false);
    }

    @Override
    public int getSectionCount() {
        return channels.size();
    }

    /**
     * Reserves at least one row per section for the placeholder: 0 articles gives 1 row, 5
     * articles give 5 rows.
     */
    @Override
    public int getItemCount(int section) {
        return Math.max(1, channels.get(section).getNewsArticles().size());
    }

    @Override
    public void onBindFooterViewHolder(ViewHolder holder, int section) {

    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int section, boolean expanded) {

        NewsChannel newsChannel = channels.get(section);

        holder.categoryTitle.setText(newsChannel.getTitle());

        // Icon by channel type: FACEBOOK and CONTACTS share the social icon, and any type not
        // listed falls through to the news icon.
        if (newsChannel.getChannelType() == NewsChannel.ChannelType.EVENTS.getValue()) {
            holder.categoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_news_calendar));
        } else if (newsChannel.getChannelType() == NewsChannel.ChannelType.YOUTUBE.getValue() || newsChannel.getChannelType() == NewsChannel.ChannelType.VIMEO.getValue()) {
            holder.categoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_news_video));
        } else if (newsChannel.getChannelType() == NewsChannel.ChannelType.FACEBOOK.getValue()) {
            holder.categoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_news_social));
        } else if (newsChannel.getChannelType() == NewsChannel.ChannelType.WEBINARS.getValue()) {
            holder.categoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_news_webinars));
        } else if (newsChannel.getChannelType() == NewsChannel.ChannelType.CONTACTS.getValue()) {
            holder.categoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_news_social));
        } else {
            holder.categoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_news_news));
        }


        // Only the first section's header shows the slider, and only when enabled; all other
        // headers hide it explicitly, because a recycled holder may have shown it before.
        if (section == 0 && showSlider) {
            holder.sliderView.setVisibility(View.VISIBLE);

            if (sliderAdapter == null) {
                // Selects slider items whose validity period contains the current time (validFrom
                // ≤ now ≤ validTo), ordered by ascending position.
                RealmResults<NewsSliderItem> results = realm.where(NewsSliderItem.class)
                        .greaterThanOrEqualTo("validTo", new Date())
                        .lessThanOrEqualTo("validFrom", new Date())
                        .sort("position", Sort.ASCENDING)
                        .findAll();

                sliderAdapter = new NewsSliderAdapter(results);
                sliderAdapter.setClickListener(this);


            }
            // The adapter is set on every bind because the holder being bound may not be the one
            // that received it earlier.
            holder.sliderView.setAdapter(sliderAdapter);
        } else {
            holder.sliderView.setVisibility(View.GONE);
        }

        // Hides "show all" when the channel's article count does not exceed the articles already
        // loaded: 5 of 5 keeps it INVISIBLE, which still takes up its space, while 10 against 5
        // loaded shows it.
        if (newsChannel.getNumberOfArticles() <= newsChannel.getNewsArticles().size()) {
            holder.showAllView.setVisibility(View.INVISIBLE);
        } else {
            holder.showAllView.setVisibility(View.VISIBLE);
            holder.showAllView.setText(context.getResources().getString(R.string.lvb_common_show_all));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int section, int position, int absolutePosition) {

        // A position beyond the loaded articles, i.e. the placeholder row of an empty channel,
        // yields null.
        NewsArticle newsArticle = position < channels.get(section).getNewsArticles().size() ? channels.get(section).getNewsArticles().get(position) : null;
        if (newsArticle == null) {
            // Every view of the default layout is reset here because the holder may be recycled
            // from a real article row.
            holder.defaultLayout.setVisibility(View.VISIBLE);
            holder.youtubeCard.setVisibility(View.GONE);
            holder.gridTitle.setText(context.getResources().getString(R.string.lvb_common_no_entries));
            holder.gridPlatform.setText("");
            holder.gridImageCard.setVisibility(View.GONE);
            holder.gridDate.setVisibility(View.GONE);
            holder.gridSeparator.setVisibility(View.GONE);
        } else {


            // Video channels (YouTube or Vimeo) use the separate video card in place of the
            // default layout.
            if (newsArticle.getNewsChannel().getChannelType() == NewsChannel.ChannelType.YOUTUBE.getValue() || newsArticle.getNewsChannel().getChannelType() == NewsChannel.ChannelType.VIMEO.getValue()) {
                holder.defaultLayout.setVisibility(View.GONE);
                holder.youtubeCard.setVisibility(View.VISIBLE);
                holder.youtubeTitle.setText(newsArticle.getTitle());
                holder.youtubeDate.setText(dateFormat.format(newsArticle.getPublicationDate()));
                if (newsArticle.getNewsChannel().getChannelType() == NewsChannel.ChannelType.VIMEO.getValue()) {
                    holder.youtubePlatform.setText("Vimeo");
                    holder.youtubePlatform.setTextColor(context.getResources().getColor(R.color.colorVimeo));
                }


                // The image is center-cropped to fill the view and then given corners rounded by
                // 10 pixels.
                GlideApp.with(holder.gridImage.getContext())
                        .load(newsArticle.getImageUrlSmall())
                        .transform(new CenterCrop(), new RoundedCorners(10))
                        .into(holder.youtubeImage);

            } else {
                holder.defaultLayout.setVisibility(View.VISIBLE);
                holder.youtubeCard.setVisibility(View.GONE);
                holder.gridTitle.setText(newsArticle.getTitle());

                holder.gridDate.setVisibility(View.VISIBLE);
                holder.gridSeparator.setVisibility(View.VISIBLE);
                // CONTACTS entries show their short text in the date slot, and all other types
                // show the formatted publication date.
                holder.gridDate.setText(newsArticle.getNewsChannel().getChannelType() == NewsChannel.ChannelType.CONTACTS.getValue() ? newsArticle.getShorttext() : dateFormat.format(newsArticle.getPublicationDate()));

                // Platform label: Facebook in its brand color, events show the location city in
                // black or an empty label if the city is blank, and other types get an empty
                // label.
                if(newsArticle.getNewsChannel().getChannelType() == NewsChannel.ChannelType.FACEBOOK.getValue()) {
                  holder.gridPlatform.setText("Facebook");
                  holder.gridPlatform.setTextColor(context.getResources().getColor(R.color.colorFacebook));
                } else if (newsArticle.getNewsChannel().getChannelType() == NewsChannel.ChannelType.EVENTS.getValue()) {
                    holder.gridPlatform.setText(StringUtils.isNotBlank(newsArticle.getLocationCity()) ? newsArticle.getLocationCity() : "");
                    holder.gridPlatform.setTextColor(Color.BLACK);
                } else {
                    holder.gridPlatform.setText("");
                }

                // A null, empty or whitespace-only small image URL hides the whole image card
                // instead of loading anything.
                if (StringUtils.isBlank(newsArticle.getImageUrlSmall())) {
                    holder.gridImageCard.setVisibility(View.GONE);
                } else {
                    holder.gridImageCard.setVisibility(View.VISIBLE);


                    GlideApp.with(holder.gridImage.getContext())
                            .load(newsArticle.getImageUrlSmall())
                            .transform(new CenterCrop(), new RoundedCorners(10))
                            .into(holder.gridImage);


                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter's header view type inflates the header layout, and every other type inflates
        // the item layout.
        int id = viewType == VIEW_TYPE_HEADER ? headerLayoutId : itemLayoutId;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Called by the slider adapter; the tapped slider item is forwarded to the selection listener.
     */
    @Override
    public void onItemClick(View view, int position, NewsSliderItem newsSliderItem) {
        if (selectionListener != null)
            selectionListener.onSliderItemSelected(newsSliderItem);
    }

    /**
     * May be left null, in which case every tap is ignored.
     */
    public void setSelectionListener(NewsGridSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

}
