/*
 * Feeds a list view with Book rows, each showing a title and a cover image. getView inflates the
 * row layout only when no recycled view is passed in. It then stores the looked-up child views in
 * a ViewHolder set as the row's tag. On reuse it reads them back from that tag, and in both cases
 * fills them from the book at the requested position.
 */
package de.seltatec.android.view.basket.internal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.domain.book.Book;

import java.util.List;

public class CatalogChooserAdapter extends BaseAdapter {

    /**
     * Caches a row's two child views so the findViewById lookups run once per inflated row; its
     * fields are reached only through the static accessors.
     */
    public class ViewHolder {

        private ImageView cover;
        private TextView title;

        static void setTitle(ViewHolder holder, TextView title) {
            holder.title = title;
        }

        static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }

        static void setCover(ViewHolder holder, ImageView cover) {
            holder.cover = cover;
        }

        static ImageView getCover(ViewHolder holder) {
            return holder.cover;
        }

    }

    private List< Book> books;
    private Activity activity;
    private LayoutInflater inflater;


    CatalogChooserAdapter(Activity activity, List< Book> books) {
        this.activity = activity;
        this.books=books;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public  Book getItem(int i)
    {
        return books.get(i);
    }

    @Override
    public int getCount()
    {
        return books.size();
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.catalog_chooser_list_item, null);

            ViewHolder.setTitle(holder,(TextView)view.findViewById( R.id.textview_catalog_chooser_title));
            ViewHolder.setCover(holder,(ImageView) view.findViewById( R.id.iamge_catalog_chooser_cover));

            view.setTag(holder);
        } else {
            // A recycled row from this adapter carries the holder tagged when it was inflated, so
            // the cast matches.
            holder = (ViewHolder) view.getTag();
        }

        final  Book book = getItem(position);

        ViewHolder.getTitle(holder).setText(book.getTitle());

        // Glide loads the cover asynchronously using the ImageView's own context, and a new load
        // on a reused view replaces the earlier request.
        GlideApp.with(ViewHolder.getCover(holder).getContext()).
                load(book.getCover()).
                into(ViewHolder.getCover(holder));

        return view;
    }


}
