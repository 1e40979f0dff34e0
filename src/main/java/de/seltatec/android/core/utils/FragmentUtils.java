package de.seltatec.android.core.utils;

public class FragmentUtils {
    /* Specifies if application requires usage of fragments. */
    public static boolean enabled;
}
