/*
 * Shows print, download and share buttons for the page or pages currently displayed. The listener
 * supplies the visible page numbers through getPageNumbers: with two or more, separate left and
 * right print and download buttons are shown, and with one, a single button labelled for the
 * current page. Each button reports its page number, or the share action, to the
 * SharingSelectionListener. Views are looked up in onViewCreated, and onActivityCreated then
 * applies the enabled flags from newInstance, loads the labels and fills the buttons. onResume
 * fills them again.
 */
package de.seltatec.android.view.reader.pdfreader.sharing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import de.bbmvonline.bibmagazin.R;

public class SharingFragment extends Fragment
{
    private Button printLeftButton;
    private Button printRightButton;
    private Button downloadLeftButton;
    private Button downloadRightButton;
    private Button facebookButton;
    private Button twitterButton;

    private LinearLayout printLayout;
    private LinearLayout downloadLayout;
    private LinearLayout shareLayout;

    private SharingSelectionListener listener;

    /**
     * Starts with one element so pageNumbers[0] is valid, with value 0, before any listener has
     * supplied numbers.
     */
    private int[] pageNumbers = new int[1];
    /**
     * The four labels are loaded in onActivityCreated, which runs before the first updateButtons
     * call there.
     */
    private String downloadPagesLeftText;
    private String downloadCurrentPageText;
    private String printPagesLeftText;
    private String printCurrentPageText;

    public static SharingFragment newInstance(boolean printingEnabled, boolean downloadEnabled, boolean sharingEnabled)
    {
        SharingFragment f = new SharingFragment();

        Bundle args = new Bundle();
        args.putBoolean("printingEnabled", printingEnabled);
        args.putBoolean("downloadEnabled", downloadEnabled);
        args.putBoolean("sharingEnabled", sharingEnabled);

        f.setArguments(args);

        return f;
    }

    public void setSelectionListener(SharingSelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Needs the views from onViewCreated. Example: {4, 5} shows both buttons, with left sending 4
     * and right sending 5, while {7} hides the right buttons and left sends 7. Without a listener
     * the last array is kept.
     */
    public void updateButtons()
    {
        if (listener != null)
        {
            pageNumbers = listener.getPageNumbers();
        }

        // Only the first two entries are ever used, so any length above one gives the two-button
        // layout.
        if (pageNumbers.length > 1)
        {
            printLeftButton.setText(printPagesLeftText);
            printRightButton.setVisibility(View.VISIBLE);
            downloadLeftButton.setText(downloadPagesLeftText);
            downloadRightButton.setVisibility(View.VISIBLE);
        }
        else
        {
            printLeftButton.setText(printCurrentPageText);
            printRightButton.setVisibility(View.GONE);
            downloadLeftButton.setText(downloadCurrentPageText);
            downloadRightButton.setVisibility(View.GONE);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A flag missing from the arguments reads as false, which hides its row.
        printLayout.setVisibility(getArguments().getBoolean("printingEnabled") ? View.VISIBLE : View.GONE);
        downloadLayout.setVisibility(getArguments().getBoolean("downloadEnabled") ? View.VISIBLE : View.GONE);

        shareLayout.setVisibility(View.GONE);

        printPagesLeftText = getResources().getString(R.string.lvb_reader_print_page_left);
        printCurrentPageText = getResources().getString(R.string.lvb_reader_print_page_current);
        downloadPagesLeftText = getResources().getString(R.string.lvb_reader_download_page_left);
        downloadCurrentPageText = getResources().getString(R.string.lvb_reader_download_page_current);

        // Runs after the labels are loaded so the buttons get their text.
        updateButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.reader_menu_sharing, null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the buttons each time the fragment resumes, picking up page changes made since
        // the menu was last shown.
        updateButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        printLayout = (LinearLayout) view.findViewById(R.id.layout_reader_menu_sharing_print);
        downloadLayout = (LinearLayout) view.findViewById(R.id.layout_reader_menu_sharing_download);
        shareLayout = (LinearLayout) view.findViewById(R.id.layout_reader_menu_sharing_share);

        printLeftButton = (Button) view.findViewById(R.id.button_reader_menu_sharing_print_left);
        // Click handlers read pageNumbers when clicked, so they always use the array from the
        // latest updateButtons.
        printLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onPrint(pageNumbers[0]);
                }
            }
        });
        printRightButton = (Button) view.findViewById(R.id.button_reader_menu_sharing_print_right);
        printRightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    // The right buttons are visible only when the array has at least two entries,
                    // which is when index 1 exists.
                    listener.onPrint(pageNumbers[1]);
                }
            }
        });

        downloadLeftButton = (Button) view.findViewById(R.id.button_reader_menu_sharing_download_left);
        downloadLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onDownload(pageNumbers[0]);
                }
            }
        });
        downloadRightButton = (Button) view.findViewById(R.id.button_reader_menu_sharing_download_right);
        downloadRightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onDownload(pageNumbers[1]);
                }
            }
        });

        facebookButton = (Button) view.findViewById(R.id.button_reader_menu_sharing_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    // The share buttons pass no page number and leave the choice of content to the
                    // listener.
                    listener.onFacebookShare();
                }
            }
        });

        twitterButton = (Button) view.findViewById(R.id.button_reader_menu_sharing_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onTwitterShare();
                }
            }
        });
    }

    /**
     * getPageNumbers provides the displayed pages: the first entry feeds the left or single
     * buttons and the second feeds the right ones.
     */
    public interface SharingSelectionListener
    {
        void onPrint(int page);

        void onDownload(int page);

        void onFacebookShare();

        void onTwitterShare();

        int[] getPageNumbers();
    }

}
