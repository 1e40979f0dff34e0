/*
 * Fills the popup layout from app.selectedHotspot, which must be a HotspotInfoPopup and must be
 * set before the dialog creates its view, because nothing is passed through arguments. The text is
 * shown as HTML. Without an image the image view is hidden; otherwise Glide loads the image from
 * its URL or from the book's folder on the device.
 */
package de.seltatec.android.view.reader.pdfreader.enrichments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.hotspots.HotspotInfoPopup;
import de.seltatec.android.model.resources.File;
import de.seltatec.android.model.resources.Image;

/**
 * Dialog showing the selected info popup hotspot (app.selectedHotspot): headline, text and image.
 */
public class HotspotInfoPopupDialogFragment extends DialogFragment {

	public static HotspotInfoPopupDialogFragment newInstance() {
		return new HotspotInfoPopupDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reader_hotspot_info_popup, container, false);

		SeltatecAndroidApplication app = (SeltatecAndroidApplication) getActivity().getApplication();
		HotspotInfoPopup popup = (HotspotInfoPopup) app.selectedHotspot;

		TextView titleView = (TextView) view.findViewById(R.id.textview_hotspot_info_popup_title);
		titleView.setText(popup.getTitle());

		TextView textView = (TextView) view.findViewById(R.id.textview_hotspot_info_popup_text);
		// The text is HTML; legacy mode separates block elements with blank lines.
		textView.setText(Html.fromHtml(popup.getText(), Html.FROM_HTML_MODE_LEGACY));

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview_hotspot_info_popup);
		Image image = popup.getImage();
		if (image == null) {
			imageView.setVisibility(View.GONE);
		} else {
			String url;
			if (image.getLocation() == File.Location.ONLINE) {
				url = image.getUrl();
			} else {
				url = "file://" + app.booksPath + java.io.File.separator + app.selectedBookId + java.io.File.separator + image.getPath();
			}
			GlideApp.with(this).load(url).into(imageView);
		}
		return view;
	}
}
