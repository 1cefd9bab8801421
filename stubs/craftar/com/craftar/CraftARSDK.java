/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Entry point: runs the stand-in camera and passes single-shot frames to the search controller.
 * The camera "sees" the image file named by the system property craftar.frame, read anew for
 * every capture. The preview's size is fixed at 640x480.
 */
package com.craftar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

public final class CraftARSDK {

    /** System property naming the image file that stands for what the camera sees. */
    static final String FRAME_PROPERTY = "craftar.frame";
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    private static final CraftARSDK INSTANCE = new CraftARSDK();

    private CraftARCamera camera;
    private CraftARSearchController searchController;

    private CraftARSDK() {
    }

    public static CraftARSDK Instance() {
        return INSTANCE;
    }

    /** Nothing to prepare in the stand-in. */
    public void init(Activity activity) {
    }

    /** Starts the camera and posts activity.onPreviewStarted. */
    public void startCapture(CraftARActivity activity) {
        if (camera == null) {
            camera = new CraftARCamera();
        }
        camera.restartCapture();
        new Handler(Looper.getMainLooper()).post(() -> activity.onPreviewStarted(PREVIEW_WIDTH, PREVIEW_HEIGHT));
    }

    public void setSearchController(CraftARSearchController searchController) {
        this.searchController = searchController;
    }

    /** The camera, or null before the first startCapture. */
    public CraftARCamera getCamera() {
        return camera;
    }

    /**
     * Captures one frame and hands it to the search controller. The preview stops on the captured
     * frame, as on a device, until restartCapture.
     */
    public void singleShotSearch() {
        CraftARSearchController controller = searchController;
        if (controller == null) {
            return;
        }
        byte[] frame = null;
        if (camera != null) {
            frame = readFrame();
            camera.stopCapture();
        }
        controller.search(frame);
    }

    /** The bytes of the craftar.frame file, or null when it is unset or unreadable. */
    private static byte[] readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException | InvalidPathException e) {
            return null;
        }
    }
}
