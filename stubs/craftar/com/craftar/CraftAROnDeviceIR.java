/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * The on-device recogniser: holds the collection searched against and the response handler, and
 * answers each frame with the items whose reference image has the frame's exact bytes. All
 * answers are posted to the main thread.
 */
package com.craftar;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class CraftAROnDeviceIR {

    private static final CraftAROnDeviceIR INSTANCE = new CraftAROnDeviceIR();

    private final CraftARSearchController searchController = new CraftARSearchController(this);
    private CraftARSearchResponseHandler responseHandler;
    private CraftAROnDeviceCollection collection;
    private long searchCount;

    private CraftAROnDeviceIR() {
    }

    public static CraftAROnDeviceIR Instance() {
        return INSTANCE;
    }

    public CraftARSearchController getSearchController() {
        return searchController;
    }

    public void setCraftARSearchResponseHandler(CraftARSearchResponseHandler handler) {
        responseHandler = handler;
    }

    /** Makes this the collection searched against, then posts collectionReady with no errors. */
    public void setCollection(CraftAROnDeviceCollection collection, SetOnDeviceCollectionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (collection == null) {
            if (listener != null) {
                CraftARError error = new CraftARError(CraftARError.NO_COLLECTION, "No collection given");
                main.post(() -> listener.setCollectionFailed(error));
            }
            return;
        }
        this.collection = collection;
        if (listener != null) {
            main.post(() -> listener.collectionReady(new ArrayList<>()));
        }
    }

    /** Searches one frame (null when none was captured) and posts the answer to the handler. */
    void search(byte[] frame) {
        long searchId = ++searchCount;
        CraftARSearchResponseHandler handler = responseHandler;
        CraftAROnDeviceCollection current = collection;
        if (handler == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (frame == null) {
            CraftARError error = new CraftARError(CraftARError.NO_CAMERA_FRAME,
                    "No camera frame (set the system property " + CraftARSDK.FRAME_PROPERTY
                            + " to a readable image file)");
            main.post(() -> handler.searchFailed(error, (int) searchId));
        } else if (current == null) {
            CraftARError error = new CraftARError(CraftARError.NO_COLLECTION, "No collection set");
            main.post(() -> handler.searchFailed(error, (int) searchId));
        } else {
            ArrayList<CraftARResult> results = new ArrayList<>();
            for (String itemName : current.itemsMatching(frame)) {
                results.add(new CraftARResult(new CraftARItem(itemName)));
            }
            main.post(() -> handler.searchResults(results, searchId, 0));
        }
    }
}
