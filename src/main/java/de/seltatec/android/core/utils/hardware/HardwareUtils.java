/*
 * Declares a class with no members, so it holds no state and does nothing.
 */
package de.seltatec.android.core.utils.hardware;

public class HardwareUtils {

}
