/*
 * Supplies one fixed username and password to java.net whenever a server or proxy asks for
 * credentials, once registered through Authenticator.setDefault.
 */
package de.seltatec.android.core.security;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class HttpAuthenticator extends Authenticator {

    private String username;
    private String password;

    public HttpAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * called when password authentification is needed
     */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        // A null password throws NullPointerException here, not at construction.
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
