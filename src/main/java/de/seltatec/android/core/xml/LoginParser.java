/*
 * Declares a single parse step that produces a User or throws on failure.
 */
package de.seltatec.android.core.xml;

import de.seltatec.android.model.User;

public interface LoginParser {
    User parse() throws Exception;
}
