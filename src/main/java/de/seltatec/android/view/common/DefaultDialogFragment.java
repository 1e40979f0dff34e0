/*
 * Gives subclasses one inflation helper that fills the title view and makes the close button
 * dismiss the dialog and report BUTTON_POSITIVE to the dialog listener. The close text may be set
 * before or after inflation. It is kept in a field and applied when the button is found, or set at
 * once if the button already exists.
 */
package de.seltatec.android.view.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.view.AppComponentDialogFragment;

/**
 * Base of the app's dialogs: a layout with a header holding the title and a close button.
 */
public class DefaultDialogFragment extends AppComponentDialogFragment {

    public interface DialogListener {
        void onResult(int which);
    }

    protected DialogListener dialogListener;
    private Button closeButton;
    private String closeText;

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /** inflates the layout, shows the title and lets the close button dismiss the dialog */
    protected View inflateDialogLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, @LayoutRes int layout, String title) {
        View view = inflater.inflate(layout, container, false);

        TextView titleView = view.findViewById(R.id.textview_dialog_title);
        // A layout without a title view or a close button raises no error; that part is skipped.
        if (titleView != null) {
            titleView.setText(title);
        }

        closeButton = view.findViewById(R.id.button_dialog_close);
        if (closeButton != null) {
            if (closeText != null) {
                closeButton.setText(closeText);
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener hears of it, and closing counts
                    // as a positive answer.
                    dismiss();
                    if (dialogListener != null) {
                        dialogListener.onResult(DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }
        return view;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
        if (closeButton != null) {
            closeButton.setText(closeText);
        }
    }

    public void setCloseVisibility(View root, int visibility) {
        // The button is looked up under the given root rather than through the kept field, so any
        // view that holds the close button can be passed.
        View button = root.findViewById(R.id.button_dialog_close);
        if (button != null) {
            button.setVisibility(visibility);
        }
    }
}
