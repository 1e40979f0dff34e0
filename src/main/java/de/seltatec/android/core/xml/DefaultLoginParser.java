/*
 * Reads a login reply with Android SAX listeners and builds a User from it. The User is returned
 * only when the <success> text is "true". Each <permission> inside <permissions> becomes a key
 * with value "1" in the user's permissions. Otherwise an exception carries the server's
 * errorMessage, or a German default when that is blank.
 */
package de.seltatec.android.core.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import de.seltatec.android.model.User;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class DefaultLoginParser implements LoginParser {
    private final InputStream inputStream;

    public DefaultLoginParser(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public User parse() throws Exception {
        final User user = new User();
        // One-element arrays let the anonymous listeners store results, since captured locals must
        // be effectively final.
        final boolean[] success = {false};
        final String[] errorMessage = {""};
        RootElement root = new RootElement("login");

        Element successElement = root.getChild("success");
        successElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Compares exactly and case-sensitively; "TRUE", any other text or a missing
                // element all count as failure.
                success[0] = body.equals("true");
            }
        });

        Element permissionElement = root.getChild("permissions").getChild("permission");
        permissionElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                user.getPermissions().put(body, "1");
            }
        });

        Element errorMessageElement = root.getChild("errorMessage");
        errorMessageElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                errorMessage[0] = body;
            }
        });

        try {
            Xml.parse(this.inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Throwable throwable) {
            Log.e("SELTATEC", "error parsing login result: " + Log.getStackTraceString(throwable));
            // an answer that can't be read to its end is no login
            throw new Exception("Die Antwort der Anmeldung konnte nicht gelesen werden.");
        }

        // check if success
        if (!success[0]) {
            // Blank or missing errorMessage text falls back to the default message.
            String message = StringUtils.isBlank(errorMessage[0]) ? "Ihre Anmeldung war leider nicht erfolgreich. Bitte überprüfen Sie Ihre Anmeldedaten." : errorMessage[0];
            throw new Exception(message);
        }

        return user;
    }
}
