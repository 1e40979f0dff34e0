/*
 * Feeds a list view with basket Product rows showing title, article number, price and image.
 * getView inflates the row layout only when no recycled view is passed in, and caches its four
 * child views in a ViewHolder tagged onto the row. On every call it refills each field from the
 * product at the position. The price text depends on the price-on-request flag and on whether a
 * positive price is set.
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
import de.seltatec.android.domain.basket.Product;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ProductListAdapter extends BaseAdapter {

    /**
     * Holds a row's four child views so their lookups happen once per inflated row.
     */
    public class ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView description;
        private TextView price;

        static void setTitle(ViewHolder holder, TextView title) {
            holder.title = title;
        }

        static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }

        static void setDescription(ViewHolder holder, TextView description) {
            holder.description = description;
        }

        static TextView getDescription(ViewHolder holder) {
            return holder.description;
        }

        static void setPrice(ViewHolder holder, TextView price) {
            holder.price = price;
        }

        static TextView getPrice(ViewHolder holder) {
            return holder.price;
        }

        static void setImage(ViewHolder holder, ImageView image) {
            holder.image = image;
        }

        static ImageView getImage(ViewHolder holder) {
            return holder.image;
        }
    }

    private List<Product> products;
    private Activity activity;
    private LayoutInflater inflater;

    public ProductListAdapter(Activity activity, List<Product> products) {
        this.activity = activity;
        this.products=products;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public  Product getItem(int i)
    {
        return products.get(i);
    }

    @Override
    public int getCount()
    {
        return products.size();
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
            view = inflater.inflate(R.layout.product_list_item, null);

            ViewHolder.setTitle(holder,(TextView) view.findViewById(R.id.textview_product_list_title));
            ViewHolder.setDescription(holder,(TextView)view.findViewById(R.id.textview_product_list_description));
            ViewHolder.setPrice(holder,(TextView) view.findViewById(R.id.textview_product_list_price));
            ViewHolder.setImage(holder,(ImageView) view.findViewById(R.id.imageview_product_list_image));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Product product = getItem(position);

        ViewHolder.getTitle(holder).setText(product.getTitle());
        // The article number is prefixed with a label taken from string resources, followed by a
        // colon and a space.
        ViewHolder.getDescription(holder).setText(activity.getString(R.string.lvb_scanner_articlenumber)+ ": "+ product.getArticleNumber());
        // Price-on-request takes precedence over any stored price. Visibility is set in every
        // branch because a recycled row may have been hidden by an earlier product.
        if(product.isPriceOnRequest()==true){
            ViewHolder.getPrice(holder).setText("Preis auf Anfrage");
            ViewHolder.getPrice(holder).setVisibility(View.VISIBLE);
        }else{
            if(product.getPrice()>0){
                // The price is held in hundredths, so 1999 becomes 19.99 and is formatted with
                // German currency rules as 19,99 €.
                String preis=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(product.getPrice()/100.0);
                ViewHolder.getPrice(holder).setText(preis);
                ViewHolder.getPrice(holder).setVisibility(View.VISIBLE);
            }else{
                // A zero or negative price hides the price view entirely instead of showing an
                // amount.
                ViewHolder.getPrice(holder).setVisibility(View.GONE);
            }

        }
        // Glide replaces any earlier request on the same ImageView, so a reused row does not keep
        // showing the previous product's image.
        GlideApp.with(ViewHolder.getImage(holder).getContext()).
          load(product.getImage()).
                into(ViewHolder.getImage(holder));

        return view;
    }


}
