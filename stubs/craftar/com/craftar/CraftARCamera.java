/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * The camera handed out by CraftARSDK.getCamera(): it only tracks whether it is capturing.
 */
package com.craftar;

public final class CraftARCamera {

    private boolean capturing;

    CraftARCamera() {
    }

    public void stopCapture() {
        capturing = false;
    }

    public void restartCapture() {
        capturing = true;
    }
}
