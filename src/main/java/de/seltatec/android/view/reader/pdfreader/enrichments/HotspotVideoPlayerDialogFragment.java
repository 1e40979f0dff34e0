/*
 * Plays the file of app.selectedHotspot in a VideoView. That file is the MP4 of a video hotspot,
 * otherwise the file of an audio hotspot, so the selection must be one of these two and must be
 * set before the view is created. An online file is streamed from its URL, and a local one is read
 * from the selected book's folder.
 */
package de.seltatec.android.view.reader.pdfreader.enrichments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.hotspots.HotspotAudioPlayer;
import de.seltatec.android.domain.book.hotspots.HotspotVideoPlayer;
import de.seltatec.android.model.resources.File;

/**
 * Dialog playing the file of the selected video or audio hotspot (app.selectedHotspot).
 */
public class HotspotVideoPlayerDialogFragment extends DialogFragment {

	public static HotspotVideoPlayerDialogFragment newInstance() {
		return new HotspotVideoPlayerDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reader_hotspot_video_player, container, false);

		SeltatecAndroidApplication app = (SeltatecAndroidApplication) getActivity().getApplication();
		File file;
		if (app.selectedHotspot instanceof HotspotVideoPlayer) {
			file = ((HotspotVideoPlayer) app.selectedHotspot).getFileMP4();
		} else {
			file = ((HotspotAudioPlayer) app.selectedHotspot).getFile();
		}

		Uri uri;
		if (file.getLocation() == File.Location.ONLINE) {
			uri = Uri.parse(file.getUrl());
		} else {
			uri = Uri.fromFile(new java.io.File(app.booksPath + "/" + app.selectedBookId + "/" + file.getPath()));
		}

		VideoView videoView = (VideoView) view.findViewById(R.id.videoview_hotspot_player);
		videoView.setMediaController(new MediaController(getActivity()));
		videoView.setVideoURI(uri);
		// Playback is requested at once; the VideoView begins once the source is prepared, and the
		// media controller lets the user pause and seek.
		videoView.start();
		return view;
	}
}
