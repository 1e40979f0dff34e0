// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served here): its VideoView, played by the
// platform's android.widget.VideoView inside it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView player;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always plays through the platform VideoView, unlike ExoMedia, which uses ExoPlayer on
        // supported devices.
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(mediaPlayer -> listener.onPrepared());
    }

    public void setMedia(Uri uri) {
        player.setVideoURI(uri);
    }

    public void start() {
        player.start();
    }
}
