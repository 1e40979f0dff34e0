/*
 * Marker interface with no members; the Seltatec class implements it.
 */
package de.seltatec.android.login;

public interface LoginProtectedResource {
}
