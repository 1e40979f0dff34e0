/*
 * Plays one video from a URL passed in the "url" intent extra. launch builds that intent, onCreate
 * wires the VideoView with this activity as its prepared listener and hands it the parsed URI, and
 * onPrepared starts playback once loading completes.
 */
package de.seltatec.android.view.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import de.bbmvonline.bibmagazin.R;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class HSLVideoPlayerActivity extends Activity implements OnPreparedListener {

    private VideoView videoView;

    public static void launch(Context context, String url) {
        Intent i = new Intent(context, HSLVideoPlayerActivity.class);
        // The key must match the "url" lookup in onCreate, or the activity throws on start.
        i.putExtra("url", url);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_hsl_view);
        videoView = findViewById(R.id.video_view);
        // Registered before setMedia so the prepared callback is already in place.
        videoView.setOnPreparedListener(this);

        String url = null;
        if (getIntent().getExtras() == null) {
            url = null;
        } else {
            url = getIntent().getExtras().getString("url");
        }
        if (url != null) {
            videoView.setMedia(Uri.parse(url));
        }
        // Reached both when the intent has no extras and when it lacks the url key.
        if (url == null) throw new IllegalArgumentException("Must set url extra parameter in intent.");
    }

    // Starts playback once the media is prepared
    @Override
    public void onPrepared() {
        videoView.start();
    }
}
