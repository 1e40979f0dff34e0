/*
 * Base fragment bound to one app component, with the same argument and Realm setup as the dialog
 * fragment. It also registers as the component's observer only while resumed. When
 * FragmentUtils.enabled is set, it replaces transition animations with a zero-length one. On each
 * resume, if the login provider is upstream and has no user, it shows the login dialog.
 */
package de.seltatec.android.view;

import android.os.Bundle;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.AppComponent;
import de.seltatec.android.core.utils.FragmentUtils;
import de.seltatec.android.login.LoginProvider;

import io.realm.Realm;

import java.util.Observable;
import java.util.Observer;

public class AppComponentFragment extends Fragment implements Observer {

    protected int componentId;
    protected AppComponent appComponent;
    protected Realm realm;
    public SeltatecAndroidApplication app;

    public static AppComponentFragment newInstance(int appComponentId) {
        AppComponentFragment f = new AppComponentFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads, which falls back to 0 if it is missing.
        args.putInt("appComponentId", appComponentId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SeltatecAndroidApplication) getActivity().getApplication();
        componentId = getArguments().getInt("appComponentId", 0);
        appComponent = app.getAppComponent(componentId);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returns an empty anonymous Animation with duration 0, so enter and exit transitions
        // finish at once. Otherwise the default animation is used.
        if (FragmentUtils.enabled) {
            Animation a = new Animation() {
            };
            a.setDuration(0);
            return a;
        } else return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addObserver in onResume, so the component notifies this fragment only while
        // it is resumed.
        appComponent.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        appComponent.addObserver(this);
        LoginProvider loginProvider  = app.loginProvider;

        // Only upstream providers are checked. A null user means the session is gone, so the
        // dialog appears on every resume until a user exists.
        if (loginProvider != null && loginProvider.isUpstream()) {
            // Check if upstream user is still logged in
            if (loginProvider.getUser() == null)  {
                loginProvider.showLoginDialog(getFragmentManager(), null);
            }
        }
    }

    /**
     * Does nothing here; it is called when the component notifies observers while this fragment is
     * registered.
     */
    @Override
    public void update(Observable objectOrView, Object data) {

    }
}
