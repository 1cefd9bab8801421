/*
 * Talks to the cloud over HTTP GET with a single okhttp client. Model fetches build a URL from the
 * base URL, an endpoint path and query parameters, then parse the JSON answer into a typed list.
 * File fetches stream each answer body to disk. Every call except isNetworkAvailable goes through
 * request, so its results arrive later on okhttp's threads.
 */
package de.dordaren.couplarsdk.access.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.dordaren.couplarsdk.CouplARConfig;
import de.dordaren.couplarsdk.helpers.FileApiHelper;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.FileBundle;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Fetches models and files from the cloud with okhttp; JSON arrays become model lists with Gson.
 * A network failure or a status other than 2xx goes to onFailure.
 */
public class CouplARRequestHandler implements ICouplARRequestHandler {

    /**
     * All calls use one client, so they share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void fetchCouplePackages(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response) {
        // The TypeToken keeps the element type at run time, so Gson builds Book objects rather
        // than maps.
        fetchModels("/getCouplePackages", parentIds, filterOption, publish, new TypeToken<List<Book>>() {}.getType(), response);
    }

    @Override
    public void fetchCouples(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response) {
        fetchModels("/getCouples", parentIds, filterOption, publish, new TypeToken<List<BookPage>>() {}.getType(), response);
    }

    @Override
    public void fetchContents(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response) {
        fetchModels("/getContents", parentIds, filterOption, publish, new TypeToken<List<BookPageContent>>() {}.getType(), response);
    }

    private void fetchModels(String path, List<String> parentIds, String filterOption, boolean publish, Type listType, ICallbackModelResponse response) {
        // For example, parentIds [a, b], filterOption x and publish true give base +
        // /getCouples?parentIds=a%2Cb&filterOption=x&publish=true; an empty list leaves parentIds
        // empty.
        String url = CouplARConfig.getBASE_URL() + path + "?parentIds=" + Uri.encode(TextUtils.join(",", parentIds))
                + "&filterOption=" + Uri.encode(filterOption) + "&publish=" + publish;
        request(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                response.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                List<?> models;
                try {
                    // A non-2xx status becomes a failure here instead of being parsed as models.
                    if (!httpResponse.isSuccessful()) {
                        throw new IOException("HTTP " + httpResponse.code() + " for " + url);
                    }
                    // The body can be read only once. Gson returns null for an empty body, and the
                    // next check turns that into a failure.
                    models = new Gson().fromJson(httpResponse.body().string(), listType);
                    if (models == null) {
                        throw new IOException("no models in the answer to " + url);
                    }
                } catch (IOException | RuntimeException e) {
                    // Gson's parse errors are runtime exceptions, so they are wrapped and the
                    // callback always receives an IOException.
                    response.onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                } finally {
                    // This runs on both paths, so the response is closed whether parsing worked or
                    // not.
                    httpResponse.close();
                }
                // This is called after the try, so an exception thrown inside the success callback
                // is not reported as onFailure.
                response.onModelBuildSuccess(models);
            }
        });
    }

    /**
     * Downloads each URL to target, or into target by the URL's file name when target is a folder.
     */
    @Override
    public void fetchFiles(File target, ICallbackFile callback, List<String> urls) {
        for (String url : urls) {
            // For example, a folder target and .../media/intro.mp4 write target/intro.mp4. A
            // target that is not a directory is itself the file written.
            download(url, target.isDirectory() ? new File(target, Uri.parse(url).getLastPathSegment()) : target, callback);
        }
    }

    /**
     * Downloads each bundle to folder/bundle id + extension of its file path; one answer per file.
     */
    @Override
    public void fetchFiles(List<FileBundle> fileBundles, File folder, ICallbackFile callback) {
        // Each bundle is a separate download, so the callback gets one success or failure per
        // bundle, not necessarily in list order.
        for (FileBundle fileBundle : fileBundles) {
            fetchFile(fileBundle, folder, callback);
        }
    }

    @Override
    public void fetchFile(FileBundle fileBundle, File folder, ICallbackFile callback) {
        // The name depends only on the bundle, so fetching the same bundle again overwrites the
        // same file.
        download(fileBundle.getUrl(), new File(folder, fileBundle.getId() + FileApiHelper.getFileExtension(fileBundle.getFilePath())), callback);
    }

    private void download(String url, File file, ICallbackFile callback) {
        request(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    // Creates any missing parent folders so the sink can open the file.
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        // Streams the body to disk without holding the whole file in memory.
                        sink.writeAll(response.body().source());
                    }
                } catch (IOException e) {
                    // Removes a partly written file, so a failed download leaves nothing that
                    // looks complete.
                    file.delete();
                    callback.onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                // Reached only when writing finished; the callback receives the written file.
                callback.onFileLoadSuccess(file);
            }
        });
    }

    /**
     * Asks the cloud; an answer of any kind goes to onResponse (online), no answer to onFailure.
     */
    @Override
    public void checkActiveInternetConnection(Context context, ICallbackIsOnline callback) {
        request(CouplARConfig.getBASE_URL() + "/isOnline", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed before the response is handed on, so the callback can still
                // read the status code and headers but not the body.
                response.close();
                callback.onResponse(call, response);
            }
        });
    }

    @Override
    public boolean isNetworkAvailable(Context context) {
        // Returns true only when a network is active and connected. It does not show whether the
        // cloud answers; checkActiveInternetConnection tests that.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void request(String url, Callback callback) {
        // enqueue returns at once, and the callback runs later on okhttp's dispatcher thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
