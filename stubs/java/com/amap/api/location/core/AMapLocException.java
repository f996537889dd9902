// Stand-in for the AMap (Gaode) location SDK 1.x, which no registry serves; the app calls its
// ProGuard names. Only what the app uses is here.
package com.amap.api.location.core;

/**
 * Outcome of a location request; error code 0 means no error.
 */
public class AMapLocException extends Exception {

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
