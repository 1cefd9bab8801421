/*
 * Declares the cloud calls that CouplARRequestHandler implements. All of them except
 * isNetworkAvailable answer asynchronously through callbacks, and request is the plain GET the
 * others are built on there.
 */
package de.dordaren.couplarsdk.access.cloud;

import android.content.Context;

import de.dordaren.couplarsdk.models.FileBundle;

import java.io.File;
import java.util.List;

import okhttp3.Callback;

/**
 * Requests to the cloud: packages (books), couples (pages), contents, files and the online check.
 */
public interface ICouplARRequestHandler {
    void fetchCouplePackages(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response);
    void fetchCouples(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response);
    void fetchContents(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response);
    /**
     * The two fetchFiles overloads differ in parameter order: one takes a target file or folder
     * with URLs, the other takes bundles with a folder.
     */
    void fetchFiles(File target, ICallbackFile callback, List<String> urls);
    void fetchFiles(List<FileBundle> fileBundles, File folder, ICallbackFile callback);
    void fetchFile(FileBundle fileBundle, File folder, ICallbackFile callback);
    void checkActiveInternetConnection(Context context, ICallbackIsOnline callback);
    /**
     * The one synchronous check, answered from the device's network state without any request.
     */
    boolean isNetworkAvailable(Context context);
    void request(String url, Callback callback);
}
