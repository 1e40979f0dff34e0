/*
 * Shows a localized start message as HTML in a WebView inside a dialog fragment. When the
 * device_size string is not "XLARGE", the dialog runs fullscreen with no title. When it is
 * "XLARGE", it stays a normal dialog with a WebView 400dp tall. The HTML is built in onResume,
 * which relies on the webView created in onCreateView.
 */
package de.seltatec.android.view.startmessage;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.view.common.DefaultDialogFragment;

import java.util.Locale;

public class StartMessageDialogFragment
    extends DefaultDialogFragment {

  private WebView webView;

  /**
   * Stores the id in the fragment arguments so it survives when the fragment is recreated.
   */
  public static StartMessageDialogFragment newInstance(final int appComponentId) {
    final StartMessageDialogFragment dialogFragment = new StartMessageDialogFragment();
    Bundle args = new Bundle();
    args.putInt("appComponentId", appComponentId);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style has to be set in onCreate, before the dialog is created.
    if (!getResources().getString(R.string.device_size).equals("XLARGE")) {
      setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (!getResources().getString(R.string.device_size).equals("XLARGE")) {
      // Android needs requestFeature to be called before content is added to the window, so it is
      // done here right after the dialog is created.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    final View content =
        inflateDialogLayout(inflater, container, savedInstanceState, R.layout.terms_dialog,
            getString(R.string.lvb_info_start_message));
    Button button = content.findViewById(R.id.button_dialog_close);
    button.setText(R.string.accept);

    webView = content.findViewById(R.id.webview_terms);

    if (getResources().getString(R.string.device_size).equals("XLARGE")) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
      // Converts 400dp to pixels; for example, at a density of 2.0 this gives 800px. The cast
      // assumes the WebView's parent is a LinearLayout.
      layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
      webView.setLayoutParams(layoutParams);
    }
    return content;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The language code is upper-cased, for example "de" becomes "DE", to pick the message. The
    // page is rebuilt on every resume.
    String html = "<html><head>" +
        "<style type=\"text/css\">body { font-size: 13px; padding: 0px; margin: 10px; line-height: 20px;} h4 { font-size: 13px; margin-top: 2px; margin-bottom: 20px; } h3 { margin-bottom: 5px; } \n" +
        "</style></head><body>" +
        app.configuration.getStartMessage(Locale.getDefault().getLanguage().toUpperCase()) +
        "<p></p></body></html>";
    // Loads the page with an empty base URL and UTF-8 encoding.
    webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
  }

}
