/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * window's visible frame on each global layout pass. The constructor only stores the view, so the
 * caller must register the instance as a global layout listener. Listeners added through
 * addSoftKeyboardStateListener are then called on each state change. The isKeyboardOpen flag
 * ensures each opening or closing is reported once, not on every layout.
 */
package de.seltatec.android.core.utils.graphics;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private List<SoftKeyboardStateListener> keyboardStateListeners;
    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);
        void onSoftKeyboardClosed();
    }


    private View rootView;
    private int keyboardHeight;
    private boolean isKeyboardOpen;

    public SoftKeyboardStateHelper(View rootView) {
        this.rootView = rootView;
        this.keyboardStateListeners = new LinkedList<SoftKeyboardStateListener>();
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        keyboardStateListeners.add(listener);
    }

    private void notifyKeyboardClosed(){
        for( SoftKeyboardStateListener listener : keyboardStateListeners){
            // Null entries in the listener list are skipped, not called.
            if( listener != null ) listener.onSoftKeyboardClosed();
        }
    }

    private void notifyKeyboardOpened(int keyboardHeightInPx){
        this.keyboardHeight = keyboardHeightInPx;
        for( SoftKeyboardStateListener listener : keyboardStateListeners){
            if( listener != null ) listener.onSoftKeyboardOpened(keyboardHeightInPx);
        }
    }

    @Override
    public void onGlobalLayout() {

        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        rootView.getWindowVisibleDisplayFrame(r);

        // The height hidden from the visible frame is taken as the keyboard height. Example: a
        // root of 1920 px with a visible frame of 1200 px gives 720, so listeners get
        // onSoftKeyboardOpened(720).
        final int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        if (!isKeyboardOpen && heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
            isKeyboardOpen = true;
            notifyKeyboardOpened(heightDiff);
        } else if (isKeyboardOpen && heightDiff < 100) {
            isKeyboardOpen = false;
            notifyKeyboardClosed();
        }

    }
}
