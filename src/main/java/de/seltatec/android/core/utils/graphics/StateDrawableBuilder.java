/*
 * Builds a StateListDrawable from up to four optional drawables for the selected, pressed, enabled
 * and disabled states. Callers chain the setters, each of which returns the same builder, then
 * call build. Drawables left null are left out of the result.
 */
package de.seltatec.android.core.utils.graphics;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableBuilder {
    private static final int[] SELECTED_STATE = new int[] { android.R.attr.state_selected };
    private static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed };
    private static final int[] ENABLED_STATE = new int[] { android.R.attr.state_enabled };
    /**
     * A negative attribute id matches views where that state is absent, here views that are not
     * enabled.
     */
    private static final int[] DISABLED_STATE = new int[] { -android.R.attr.state_enabled };

    private Drawable selectedDrawable;
    private Drawable enabledDrawable;
    private Drawable pressedDrawable;
    private Drawable disabledDrawable;

    /**
     * StateListDrawable shows the first entry whose states match, in the order added. So selected
     * wins over pressed, and a pressed enabled view shows the pressed drawable before the enabled
     * one. Each call makes a new StateListDrawable over the same Drawable instances.
     */
    public StateListDrawable build() {
        StateListDrawable selector = new StateListDrawable();
        if (selectedDrawable != null) {
            selector.addState(SELECTED_STATE, selectedDrawable);
        }
        if (pressedDrawable != null) {
            selector.addState(PRESSED_STATE, pressedDrawable);
        }
        if (enabledDrawable != null) {
            selector.addState(ENABLED_STATE, enabledDrawable);
        }
        if (disabledDrawable != null) {
            selector.addState(DISABLED_STATE, disabledDrawable);
        }
        return selector;
    }

    public StateDrawableBuilder setDisabledDrawable(Drawable disabledDrawable) {
        this.disabledDrawable = disabledDrawable;
        return this;
    }

    public StateDrawableBuilder setEnabledDrawable(Drawable enabledDrawable) {
        this.enabledDrawable = enabledDrawable;
        return this;
    }

    public StateDrawableBuilder setPressedDrawable(Drawable pressedDrawable) {
        this.pressedDrawable = pressedDrawable;
        return this;
    }

    public StateDrawableBuilder setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        return this;
    }
}
