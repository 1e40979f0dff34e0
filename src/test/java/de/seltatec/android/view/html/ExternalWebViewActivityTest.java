/*
 * Takes the intent the main screen starts for an https info-menu entry, closes the main screen and
 * builds ExternalWebViewActivity on its own from that intent. It then checks the title bar, the
 * URL the WebView loads, the action-bar item that hands that URL to an outside app with
 * ACTION_VIEW, and the back button that finishes the activity with RESULT_OK.
 */
package de.seltatec.android.view.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.MainScreen;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The in-app browser an https entry of the info menu opens: its open-in-browser and back buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ExternalWebViewActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void opensItsPageInTheBrowserAndGoesBack() throws Exception {
        // Declared outside the first try block so the intent outlives the main activity's
        // controller, which is closed before the browser activity is built.
        Intent intent;
        try (ActivityController<MainActivity> main = MainScreen.start()) {
            MainScreen.tapInfoMenuEntry(main.get(), "BiB Magazin im Netz");
            // Only the recorded intent is kept; nothing from the main activity is used after this
            // block.
            intent = shadowOf(main.get()).getNextStartedActivity();
        }
        try (ActivityController<ExternalWebViewActivity> controller = Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup()) {
            ExternalWebViewActivity activity = controller.get();
            assertEquals("BiB Magazin im Netz", ((TextView) activity.findViewById(R.id.textview_main_title)).getText().toString());
            WebView webView = activity.findViewById(R.id.webview_html);
            assertEquals("https://www.example.org/", shadowOf(webView).getLastLoadedUrl());

            // the action bar's open-in-browser item shows its icon, its title (the asset's name) only as description
            ArrayList<View> openInBrowser = new ArrayList<>();
            // The flag makes findViewsWithText compare content descriptions rather than shown
            // text, because the item's title appears only there. The first match is taken as the
            // menu item.
            activity.getWindow().getDecorView().findViewsWithText(openInBrowser, "menu/icon_share.svg", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // Index 0 of the left, top, right, bottom array, so the icon must be drawn to the left
            // of the item's text.
            assertNotNull(((TextView) openInBrowser.get(0)).getCompoundDrawables()[0]);
            // The empty text confirms the title is not drawn next to the icon.
            assertEquals("", ((TextView) openInBrowser.get(0)).getText().toString());
            openInBrowser.get(0).performClick();
            // The shadow records the start instead of resolving it to an app, so the action and
            // data can be checked directly.
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://www.example.org/", browser.getDataString());

            ImageButton back = activity.findViewById(R.id.image_button_reader_back);
            assertNotNull(back.getDrawable());
            back.performClick();
            // After the click the activity is finishing, and the result code has already been set
            // to RESULT_OK.
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }
}
