package de.seltatec.android.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class UIUtils {

    public static void setCheckBoxPadding(CheckBox checkBox, Context context) {
        // get the conversion factor from dp to px
        final float scale = context.getResources().getDisplayMetrics().density;
        // set the padding start for 7 dp
        checkBox.setPadding(
                checkBox.getPaddingLeft() + (int) (7 * scale + 0.5f),
                checkBox.getPaddingTop(),
                checkBox.getPaddingRight(),
                checkBox.getPaddingBottom());
    }

    /**
     * Lays the window out edge to edge and sets the appearance of the system bars.
     */
    public static void setStatusBarAppearance(Window window, boolean isDark) {
        // Draw the window content behind the system bars
        WindowCompat.enableEdgeToEdge(window);
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Sets the appearance of navigation bar
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightNavigationBars(true);

        // Sets the appearance of status bar
        insetsController.setAppearanceLightStatusBars(isDark);
    }

    public static void applyInsetMargins(View view, boolean applyTop, boolean applyBottom) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            if (applyTop) {
                mlp.topMargin = insets.top;
            }
            if (applyBottom) {
                mlp.bottomMargin = insets.bottom;
            }
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
