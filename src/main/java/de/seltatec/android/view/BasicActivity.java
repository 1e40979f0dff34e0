/*
 * Base activity that styles the status bar, caches the application object and opens a Realm
 * instance for its thread in onCreate, then closes that Realm in onDestroy, so subclasses can use
 * both in between.
 */
package de.seltatec.android.view;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.utils.UIUtils;

import io.realm.Realm;

public class BasicActivity extends AppCompatActivity {

    protected Realm realm;
    protected SeltatecAndroidApplication app;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.setStatusBarAppearance(getWindow(), true);
        app = (SeltatecAndroidApplication) getApplication();
        // get the Realm instance for this thread
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the getDefaultInstance call in onCreate, releasing this activity's Realm
        // reference.
        realm.close();
    }
}
