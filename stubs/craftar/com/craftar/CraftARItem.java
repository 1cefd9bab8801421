/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * A recognised collection item, named after its reference image's file name without extension.
 */
package com.craftar;

public final class CraftARItem {

    private final String itemName;

    CraftARItem(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }
}
