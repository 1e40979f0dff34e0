/*
 * Signs a webservice URL by hashing a secret sign key together with selected request parameters
 * and appending the MD5 hex digest as a checksum. Parameters come from the query string when the
 * URL has one; otherwise they come from REST-style /name/value path segments for the given names.
 * They are sorted by name and appended after the key as name and value with no separators, so the
 * receiver must pick the same parameters in the same order to reproduce the hash.
 */
package de.seltatec.android.core.security;

import android.net.Uri;

import de.seltatec.android.core.utils.encryption.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Signs webservice request urls with a checksum
 */
public class WebserviceAccessValidator {


    /**
     * With a query string, a null propertiesToHash hashes every parameter; for a REST URL it is
     * required. Example: .../a/1/b/x with properties [b, a] hashes signKey followed by a1bx and
     * returns .../a/1/b/x/checksum/<hash>.
     */
    public static String signUrl(String url, String signKey, ArrayList<String> propertiesToHash) throws UnsupportedEncodingException {
        Uri uri = Uri.parse(url);

        Map<String, String> requestParams = new HashMap<>();

        // url can be in REST format or in Query-String format
        if (url.contains("?")) {
            // Query String
            for (String name : uri.getQueryParameterNames()) {
                if (propertiesToHash == null || propertiesToHash.contains(name))
                    requestParams.put(name, uri.getQueryParameter(name));
            }

        } else {
            // REST

            // propertiesToHash must be supplied
            if (propertiesToHash == null)
                throw new RuntimeException("propertiesToHash required when using request signing with url in REST format");

            for (String property : propertiesToHash) {
                // get mapper from url
                Pattern pattern = Pattern.compile("/" + property + "/(.*?)(/|$)");
                Matcher matcher = pattern.matcher(url);
                // If the segment occurs more than once, the last match overwrites the earlier
                // values.
                while (matcher.find()) {
                    String value = matcher.group(1);

                    requestParams.put(property, URLDecoder.decode(value, "UTF-8"));
                }
            }
        }

        // sort properties alphabetically by name:
        Map<String, String> sortedMap = new TreeMap<String, String>(requestParams);

        // add values to string
        for (Map.Entry<String, String> paramEntry : sortedMap.entrySet()) {
            signKey = StringUtils.join(new String[]{signKey, paramEntry.getKey(), paramEntry.getValue()});
        }

        // md5 hash request and add checksum parameter
        String requestHash = MD5Utils.md5Hex(signKey);
        // The checksum is appended in the URL's own style, either as a query parameter or as a
        // trailing path segment.
        String checksumParam = url.contains("?") ? "&checksum=" : "/checksum/";
        String signedUrl = url + checksumParam + requestHash;
        return signedUrl;
    }
}
