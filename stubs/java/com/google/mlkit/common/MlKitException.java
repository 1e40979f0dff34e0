// Stand-in for Google ML Kit (not served here): the checked exception of ML Kit detectors.
package com.google.mlkit.common;

public class MlKitException extends Exception {
    /** The detector can't be used (e.g. it was closed). */
    public static final int UNAVAILABLE = 14;

    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
