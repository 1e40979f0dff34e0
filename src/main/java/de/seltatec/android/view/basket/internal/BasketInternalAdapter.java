/*
 * Fills the rows of a basket list from a list of InternalBasketPosition, showing each product's
 * title, article number, amount and image. Rows are recycled through a ViewHolder stored as the
 * view's tag, so child views are looked up only once per inflated row. The plus and minus buttons
 * do not change the amount themselves; they hand the proposed new amount and the row index to the
 * listener. The listener is expected to update the data and refresh the list.
 */
package de.seltatec.android.view.basket.internal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.domain.basket.InternalBasketPosition;

import java.util.List;

public class BasketInternalAdapter extends BaseAdapter {

    public interface BasketPositionAmountChangeListener {
        public void onAmountChanged(int amount, int position);
    }

    /**
     * Caches a row's child views. The adapter reaches these fields only through the static
     * accessors below.
     */
    public static class ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView subtitle;
        private EditText amountEdit;
        private ImageButton plusButton;
        private ImageButton minusButton;

        static void setPlusButton(ViewHolder holder, ImageButton plusButton) {
            holder.plusButton = plusButton;
        }

        static void setMinusButton(ViewHolder holder, ImageButton minusButton) {
            holder.minusButton = minusButton;
        }

        static ImageButton getPlusButton(ViewHolder holder) {
            return holder.plusButton;
        }

        static ImageButton getMinusButton(ViewHolder holder) {
            return holder.minusButton;
        }

        static void setAmountEdit(ViewHolder holder, EditText amountEdit) {
            holder.amountEdit = amountEdit;
        }

        static EditText getAmountEdit(ViewHolder holder) {
            return holder.amountEdit;
        }

        static void setImage(ViewHolder holder, ImageView image) {
            holder.image = image;
        }

        static ImageView getImage(ViewHolder holder) {
            return holder.image;
        }

        static void setSubtitle(ViewHolder holder, TextView subtitle) {
            holder.subtitle = subtitle;
        }

        static TextView getSubtitle(ViewHolder holder) {
            return holder.subtitle;
        }

        static void setTitle(ViewHolder holder, TextView title) {
            holder.title = title;
        }

        static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }

    }

    private List<InternalBasketPosition> positions;
    private Activity activity;
    private LayoutInflater inflater;


    /**
     * The adapter keeps the list it is given and reads from it on every getCount and getView call.
     * Changes to that same list object show up after notifyDataSetChanged; a different list passed
     * later elsewhere does not.
     */
    BasketInternalAdapter(Activity activity, List<InternalBasketPosition> basketPositions) {
        this.activity = activity;
        this.positions=basketPositions;
        inflater = activity.getLayoutInflater();
    }

    private BasketPositionAmountChangeListener amountChangeListener;

    static BasketPositionAmountChangeListener getAmountChangeListener(BasketInternalAdapter adapter) {
        return adapter.amountChangeListener;
    }

    @Override
    public InternalBasketPosition getItem(int i)
    {
        return positions.get(i);
    }

    public void setAmountChangeListener(BasketPositionAmountChangeListener amountChangeListener) {
        this.amountChangeListener = amountChangeListener;
    }

    @Override
    public int getCount()
    {
        return positions.size();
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
        // A null view means no row can be recycled, so a new one is inflated and its child views
        // are cached in the tag. Otherwise the cached holder is reused and every field is
        // overwritten below, so no data from the previous position remains.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.basket_internal_list_item, null);

            ViewHolder.setImage(holder,(ImageView) view.findViewById(R.id.imageview_basket_internal));
            ViewHolder.setTitle(holder,(TextView)view.findViewById(R.id.textview_basket_internal_title));
            ViewHolder.setSubtitle(holder,(TextView) view.findViewById(R.id.textview_basket_internal_subtitle));
            ViewHolder.setAmountEdit(holder,(EditText) view.findViewById(R.id.edittext_basket_internal_amount));
            ViewHolder.setMinusButton(holder,(ImageButton) view.findViewById(R.id.button_basket_internal_minus));
            ViewHolder.setPlusButton(holder,(ImageButton) view.findViewById(R.id.button_basket_internal_plus));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final InternalBasketPosition basketPosition = getItem(position);

        ViewHolder.getTitle(holder).setText(basketPosition.getProduct().getTitle());
        ViewHolder.getSubtitle(holder).setText(activity.getString(R.string.lvb_scanner_articlenumber)+ ": "+basketPosition.getProduct().getArticleNumber());

        ViewHolder.getAmountEdit(holder).setText(Integer.toString(basketPosition.getAmount()));

        // The click listeners are replaced on every bind so that a recycled row captures the
        // current position and basket entry rather than those it showed before.
        ViewHolder.getMinusButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAmountChangeListener(BasketInternalAdapter.this)!=null){
                    // The adapter does not clamp the value: an amount of 1 is reported as 0, and 0
                    // as -1. Any lower bound is left to the listener. Nothing happens if no
                    // listener is set.
                    getAmountChangeListener(BasketInternalAdapter.this).onAmountChanged(basketPosition.getAmount()-1, position);
                }
            }
        });

        ViewHolder.getPlusButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAmountChangeListener(BasketInternalAdapter.this)!=null){
                    getAmountChangeListener(BasketInternalAdapter.this).onAmountChanged(basketPosition.getAmount()+1, position);
                }
            }
        });
        // The image load is started on every bind, so a recycled row's ImageView gets the image of
        // its current product.
        GlideApp.with(ViewHolder.getImage(holder).getContext()).
                load(basketPosition.getProduct().getImage()).
                into(ViewHolder.getImage(holder));

        return view;
    }


}
