package de.seltatec.android.core.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XOR "encryption" of texts the app keeps: the shipped settings (res/raw/appsettings,
 * made at build time from src/main/appsettings.json) and the remembered login password.
 */
public class XOREncryption {

    private static final String KEY = "LVBSettings";

    /** XORs each character with the key; applied twice it gives the text back. */
    public static String crypt(String text) {
        char[] result = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            result[i] = (char) (text.charAt(i) ^ KEY.charAt(i % KEY.length()));
        }
        return new String(result);
    }

    /** The text of a Base64 coded, crypted file. */
    public static String decrypt(String base64Text) {
        return crypt(new String(Base64.decode(base64Text, Base64.DEFAULT), StandardCharsets.UTF_8));
    }
}
