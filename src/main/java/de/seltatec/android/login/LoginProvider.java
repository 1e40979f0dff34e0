/*
 * Abstract base for login back ends. Subclasses supply user lookup, login, session creation,
 * logout and a login dialog. This class holds the dialog class name and a JSON config that the
 * flag getters read. As an Observable, it lets views subscribe and be told of changes through
 * notifyChanged.
 */
package de.seltatec.android.login;

import androidx.fragment.app.FragmentManager;

import de.seltatec.android.model.User;

import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public abstract class LoginProvider extends Observable {
    protected String dialogClassName;
    protected JSONObject config;

    public enum PriceDisplayType {
        PriceDisplayNetto,
        PriceDisplayBrutto,
        PriceDisplayNone,
    }

    public String getDialogClassName() {
        return dialogClassName;
    }

    public JSONObject getConfig() {
        return config;
    }

    /**
     * Missing keys read as false, but config starts null, so setConfig must run before either flag
     * getter.
     */
    public boolean isUpstream() {
        return config.optBoolean("Upstream", false);
    }

    public boolean isLoginRequired() {
        return config.optBoolean("LoginRequired", false);
    }

    public void notifyChanged() {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        this.setChanged();
        this.notifyObservers();
    }

    public void setDialogClassName(String dialogClassName) {
        this.dialogClassName = dialogClassName;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    public abstract User getUser();
    public abstract void clearSettings(JSONObject config);

    public abstract void login(Map<String, Object> params) throws Exception;

    public abstract void createSession(String username, String password, String token, Map<String, String> permissions);

    public abstract void logout();

    public abstract void showLoginDialog(FragmentManager fm, Runnable onSuccess);
}
