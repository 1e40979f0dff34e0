/*
 * Shows the internal basket as a list, with a positions summary and an order button. The
 * application's basket provider supplies the data. onCreateView wires the views and creates the
 * adapter, with this fragment as its amount listener. Each amount change goes to the provider and
 * then to updateVisibility, which switches between the empty text and the list and rebuilds the
 * summary text. onResume records a screen view and refreshes again, so changes made while the
 * fragment was hidden appear.
 */
package de.seltatec.android.view.basket.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.basket.BasketProvider;
import de.seltatec.android.basket.BasketProviderInternal;
import de.seltatec.android.view.AppComponentFragment;

public class BasketInternalFragment extends AppComponentFragment implements BasketInternalAdapter.BasketPositionAmountChangeListener {

    private BasketInternalAdapter adapter;
    private TextView emptyText;
    private LinearLayout buttonsLayout;
    private ListView listView;
    private TextView priceText;
    private TextView orderButton;

    private BasketProviderInternal basketProvider;


    static BasketProviderInternal getBasketProvider(BasketInternalFragment basketFragment) {
        return basketFragment.basketProvider;
    }

    private void updateVisibility(){
        // The position count drives both the visibility and the wording. For example, 1 position
        // uses the singular string, while 3 positions format the plural string with 3.
        int totalItems = basketProvider.getBasket().getPositions().size();

        if (totalItems > 0) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            String text = getString(R.string.lvb_basket_positions_total_label) + ": ";
            String articleText=totalItems==1?
                    getString(R.string.lvb_basket_positions_total_singular):
                    String.format(getString(R.string.lvb_basket_positions_total_plural), totalItems);
            text += articleText;
            priceText.setText(text);
            // Redraws the rows after amount changes. In the empty branch the list is hidden, so no
            // redraw is needed.
            adapter.notifyDataSetChanged();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    public static BasketInternalFragment newInstance(int appComponentId) {
        BasketInternalFragment fragment = new BasketInternalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAmountChanged(int amount, int position) {
        // The new amount is applied by the provider, which may be 0 or less; the list is then
        // refreshed and the empty state is shown if no positions remain.
        basketProvider.updateAmount( amount, position);
        updateVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        basketProvider = (BasketProviderInternal) ((SeltatecAndroidApplication)getActivity().getApplication()).basketProvider;
        View rootView = inflater.inflate(R.layout.fragment_basket, container, false);

        emptyText = (TextView) rootView.findViewById(R.id.textview_basket_empty);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.layout_basket_buttons);
        priceText = (TextView) rootView.findViewById(R.id.textview_basket_price);
        listView = (ListView) rootView.findViewById(R.id.listview_basket);

        // The adapter is created before the first updateVisibility call, because that call invokes
        // adapter.notifyDataSetChanged when positions exist.
        adapter = new BasketInternalAdapter(getActivity(), basketProvider.getBasket().getPositions());
        adapter.setAmountChangeListener(this);

        listView.setAdapter(adapter);

        orderButton = (TextView) rootView.findViewById(R.id.button_basket_order);

        // The order button is hidden only for a notepad basket whose config sets
        // MailRequestEnabled to false; a missing key counts as true. INVISIBLE keeps the button's
        // space in the layout.
        if(basketProvider.getBasketType()== BasketProvider.BasketType.NOTEPAD
                && !basketProvider.getConfig().optBoolean("MailRequestEnabled",true)){
            orderButton.setVisibility(View.INVISIBLE);
        } else {
            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBasketProvider(BasketInternalFragment.this).sendBasketMail(getActivity());
                }
            });
        }

        updateVisibility();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is recorded on every resume, not only on first creation.
        app.statisticsProvider.trackScreen("Warenkorb",null);

        updateVisibility();
    }
}
