/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Receives the answers to searches, always on the main thread.
 */
package com.craftar;

import java.util.ArrayList;

public interface CraftARSearchResponseHandler {

    /** The matching items (empty when nothing matched), the search's number and 0 as result code. */
    void searchResults(ArrayList<CraftARResult> results, long resultId, int resultCode);

    /** The search could not run; requestCode is the search's number. */
    void searchFailed(CraftARError error, int requestCode);
}
