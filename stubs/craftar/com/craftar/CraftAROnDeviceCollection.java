/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * A collection loaded from a bundle: its name and, for each item, the SHA-256 of its reference
 * image, so a camera frame matches an item when its bytes equal the item's image.
 */
package com.craftar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class CraftAROnDeviceCollection {

    /** One item: its name and the SHA-256 of its reference image. */
    record Item(String name, byte[] digest) {
    }

    private final String name;
    private final List<Item> items;

    CraftAROnDeviceCollection(String name, List<Item> items) {
        this.name = name;
        this.items = List.copyOf(items);
    }

    public String getName() {
        return name;
    }

    /** The stand-in has no keys; the collection's name serves as its key. */
    public String getPublicKey() {
        return name;
    }

    /** Names of the items whose reference image has exactly these bytes, in bundle order. */
    List<String> itemsMatching(byte[] image) {
        byte[] digest = sha256(image);
        List<String> names = new ArrayList<>();
        for (Item item : items) {
            if (MessageDigest.isEqual(item.digest(), digest)) {
                names.add(item.name());
            }
        }
        return names;
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
