/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * What CraftARSDK hands captured frames to; this one passes them to the on-device recogniser.
 */
package com.craftar;

public final class CraftARSearchController {

    private final CraftAROnDeviceIR onDeviceIR;

    CraftARSearchController(CraftAROnDeviceIR onDeviceIR) {
        this.onDeviceIR = onDeviceIR;
    }

    /** Searches one frame's image bytes; null means no frame could be captured. */
    void search(byte[] frame) {
        onDeviceIR.search(frame);
    }
}
