/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * An error reported by the stand-in: a numeric code and a readable message.
 */
package com.craftar;

public final class CraftARError {

    /** The collection bundle is missing, unreadable or not a valid bundle. */
    static final int INVALID_COLLECTION_BUNDLE = 1;
    /** A search or setCollection call found no collection to work with. */
    static final int NO_COLLECTION = 2;
    /** A search found no camera frame (camera not started, or craftar.frame unset or unreadable). */
    static final int NO_CAMERA_FRAME = 3;

    private final int errorCode;
    private final String errorMessage;

    CraftARError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
