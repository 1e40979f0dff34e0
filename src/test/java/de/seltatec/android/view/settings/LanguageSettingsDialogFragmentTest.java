package de.seltatec.android.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.MainScreen;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On a German phone the user chooses English in the language dialog and confirms: the app and its views switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LanguageSettingsDialogFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void choosingEnglishAndConfirmingChangesTheAppLanguage() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) activity.getApplication();
            assertEquals("DE", app.currentLanguage.optString("Language"));

            MainScreen.tapInfoMenuEntry(activity, "Sprache ändern");
            LanguageSettingsDialogFragment dialog = (LanguageSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogLanguage");
            ListView list = dialog.getView().findViewById(R.id.listview_language);
            assertEquals("Deutsch", list.getItemAtPosition(0));
            assertEquals("Englisch", list.getItemAtPosition(1));
            assertEquals(0, list.getCheckedItemPosition());

            list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
            dialog.getView().findViewById(R.id.button_dialog_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("EN", app.currentLanguage.optString("Language"));
            assertEquals("EN", PreferenceManager.getDefaultSharedPreferences(app).getString("lvb_preferences_user_language", null));
            // the shop shows the English catalogue, the info menu the English entries and the English imprint
            BackendRule.waitFor("the English catalogue", () -> shows(activity.findViewById(R.id.content), "BiB Special: Library Buildings"));
            assertTrue(MainScreen.infoMenuEntries(activity).containsAll(Arrays.asList("BiB Magazine on the web", "Field service")));
            MainScreen.tapInfoMenuEntry(activity, "Impressum");
            View imprint = activity.getSupportFragmentManager().findFragmentByTag("dialogImprint").getView();
            BackendRule.waitFor("the English imprint", () -> shows(imprint, "Responsible for the content: the editors"));
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
