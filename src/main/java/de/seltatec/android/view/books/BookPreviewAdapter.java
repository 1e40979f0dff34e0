/*
 * Feeds a RecyclerView with one item per image URL. Each item uses the given layout, or
 * book_preview_item by default, and Glide loads its URL into the image view. A tap is passed to
 * the optional click listener with the item's position, so any layout that holds an
 * imageview_book_preview can be used.
 */
package de.seltatec.android.view.books;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;

/**
 * The preview images of a book, as a strip of thumbnails or as full-screen pages.
 */
public class BookPreviewAdapter extends RecyclerView.Adapter<BookPreviewAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemClick(View view, int position);
    }

    private final String[] imageUrls;
    private final int itemLayoutId;
    private ClickListener clickListener;

    public BookPreviewAdapter(String[] imageUrls) {
        this(imageUrls, R.layout.book_preview_item);
    }

    public BookPreviewAdapter(String[] imageUrls, @LayoutRes int itemLayoutId) {
        this.imageUrls = imageUrls;
        this.itemLayoutId = itemLayoutId;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads asynchronously and takes over the recycled image view, so an item that is
        // reused while scrolling shows its new URL, not the old one.
        GlideApp.with(holder.imageView.getContext()).load(imageUrls[position]).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageUrls.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview_book_preview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it can be set after items are bound; the
            // position can be RecyclerView.NO_POSITION while the item is being removed.
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
