/*
 * Opens the info menu's Online entry on the main screen and checks that the
 * ExternalContentFragment's WebView loads its configured page while the navigation bar stays
 * hidden. ShadowWebView runs no page, so the test plays the navigation itself: it pushes history
 * entries, fires the load callbacks and asks the fragment's client about a followed link. The bar
 * is expected to be visible after that link, and its back button must call goBack exactly once,
 * which lands on the first page.
 */
package de.seltatec.android.view.external;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The "Online" component (reached through the info menu) loads its configured page; its back button goes back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ExternalContentFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void loadsItsUrlAndGoesBackFromAFollowedLink() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            MainScreen.tapInfoMenuEntry(activity, "Online");
            ExternalContentFragment fragment = (ExternalContentFragment) activity.getCurrentFragment();
            WebView webView = fragment.getView().findViewById(R.id.webview_html);
            View navigation = fragment.getView().findViewById(R.id.view_webview_navigation);
            ShadowWebView engine = shadowOf(webView);
            String contentUrl = "http://localhost:8765/external/index.html";
            // The shadow records only explicit loadUrl calls, so this shows the fragment itself
            // asked for the configured page.
            assertEquals(contentUrl, engine.getLastLoadedUrl());
            assertEquals(View.GONE, navigation.getVisibility());

            // the page was loaded; the user follows its link to the archive
            engine.pushEntryToHistory(contentUrl);
            // Lets the fragment's WebViewClient see the first page finish before the link is
            // followed.
            engine.performSuccessfulPageLoadClientCallbacks();
            // The return value is ignored. The check on the last loaded URL below holds only if
            // this callback loads the link itself, because the shadow records only explicit loads.
            engine.getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8765/external/archiv.html");
            // The shadow's history grows only through this call, and goBack needs an earlier entry
            // to step back to.
            engine.pushEntryToHistory("http://localhost:8765/external/archiv.html");
            // Runs whatever the callbacks posted to the main looper before the views are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://localhost:8765/external/archiv.html", engine.getLastLoadedUrl());
            assertEquals(View.VISIBLE, navigation.getVisibility());

            fragment.getView().findViewById(R.id.image_button_webview_back).performClick();
            assertEquals(1, engine.getGoBackInvocations());
            // The shadow's goBack pops its history, so getUrl reports the first page again.
            assertEquals(contentUrl, webView.getUrl());
        }
    }
}
