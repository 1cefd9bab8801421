/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Base activity of a scanning screen: onCreate hands over to onPostCreate(), where the subclass
 * does its whole setup; the camera reports through onPreviewStarted and onCameraOpenFailed.
 */
package com.craftar;

import android.app.Activity;
import android.os.Bundle;

public class CraftARActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostCreate();
    }

    /** Called at the end of onCreate; subclasses set up their views here. */
    public void onPostCreate() {
    }

    /** Called on the main thread once the camera preview runs, with the frame size in pixels. */
    public void onPreviewStarted(int width, int height) {
    }

    /** Called when the camera cannot be opened. The stand-in camera always opens. */
    public void onCameraOpenFailed() {
    }
}
