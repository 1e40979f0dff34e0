/*
 * Shows Realm-backed Book records as shop rows with a cover, a title, the download size and, when
 * enabled, an update or pending-download icon. onCreateViewHolder inflates each row and fixes its
 * cover ratio, ItemViewHolder looks up the child views and sends clicks to the listener with the
 * row's position, and onBindViewHolder fills the views for each position. getItemCount can cap how
 * many rows are shown.
 */
package de.seltatec.android.view.shop;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.common.realm.RealmRecyclerViewAdapter;
import de.seltatec.android.core.utils.format.FormatUtils;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.common.CoverImageView;

import io.realm.OrderedRealmCollection;

import java.io.IOException;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

public class ShopItemsRecyclerViewAdapter extends RealmRecyclerViewAdapter<Book, ShopItemsRecyclerViewAdapter.ItemViewHolder> {

    private final Fragment fragment;

    private ClickListener clickListener = null;

    private final boolean useCardLayout;

    /**
     * -1 shows every book; any other value caps the row count in getItemCount.
     */
    private final int itemLimit;

    private final float coverAspectRatio;

    private final boolean showStatus;

    public ShopItemsRecyclerViewAdapter(Fragment fragment, OrderedRealmCollection<Book> data, int itemLimit, boolean useCardLayout, float coverAspectRatio, boolean showStatus) {
        super(data, true);

        this.fragment = fragment;
        this.itemLimit = itemLimit;
        this.useCardLayout = useCardLayout;

        this.coverAspectRatio = coverAspectRatio;
        this.showStatus = showStatus;
    }
    @Override
    public void onBindViewHolder(ShopItemsRecyclerViewAdapter.ItemViewHolder holder, int position) {
        Book book = getData().get(position);

        holder.book = book;

        holder.titleView.setText(book.getTitle());

        holder.statusTextView.setText(FormatUtils.formatSizeWholeNumbers(book.getDownloadSize()));
        // Holders are recycled, so the status row is hidden first; otherwise a row that once
        // showed an icon would keep it for a book with no status.
        holder.statusView.setVisibility(View.GONE);
        try {

        // The update check runs first, so a downloaded book with an update gets the update icon;
        // the pending-download icon is tried only when that check fails.
        if(this.showStatus && book.getInstallationState() >= Book.InstallationState.DOWNLOADED.getValue() && book.updateAvailable()){

            // The SVG is parsed from assets on every bind; if reading fails, the IOException is
            // caught below before setVisibility runs, so the status row stays hidden.
            SVG icon = SVGParser.getSVGFromAsset(this.fragment.getContext().getAssets(), "icon_update.svg", 0xff222221, Color.BLACK);
            holder.statusIconView.setImageDrawable(icon.createDrawable(this.fragment.getContext()));

            holder.statusView.setVisibility(View.VISIBLE);
        } else if(this.showStatus && book.getInstallationState() == Book.InstallationState.DOWNLOADPENDING.getValue()){

                SVG icon = SVGParser.getSVGFromAsset(this.fragment.getContext().getAssets(), "icon_download.svg", 0xff222221, Color.BLACK);
                holder.statusIconView.setImageDrawable(icon.createDrawable(this.fragment.getContext()));

            holder.statusView.setVisibility(View.VISIBLE);
        }

        } catch(IOException e) {e.printStackTrace();}

        // Glide replaces any earlier load on this recycled cover view, so a late image from a
        // previous book does not appear here.
        GlideApp.with(fragment.getContext())
                .load(book.getCoverSmall())
                .into(holder.coverView);
    }

    @Override
    public ShopItemsRecyclerViewAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_item, parent, false);

        //this image-view is not a view holder reference because the image ratio has to be set on creation of viewholder.
        CoverImageView coverView = (CoverImageView) view.findViewById(R.id.imageview_book_cover);
        // The ratio is the inverse of coverAspectRatio, e.g. 0.75 gives setImageRatio(1.333…).
        coverView.setImageRatio(1f / coverAspectRatio);

        return new ShopItemsRecyclerViewAdapter.ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverView;
        public TextView titleView;
        public Book book;
        public LinearLayout statusView;
        public ImageView statusIconView;
        public TextView statusTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // set the layout params for the itemView
            if (useCardLayout) {
                // Card mode needs the inflated root to be a CardView, because the cast on the next
                // line would throw otherwise.
                this.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                ((CardView) this.itemView).setUseCompatPadding(true);
            }
            coverView = (ImageView) itemView.findViewById(R.id.imageview_book_cover);
            titleView = (TextView) itemView.findViewById(R.id.textview_book_title);
            statusView = (LinearLayout) itemView.findViewById(R.id.view_status);
            statusIconView = (ImageView) itemView.findViewById(R.id.imageview_status_icon);
            statusTextView = (TextView) itemView.findViewById(R.id.textview_status);

            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is passed on unchecked, so it can be RecyclerView.NO_POSITION if the
            // row is being removed.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click delivery off.
     */
    public void setClickListener(ClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        if (itemLimit == -1) {
            return super.getItemCount();
        } else {
            // With itemLimit 4, ten books give 4 rows and two books give 2.
            return Math.min(itemLimit, super.getItemCount());
        }
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
    }
}
