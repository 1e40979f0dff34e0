/*
 * Shows a web page in a fragment, loading the address from the component config key ContentUrl the
 * first time the fragment resumes. A WebViewClient shows the loading bar when a page starts and
 * hides it when the page finishes or fails. Each of these events also rechecks whether the
 * back-navigation bar is shown. That bar appears only when the ShowNavigation config flag is true
 * and the web view has history to return to, and its button steps back one page.
 */
package de.seltatec.android.view.external;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.view.AppComponentFragment;

import java.io.IOException;

import org.json.JSONException;

import com.larvalabs.svgandroid.SVGParser;

public class ExternalContentFragment extends AppComponentFragment {

	protected WebView webView;
	private ProgressBar progressBar;
	private View navigationView;
	protected boolean showNavigation;

	/**
	 * Both conditions must hold: with ShowNavigation true, the first page still gives GONE because
	 * canGoBack is false until a second page has loaded.
	 */
	private void updateNavigationVisibility() {
		navigationView.setVisibility(showNavigation && webView.canGoBack() ? View.VISIBLE : View.GONE);
	}
    /**
     * The id travels in the arguments bundle, which the framework restores when it recreates the
     * fragment, unlike a plain field.
     */
    public static ExternalContentFragment newInstance(int appComponentId) {
        ExternalContentFragment f = new ExternalContentFragment();
        Bundle args = new Bundle();
        args.putInt("appComponentId", appComponentId);
        f.setArguments(args);
        return f;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key counts as false, so the navigation bar never appears unless the config
		// enables it.
		this.showNavigation = appComponent.getConfig().optBoolean("ShowNavigation", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.external_webview, container, false);

		// init progressbar
		this.progressBar = v.findViewById(R.id.progressbar_webview_loading);

		// init webview
		this.webView = v.findViewById(R.id.webview_html);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.setWebChromeClient(new WebChromeClient());
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Exceptions from these view updates are caught and dropped, here and in the other
				// two page callbacks.
				try {
					progressBar.setVisibility(View.GONE);
					updateNavigationVisibility();
				} catch (Exception e) {
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					progressBar.setVisibility(View.VISIBLE);
					updateNavigationVisibility();
				} catch (Exception e) {
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {

					progressBar.setVisibility(View.GONE);
					updateNavigationVisibility();

				} catch (Exception e) {
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// enable email and phone links in webview
				if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
					view.loadUrl(url);
					return true;
				} else {
					final Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(emailIntent);
					return true;
				}

			}
		});
		
		
		this.navigationView = v.findViewById(R.id.view_webview_navigation);
		// The bar starts hidden; only a later page event can show it.
		navigationView.setVisibility(View.GONE);
		ImageButton backButton = v.findViewById(R.id.image_button_webview_back);
		try {
			// The SVG asset is drawn with one fixed color replaced by the primary color. If the
			// asset can't be read, the button keeps whatever image the layout gave it.
			backButton.setImageDrawable(SVGParser
					.getSVGFromAsset(getResources().getAssets(), "icon_arrow_back.svg",
							0xFF222221, getResources().getColor(
									R.color.colorPrimary)).createDrawable(
							getContext()));
		} catch (IOException e) {
			// ignore
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// the page is loaded once, a resumed page keeps its position and history
			if (webView.getUrl() == null) {
				// If ContentUrl is missing, a JSONException is thrown and caught, so nothing is
				// loaded.
				webView.loadUrl(appComponent.getConfig().getString("ContentUrl"));
			}
		} catch (JSONException e) {

		}

	}

}
