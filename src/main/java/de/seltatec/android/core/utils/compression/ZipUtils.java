/*
 * Declares a class with no members, so it holds no state and does nothing.
 */
package de.seltatec.android.core.utils.compression;

public class ZipUtils {

}
