/*
 * Plays a video from the URL passed in the launching intent's "url" extra, with standard media
 * controls, and closes itself when playback reaches the end. launch builds that intent, onCreate
 * reads the extra and starts playback, and onCompletion finishes the activity.
 */
package de.seltatec.android.view.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import de.bbmvonline.bibmagazin.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {

    /**
     * The extra key "url" must match the key that onCreate reads.
     */
    public static void launch(Context context, String url) {
        Intent i = new Intent(context, VideoPlayerActivity.class);
        i.putExtra("url", url);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);

        String url = null;
        // Without any extras, or without the "url" extra, playback is never set up and the check
        // below throws, so creation of the activity fails.
        if (getIntent().getExtras() == null) {
            url = null;
        } else {
            url = getIntent().getExtras().getString("url");
        }
        if (url != null) {
            videoView.setMediaController(new MediaController(this));
            videoView.setOnCompletionListener(this);
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }

        if (url == null) throw new IllegalArgumentException("Must set url extra parameter in intent.");
    }

    /**
     * Finishing on completion returns the user to the calling screen without any tap.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }
}
