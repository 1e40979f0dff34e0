/*
 * Declares an empty class with no members.
 */
package de.seltatec.android.core.utils;

public class BitmapUtils {
}
