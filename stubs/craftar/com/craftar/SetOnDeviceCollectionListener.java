/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Listener for CraftAROnDeviceIR.setCollection; called on the main thread.
 */
package com.craftar;

import java.util.List;

public interface SetOnDeviceCollectionListener {

    /** The collection is ready for searches; errors lists per-item problems (empty here). */
    void collectionReady(List<CraftARError> errors);

    void setCollectionFailed(CraftARError error);

    void setCollectionProgress(double progress);
}
