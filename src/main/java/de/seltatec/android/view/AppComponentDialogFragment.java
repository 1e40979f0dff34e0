/*
 * Dialog fragment bound to one app component, whose id comes from its arguments. onCreate resolves
 * the component through the application and opens the default Realm. onDestroy closes that Realm,
 * so the protected fields are usable only between those two calls. Create it through newInstance
 * so the id argument exists.
 */
package de.seltatec.android.view;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.AppComponent;

import io.realm.Realm;

public class AppComponentDialogFragment extends DialogFragment {

    protected int componentId;
    protected AppComponent appComponent;
    protected Realm realm;
    public SeltatecAndroidApplication app;

    public static AppComponentDialogFragment newInstance(int appComponentId) {
        AppComponentDialogFragment f = new AppComponentDialogFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads.
        args.putInt("appComponentId", appComponentId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SeltatecAndroidApplication) getActivity().getApplication();
        // A missing id falls back to 0.
        componentId = getArguments().getInt("appComponentId", 0);
        appComponent = app.getAppComponent(componentId);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm that onCreate opened.
        realm.close();
    }
}
