/*
 * Builds an AlertDialog from a title, a message and button texts that are set on the fragment
 * before it is shown. These values live in fields, so they are written to the saved state and read
 * back in onCreate, which keeps the dialog the same after the activity is recreated. The listener
 * is not part of that state and has to be set again. Each button press reports the DialogInterface
 * constant of the button to the listener.
 */
package de.seltatec.android.view.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert with a title, a message, an OK and an optional cancel button; the listener hears which was pressed.
 */
public class AlertDialogFragment extends DefaultDialogFragment {

    private String title;
    private String message;
    private String cancelText;
    private String okText;
    private boolean destructive;

    public static AlertDialogFragment newInstance(int appComponentId) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = new Bundle();
        // The component id goes into the arguments, which the framework keeps across recreation,
        // unlike the fields the setters fill.
        args.putInt("appComponentId", appComponentId);
        f.setArguments(args);
        return f;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** no cancel button without a text */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    /** shows the OK button in red */
    public void setDestructive(boolean destructive) {
        this.destructive = destructive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on first creation, when the setters have already filled the fields; on
        // recreation the fields start empty until they are read back here.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            cancelText = savedInstanceState.getString("cancelText");
            okText = savedInstanceState.getString("okText");
            destructive = savedInstanceState.getBoolean("destructive");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("cancelText", cancelText);
        outState.putString("okText", okText);
        outState.putBoolean("destructive", destructive);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogListener != null) {
                    // One listener serves both buttons, so which is BUTTON_POSITIVE for OK and
                    // BUTTON_NEGATIVE for cancel.
                    dialogListener.onResult(which);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, onClick);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, onClick);
        }
        final AlertDialog dialog = builder.create();
        // The positive button only exists once the dialog is shown, so its colour is set in the
        // show listener.
        if (destructive) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                }
            });
        }
        return dialog;
    }
}
