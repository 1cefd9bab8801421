/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Entry point: runs the stand-in camera and passes single-shot frames to the search controller.
 * The camera "sees" the image file named by the system property craftar.frame, read anew for
 * every capture; its size is reported to onPreviewStarted (640x480 when unknown).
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
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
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

    /** Starts the camera and posts activity.onPreviewStarted with the frame's size. */
    public void startCapture(CraftARActivity activity) {
        if (camera == null) {
            camera = new CraftARCamera();
        }
        camera.restartCapture();
        int[] size = frameSize(readFrame());
        new Handler(Looper.getMainLooper()).post(() -> activity.onPreviewStarted(size[0], size[1]));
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

    /** Width and height of a PNG or JPEG image, or the default size when unknown. */
    private static int[] frameSize(byte[] image) {
        if (image != null && image.length >= 24 && (image[0] & 0xFF) == 0x89
                && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
            // PNG: the 8-byte signature, then the IHDR chunk's length and type, then width and height.
            int width = readU16(image, 16) << 16 | readU16(image, 18);
            int height = readU16(image, 20) << 16 | readU16(image, 22);
            if (width > 0 && height > 0) {
                return new int[] {width, height};
            }
        } else if (image != null && image.length >= 4
                && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8) {
            // JPEG: walk the segments up to the first start-of-frame, which holds height and width.
            int i = 2;
            while (i + 8 < image.length && (image[i] & 0xFF) == 0xFF) {
                int marker = image[i + 1] & 0xFF;
                if (marker == 0xFF) {
                    i++;
                    continue;
                }
                boolean startOfFrame = marker >= 0xC0 && marker <= 0xCF
                        && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
                if (startOfFrame) {
                    int height = readU16(image, i + 5);
                    int width = readU16(image, i + 7);
                    if (width > 0 && height > 0) {
                        return new int[] {width, height};
                    }
                    break;
                }
                i += 2 + readU16(image, i + 2);
            }
        }
        return new int[] {DEFAULT_WIDTH, DEFAULT_HEIGHT};
    }

    private static int readU16(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }
}
