/*
 * Logs a user in over HTTP and keeps the result as the current user. login reads the server's
 * answer and hands it to a parser class named in the config, then stores the parsed user with the
 * given credentials. createSession sets the user directly instead, and logout clears it and
 * notifies observers. showLoginDialog reuses the dialog tagged "loginDialog" or creates one by
 * reflection.
 */
package de.seltatec.android.login;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.seltatec.android.core.xml.LoginParser;
import de.seltatec.android.model.User;
import de.seltatec.android.view.login.LoginDialogFragment;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class DefaultLoginProvider extends LoginProvider {
    protected User pendingUser;
    protected User user;

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public void login(Map<String, Object> params) throws Exception {
        // The "url", "username" and "password" values must be Strings, or the casts throw
        // ClassCastException.
        URL url = new URL((String) params.get("url"));
        String login = (String) params.get("username");
        String password = (String) params.get("password");
        
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);

        InputStream is = null;
        User resultUser;
        try {
            // HttpURLConnection throws FileNotFoundException for some error statuses, so the error
            // stream is parsed instead.
            try {
                is = connection.getInputStream();
            } catch (FileNotFoundException ignored) {
                is = connection.getErrorStream();
            }
            // the parser implementation is configured by class name
            Class loginParserClass = Class.forName(config.getString("APIClass"));

            // The configured class needs a public constructor taking an InputStream. Any
            // reflection failure propagates before the user field is touched.
            LoginParser loginParser = (LoginParser) loginParserClass.getConstructor(InputStream.class).newInstance(is);

            resultUser = loginParser.parse();
        } finally {
            // the answer's stream and connection are released, also when the login failed
            IOUtils.closeQuietly(is);
            connection.disconnect();
        }

        // A null parse result clears any earlier user, so a failed login also ends the previous
        // session.
        if (resultUser != null) {
            user = resultUser;
            user.setUserName(login);
            user.setPassword(password);
        } else {
            user = null;
        }
    }

    @Override
    public void createSession(String username, String password, String token, Map<String, String> permissions) {
        // The token is not kept, and the old user is replaced without notifying observers.
        user = new User();
        user.setUserName(username);
        user.setPassword(password);
        user.setPermissions(permissions);
    }

    @Override
    public void logout() {
        user = null;
        this.setChanged();
        this.notifyObservers();
    }

    @Override
    public void clearSettings(JSONObject config) {
        pendingUser = null;
    }

    @Override
    public void showLoginDialog(FragmentManager fm, Runnable onSuccess) {
        try {
            Fragment dialog = fm.findFragmentByTag("loginDialog");
            LoginDialogFragment loginDialog;

            if (dialog != null) {
                loginDialog = (LoginDialogFragment) dialog;
            } else {
                // The dialog class must offer a static newInstance(int), called here with 0.
                loginDialog = (LoginDialogFragment) Class.forName(getDialogClassName()).getMethod("newInstance", int.class).invoke(null, 0);
                // Only a newly created dialog gets onSuccess; a reused one keeps its earlier
                // callback.
                loginDialog.setOnLoginSuccess(onSuccess);
            }
            if (!loginDialog.isAdded()) {
                loginDialog.show(fm, "loginDialog");
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller learns nothing and onSuccess never runs.
            Log.e("SELTATEC", "could not initiate login: " + Log.getStackTraceString(e));
        }
    }
}
