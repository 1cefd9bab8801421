package de.dordaren.couplarsdk.access.cloud;

import java.io.File;

import okhttp3.Callback;

/**
 * Callback of the SDK that receives a file that was loaded from storage or downloaded, beside okhttp's own callback methods.
 */
public interface ICallbackFile extends Callback {
    void onFileLoadSuccess(File file);
}
