/*
 * Binds slider items stored in Realm to slide views that each show a category label, a title, a
 * button caption and one visual. The visual is a foreground image, a background image or a solid
 * colour, chosen in that order of preference. Clicks on a whole slide are forwarded, with the
 * position and the item, to an optional ClickListener.
 */
package de.seltatec.android.view.news.slider;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.common.realm.RealmRecyclerViewAdapter;
import de.seltatec.android.domain.news.NewsSliderItem;

import io.realm.OrderedRealmCollection;

import org.apache.commons.lang3.StringUtils;

public class NewsSliderAdapter extends RealmRecyclerViewAdapter<NewsSliderItem, NewsSliderAdapter.ViewHolder>{

    public NewsSliderAdapter(OrderedRealmCollection<NewsSliderItem> data) {
        // The collection is passed to the base adapter together with a flag of true.
        super(data, true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsSliderItem item = getData().get(position);

        // Views are recycled, so every branch sets visibility explicitly; otherwise a hidden label
        // could reappear from a previously bound item.
        if (StringUtils.isNotBlank(item.getCategory())){
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText(item.getCategory().toUpperCase());
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }
        holder.titleView.setText(item.getTitle());
        if (StringUtils.isNotBlank(item.getButtonTitle())){
            holder.buttonView.setVisibility(View.VISIBLE);
            holder.buttonView.setText(item.getButtonTitle().toUpperCase());
            // The button only displays a caption; making it non-clickable lets taps reach the
            // slide's own click listener.
            holder.buttonView.setClickable(false);
        } else {
            holder.buttonView.setVisibility(View.GONE);
        }

        // A foreground image wins over a background image, and both hide the other image view and
        // give the button the main brand colour.
        if (StringUtils.isNotBlank(item.getImageUrl())){
            holder.imageView.setVisibility(View.VISIBLE);
            holder.backgroundImageView.setVisibility(View.GONE);
            holder.buttonView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.LVBColorMain));

            GlideApp.with(holder.imageView.getContext()).load(item.getImageUrl()).into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);

            if (StringUtils.isNotBlank(item.getImageBackgroundUrl())){
                holder.backgroundImageView.setVisibility(View.VISIBLE);
                GlideApp.with(holder.backgroundImageView.getContext()).load(item.getImageBackgroundUrl()).into(holder.backgroundImageView);
                holder.buttonView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.LVBColorMain));
            } else {
                holder.backgroundImageView.setVisibility(View.GONE);
                // With no image, the item's colour string is parsed by Color.parseColor, which
                // accepts forms such as "#RRGGBB" and throws for an unparsable value. The button
                // gets a translucent black background so it stays visible on any colour.
                holder.layoutItem.setBackgroundColor(Color.parseColor(item.getColor()));
                holder.buttonView.setBackgroundColor(Color.parseColor("#33000000"));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_slider_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View layoutItem;
        public Button buttonView;
        public TextView categoryView;
        public TextView titleView;
        public ImageView imageView;
        public ImageView backgroundImageView;

        public ViewHolder(View view) {
            super(view);
            layoutItem = itemView.findViewById(R.id.layout_news_slider_item);
            categoryView = itemView.findViewById(R.id.textview_news_slider_item_category);
            titleView = itemView.findViewById(R.id.textview_news_slider_item_title);
            buttonView = itemView.findViewById(R.id.button_news_slider_item);
            imageView = itemView.findViewById(R.id.imageview_news_slider_item);
            backgroundImageView = itemView.findViewById(R.id.imageview_news_slider_item_background);

            // The whole slide view is the click target, not just the button.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            // NO_POSITION means the holder no longer maps to an item, such as during a pending
            // layout, so the click is dropped instead of reading the data at an invalid index.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) clickListener.onItemClick(v, getAdapterPosition(), getData().get(getAdapterPosition()));
        }
    }

    /**
     * While null, slide clicks are ignored.
     */
    private ClickListener clickListener = null;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View v, int position, NewsSliderItem item);
    }
}
