/*
 * Provides the factory and the view for the newsletter dialog. The view comes from
 * DefaultDialogFragment's shared inflation, given this dialog's layout and title.
 */
package de.seltatec.android.view.newsletter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.view.common.DefaultDialogFragment;

/**
 * Newsletter dialog, opened from a slider item of the newsletter type.
 */
public class NewsletterDialogFragment extends DefaultDialogFragment {

    /**
     * The id goes into the arguments Bundle, which Android keeps when it re-creates the fragment.
     * This class itself never reads the id.
     */
    public static NewsletterDialogFragment newInstance(int appComponentId) {
        NewsletterDialogFragment f = new NewsletterDialogFragment();
        Bundle args = new Bundle();
        args.putInt("appComponentId", appComponentId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateDialogLayout(inflater, container, savedInstanceState, R.layout.newsletter_dialog, getString(R.string.lvb_newsletter_title));
    }
}
