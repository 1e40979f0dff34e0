// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served here).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    /** The media is ready to play. */
    void onPrepared();
}
