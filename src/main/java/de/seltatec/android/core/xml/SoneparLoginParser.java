/*
 * Reads a login result XML stream with android.sax listeners and builds a SoneparUser from it.
 * parse registers one listener per element path. Text listeners save the success flag, the error
 * message and each permission's key and value, and the end of each permission element puts the
 * saved pair into the user's permissions map. After reading, a result not marked successful
 * becomes an exception carrying the server's message or a default one.
 */
package de.seltatec.android.core.xml;

import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import de.seltatec.android.model.SoneparUser;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class SoneparLoginParser implements LoginParser {

  private final InputStream input;

  /**
   * One-slot holders filled by the key and value listeners and read when a permission ends; as
   * fields they keep their last values between permissions and calls.
   */
  private final String[] permissionKeys = new String[1];
  private final String[] permissionValues = new String[1];

  public SoneparLoginParser(InputStream input) {
    this.input = input;
  }

  @Override
  public SoneparUser parse() throws Exception {
    final SoneparUser user = new SoneparUser();

    // Single-element arrays let the anonymous listeners write results that parse reads afterwards.
    final boolean[] success = new boolean[]{false};
    final String[] errorMessage = new String[]{""};

    RootElement root = new RootElement("de.idon.seltatec.custom.sonepar.model.CustomerLoginResult");

    root.getChild("success").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        // Only the exact text "true" counts as success; "TRUE" or "1" do not.
        success[0] = body.equals("true");
      }
    });

    root.getChild("permissions").getChild("permission").getChild("key").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        permissionKeys[0] = body;
      }
    });
    root.getChild("permissions").getChild("permission").getChild("value").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        permissionValues[0] = body;
      }
    });
    root.getChild("permissions").getChild("permission").setEndElementListener(new EndElementListener() {
      @Override
      public void end() {
        user.getPermissions().put(permissionKeys[0], permissionValues[0]);
      }
    });

    root.getChild("errorMessage").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        errorMessage[0] = body;
      }
    });

    try {
      Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
    } catch (Throwable e) {
      Log.e("SELTATEC", "error parsing login result: " + Log.getStackTraceString(e));
      // an answer that can't be read to its end is no login
      throw new Exception("Die Antwort der Anmeldung konnte nicht gelesen werden.");
    }

    if (!success[0]) {
      String error = errorMessage[0];
      // A missing or whitespace-only server message is replaced by a fixed default text.
      if (StringUtils.isBlank(errorMessage[0])) {
        error = "Ihre Anmeldung war leider nicht erfolgreich. Bitte überprüfen Sie Ihre Anmeldedaten.";
      }

      throw new Exception(error);
    }

    return user;
  }
}
