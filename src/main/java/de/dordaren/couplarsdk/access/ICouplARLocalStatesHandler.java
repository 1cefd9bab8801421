/*
 * Declares what the app asks of the SDK's local states layer: files, contents, couples (pages) and
 * couple packages (books), the user's list, bookmarks and downloads, barriers, cache cleanup and a
 * connectivity check. Every method returns void and answers through a callback, so results arrive
 * after the call. The instance CouplARSDK builds receives the request handler and a database
 * handler.
 */
package de.dordaren.couplarsdk.access;

import android.content.Context;

import de.dordaren.couplarsdk.access.cloud.ICallbackFile;
import de.dordaren.couplarsdk.access.cloud.ICallbackIsOnline;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.models.Barrier;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.FileBundle;

import java.io.File;
import java.util.List;

/**
 * Answers the app's requests from the local database and files or from the cloud.
 */
public interface ICouplARLocalStatesHandler {
    void loadOrFetchFile(FileBundle fileBundle, File targetDir, ICallbackFile fileResponse);
    void loadOrFetchFiles(List<FileBundle> fileBundles, File targetDir, ICallbackFile fileResponse);
    /**
     * This overload takes its parameters in a different order from the other List overload, which
     * is what tells the two apart. It mirrors ICouplARRequestHandler.fetchFiles(File,
     * ICallbackFile, List<String>).
     */
    void loadOrFetchFiles(File targetDir, ICallbackFile fileResponse, List<String> urls);
    /**
     * filterOption and publish match the query parameters of ICouplARRequestHandler's fetch
     * methods. Results come back as an untyped list through onModelBuildSuccess, so callers must
     * cast the elements.
     */
    void loadOrFetchContent(String parentId, String filterOption, boolean publish, ICallbackModelResponse response);
    void loadOrFetchContents(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response);
    void loadOrFetchCouplePackage(String parentId, String filterOption, boolean publish, ICallbackModelResponse response);
    void loadOrFetchCouplePackages(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response);
    void loadOrFetchCouple(String parentId, String filterOption, boolean publish, ICallbackModelResponse response);
    void loadOrFetchCouples(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response);
    void handleBookmarkOrDownloadContent(Context context, Book book, BookPage couple, BookPageContent content, String mode, ICallbackModelResponse activityCallback);
    void handleMyList(String packageId, String mode, ICallbackModelResponse response);
    void handleMyLists(List<String> packageIds, String mode, ICallbackModelResponse response);
    void clearCache(Context context, ICallbackModelResponse response);
    void clearOldData(Context context, ICallbackModelResponse response);
    void handleBarrier(Context context, String bookRefId, Barrier barrier, String mode, ICallbackModelResponse response);
    /**
     * Unlike ICouplARRequestHandler.isNetworkAvailable, which returns a boolean, this answers
     * through an ICallbackIsOnline.
     */
    void isNetworkAvailiable(Context context, ICallbackIsOnline online);
}
