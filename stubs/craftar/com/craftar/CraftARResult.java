/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * One search match: the collection item whose reference image equals the camera frame.
 */
package com.craftar;

public final class CraftARResult {

    private final CraftARItem item;

    CraftARResult(CraftARItem item) {
        this.item = item;
    }

    public CraftARItem getItem() {
        return item;
    }
}
