/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal text,
 * two characters per byte.
 */
package de.seltatec.android.core.utils.encryption;

import java.security.MessageDigest;

public class MD5Utils {


    public static String md5Hex(String str){
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(str.getBytes("UTF-8"));
            byte[] hash = digester.digest();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives
                // "ff" rather than "ffffffff"; values below 16 get a leading zero, e.g. 10 becomes
                // "0a".
                int v = hash[i] & 0xFF;
                sb.append((Integer.toHexString(v).length() < 2) ? "0"
                        + Integer.toHexString(hash[i] & 0xFF) : Integer
                        .toHexString(hash[i] & 0xFF));
            }
        } catch (Exception e) {
            // A failure, such as a null input, is only printed, and the method then returns an
            // empty string.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
