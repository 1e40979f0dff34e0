/*
 * Shows the URL from the URL_TO_LOAD extra in a full-screen web view. The title comes from the
 * TITLE extra, or a default string when that is absent. A custom action bar view replaces the
 * standard title, and its back button finishes with RESULT_OK. Each page start, finish or error
 * toggles the progress bar and rebuilds the options menu, so the back and forward arrows are
 * recolored to match the current history. A load error on the login scheme prefix ends the
 * activity and hands the failing URL to the caller as the result extra.
 */
package de.seltatec.android.view.html;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.graphics.ImageUtils;

import java.io.IOException;

import com.larvalabs.svgandroid.SVGParser;

import org.apache.commons.lang3.StringUtils;

public class ExternalWebViewActivity extends Activity {

	private ProgressBar progressBar;
	private WebView webView;

	/**
	 * This makes the system call onCreateOptionsMenu again, which recolors the arrows from
	 * canGoBack and canGoForward.
	 */
	private void invalidateMenu() {
		this.invalidateOptionsMenu();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.external_webview);

		// init actionbar
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with no parent because it becomes the action bar's custom view, not part of the
		// content layout.
		View mCustomView = mInflater.inflate(R.layout.actionbar_header_back,
				null);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(mCustomView);

		// init header label
		TextView titleLabel = findViewById(R.id.textview_main_title);
		String title = getIntent().getStringExtra("TITLE");
		// An absent extra (null) and an empty title both fall back to the default label.
		if (StringUtils.isEmpty(title)) {
			title = getResources().getString(R.string.lvb_common_external_content);
		}
		titleLabel.setText(title);

		// init back button
		ImageButton backButton = mCustomView
				.findViewById(R.id.image_button_reader_back);
		try {
			backButton.setImageDrawable(SVGParser
					.getSVGFromAsset(getAssets(), "icon_arrow_back.svg", 0xFF222221,
							getResources().getColor(R.color.LVBColorHeaderIcons))
					.createDrawable(this));
		} catch (IOException e) {
			// ignore
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result carries no data, so a caller can tell this exit apart from the login
				// exit, which carries a result extra.
				setResult(RESULT_OK, null);
				finish();
			}
		});

		// init progressbar
		this.progressBar = findViewById(R.id.progressbar_webview_loading);

		// init webview
		this.webView = findViewById(R.id.webview_html);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.setWebChromeClient(new WebChromeClient());
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					progressBar.setVisibility(View.GONE);
					invalidateMenu();
				} catch (Exception e) {
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					progressBar.setVisibility(View.VISIBLE);
					invalidateMenu();
				} catch (Exception e) {
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Links with this prefix go through shouldOverrideUrlLoading into loadUrl and fail
				// there, so the prefixed URL arrives in this callback. The full failing URL,
				// including its query, becomes the result. finish() does not stop this method, so
				// the progress bar and menu below are still updated.
				if(failingUrl.startsWith("doccheck://login?appid=YOUR_APP_ID")) {
					webView.setVisibility(View.INVISIBLE);
					
					// propagate this response to caller and finish activity
					final Intent data = new Intent();
					data.putExtra("result", failingUrl);
					setResult(RESULT_OK, data);
					finish();
				}
				try {
					progressBar.setVisibility(View.GONE);
					invalidateMenu();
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
					final Intent emailIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(emailIntent);
					return true;
				}

			}
		});

		this.webView.loadUrl(getIntent().getStringExtra(
				"URL_TO_LOAD"));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Enabled icons use the header icon color. A disabled arrow uses the header background
		// color, so it fades into the bar. For example, with back history but no forward history,
		// back is drawn enabled and forward disabled.
		int colorEnabled = getResources().getColor(
				R.color.LVBColorHeaderIcons);
		int colorDisabled = getResources().getColor(
                R.color.LVBColorHeaderBackground);
		boolean externalBrowserEnabled = getIntent().getBooleanExtra(
				"OPEN_IN_BROWSER_ENABLED", false);
		if (externalBrowserEnabled) {
			ImageUtils.addActionMenuItem(menu, "menu/icon_share.svg",
					colorEnabled, this);
		}
		// onOptionsItemSelected identifies items by comparing their title with these same asset
		// path strings, so the strings must stay identical in both methods.
		ImageUtils.addActionMenuItem(menu, "menu/icon_arrow_back.svg",
				webView.canGoBack() ? colorEnabled : colorDisabled, this);
		ImageUtils.addActionMenuItem(menu, "menu/icon_arrow.svg",
				webView.canGoForward() ? colorEnabled : colorDisabled, this);

		return true;
	}
	
	@Override
	public void onDetachedFromWindow() {
		webView.setVisibility(View.INVISIBLE);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_OK, null);
			finish();
			return true;
		} else if (item.getTitle().equals("menu/icon_share.svg")) {
			String url = this.webView.getUrl();
			// A null or empty current URL does nothing, but the click is still consumed.
			if (StringUtils.isNotEmpty(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
			return true;
		} else if (item.getTitle().equals("menu/icon_arrow_back.svg")) {
			// Faded arrows still receive clicks, so each handler checks the history again before
			// navigating.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			return true;
		} else if (item.getTitle().equals("menu/icon_arrow.svg")) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
