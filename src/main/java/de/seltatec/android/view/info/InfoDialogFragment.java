/*
 * Shows an info dialog whose HTML text is either a copy downloaded earlier or the text passed in
 * at creation. onCreate reads the settings from saved state or from the arguments, and
 * onSaveInstanceState writes them back for recreation. Each resume first displays the value stored
 * under the contentSyncGroup key in the default shared preferences, or the passed text when
 * nothing usable is stored. It then starts a background download; a non-empty result is committed
 * under that key and the text is refreshed. Devices whose device_size resource is not XLARGE get a
 * full-screen dialog; XLARGE devices get a card sized to part of the display.
 */
package de.seltatec.android.view.info;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.view.common.DefaultDialogFragment;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class InfoDialogFragment extends DefaultDialogFragment {

	private String title;
	private String content;
	private String contentSyncUrl;
	private TextView infoView;
	private String contentSyncGroup;

	private boolean poweredByEnabled;

	public static InfoDialogFragment newInstance(int appComponentId, String title, String text, String contentSyncGroup, String contentSyncUrl, boolean poweredByEnabled) {
		InfoDialogFragment f = new InfoDialogFragment();
		Bundle args = new Bundle();
		args.putInt("appComponentId", appComponentId);
		args.putString("title", title);
		args.putString("content", text);
		args.putString("contentSyncGroup", contentSyncGroup);
		args.putString("contentSyncUrl", contentSyncUrl);
		args.putBoolean("poweredByEnabled", poweredByEnabled);

		f.setArguments(args);

		return f;
	}

	private void startContentSync() {
		// With no network, no task starts, and the text already shown stays.
		if (!WebUtils.isNetworkAvailable(getActivity())) {
			return;
		}
		// A new task starts on every resume. It downloads the constructor's URL; the execute
		// parameters are not used.
		new SyncContentTask(contentSyncUrl).execute();
	}

	private void updateInfoText() {
		try {
			String syncContent = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(contentSyncGroup, null);
			// Stored text that is blank, such as whitespace only, counts as missing, just like a
			// key no sync has written yet.
			String textToDisplay = StringUtils.isBlank(syncContent) ? content : syncContent;
			infoView.setText(HtmlCompat.fromHtml(textToDisplay, HtmlCompat.FROM_HTML_MODE_LEGACY));
		} catch (Exception e) {
			// Any failure here is logged, and the previously shown text stays in place.
			Log.e("SELTATEC", "could not update imprint html: " + e.getMessage());
		}
	}

	private class SyncContentTask extends AsyncTask<String, Void, String> {
		private final String syncUrl;

		public SyncContentTask(String syncUrl) {
			this.syncUrl = syncUrl;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			BufferedReader bufReader = null;

			try {
				URL url = new URL(syncUrl);
				bufReader = new BufferedReader(new InputStreamReader(url.openStream()));

				// Starting from an empty string means a successful download with an empty body
				// returns an empty string, not null.
				result = "";
				String line;
				// readLine drops line terminators and the lines are joined with nothing between
				// them, so "a" and "b" on two lines become "ab".
				while ((line = bufReader.readLine()) != null)
					result += line;
				bufReader.close();

			} catch (Exception e) {
				Log.e("SELTATEC", "could not sync content: " + e.getMessage());
				// what a broken download read so far is no text to keep
				result = null;
				IOUtils.closeQuietly(bufReader);
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			// Null (a failed download) and empty results are skipped, so the last good copy stays
			// stored.
			if (StringUtils.isNotEmpty(result)) {
				// Default shared preferences are one store per app, so this write and the read in
				// updateInfoText use the same data.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Realm.getApplicationContext()); 
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(contentSyncGroup, result);
				editor.commit();
				updateInfoText();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation, saved state takes precedence over the arguments. Both use the keys
		// written by onSaveInstanceState and newInstance.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			content = savedInstanceState.getString("content");
			contentSyncGroup = savedInstanceState.getString("contentSyncGroup");
			contentSyncUrl = savedInstanceState.getString("contentSyncUrl");
			poweredByEnabled = savedInstanceState.getBoolean("poweredByEnabled");
		} else {
			title = getArguments().getString("title");
			content = getArguments().getString("content");
			contentSyncGroup = getArguments().getString("contentSyncGroup");
			contentSyncUrl = getArguments().getString("contentSyncUrl");
			poweredByEnabled = getArguments().getBoolean("poweredByEnabled");
		}
        // Non-XLARGE devices get a full-screen theme; XLARGE keeps the dialog style and is sized
        // in onCreateView.
        if (!getResources().getString(R.string.device_size).equals("XLARGE")) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("content", content);
		outState.putString("contentSyncGroup", contentSyncGroup);
		outState.putString("contentSyncUrl", contentSyncUrl);
		outState.putBoolean("poweredByEnabled", poweredByEnabled);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        if (!getResources().getString(R.string.device_size).equals("XLARGE")) {
            // requestFeature has to run before the window receives content, which onCreateDialog
            // still precedes.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        return dialog;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflateDialogLayout(inflater, container, savedInstanceState, R.layout.info_dialog, title);

        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final CardView info = v.findViewById(R.id.cardview_info);

		UIUtils.applyInsetMargins(info, false, true);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) info.getLayoutParams();
        // The card takes 66% of the display width and 50% of its height, truncated. For example,
        // 1280×800 gives 844×400.
        if (getResources().getString(R.string.device_size).equals("XLARGE")) {
            Window window = getDialog().getWindow();
            Point size = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(size);
            int width = size.x;
            int height = size.y;
            params.width= (int) (width * 0.66);
            params.height= (int) (height * 0.5);
            info.setLayoutParams(params);
        }
		infoView = v.findViewById(R.id.textview_info);
		infoView.setMovementMethod(LinkMovementMethod.getInstance());
		infoView.setLinkTextColor(ContextCompat.getColor(Realm.getApplicationContext(), R.color.primary));


		ImageView logo = v.findViewById(R.id.image_info_logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tapping the logo opens a fixed web address through ACTION_VIEW.
				intent.setData(Uri.parse("https://www.vendor.example"));
				startActivity(intent);
			}
		});

		// GONE removes the separator and the powered-by view from the layout, so they take no
		// space.
		if (!poweredByEnabled) {
			View poweredBySeparator = v.findViewById(R.id.view_info_separator);
			poweredBySeparator.setVisibility(View.GONE);

			View poweredBy = v.findViewById(R.id.view_info_powered_by);
			poweredBy.setVisibility(View.GONE);
		}


		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored or fallback text appears before the sync starts, and a successful sync
		// replaces it later.
		updateInfoText();
		startContentSync();

	}

}
