/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Listener for setting a cloud collection. The stand-in has no cloud recognition and never calls it.
 */
package com.craftar;

public interface SetCloudCollectionListener {

    void collectionReady();

    void setCollectionFailed(CraftARError error);

    void setCollectionProgress(double progress);
}
