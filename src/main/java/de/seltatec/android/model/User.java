/*
 * Holds a user's name, password and permission map. The map starts empty, so getPermissions
 * returns null only after setPermissions(null).
 */
package de.seltatec.android.model;

import java.util.HashMap;
import java.util.Map;

public class User {
    private String userName;
    private String password;
    private Map<String, String> permissions = new HashMap<String, String>();

    public String getPassword() {
        return password;
    }

    public Map<String, String> getPermissions() {
        return permissions;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Keeps the caller's map itself, so later edits to it show up here.
     */
    public void setPermissions(Map<String, String> permissions) {
        this.permissions = permissions;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
