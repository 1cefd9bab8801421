/*
 * Collects every answer the SDK gives through the four callback interfaces into one list, in
 * arrival order. Models, pages and files are kept as they come, online checks as booleans,
 * failures as their IOException and raw responses as their HTTP status code. Tests read the newest
 * answer with last(), which waits until at least one answer is there.
 */
package de.dordaren.couplarsdk.access;

import de.dordaren.couplar.access.ICallbackAppPageHandler;
import de.dordaren.couplarsdk.access.cloud.ICallbackFile;
import de.dordaren.couplarsdk.access.cloud.ICallbackIsOnline;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;

/** Keeps what the SDK answers a callback, for the tests. */
public class Recorder implements ICallbackModelResponse, ICallbackFile, ICallbackIsOnline, ICallbackAppPageHandler {
    /**
     * CopyOnWriteArrayList because callbacks arrive on other threads while the test thread reads;
     * tests also poll its size when they wait for several answers.
     */
    public final List<Object> answers = new CopyOnWriteArrayList<>();

    @Override
    public void onModelBuildSuccess(List<?> models) {
        answers.add(models);
    }

    @Override
    public void onAppPagesRequestSuccess(List<?> pages) {
        answers.add(pages);
    }

    @Override
    public void onFileLoadSuccess(File file) {
        answers.add(file);
    }

    @Override
    public void isOnline(boolean isOnline) {
        answers.add(isOnline);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        answers.add(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        answers.add(response.code());
    }

    @SuppressWarnings("unchecked")
    public <T> T last() {
        // Waits only until the first answer arrives, so tests expecting more wait on
        // answers.size() themselves; a wrong T fails with ClassCastException at the caller.
        de.dordaren.couplar.host.Host.idleUntil(() -> !answers.isEmpty());
        return (T) answers.get(answers.size() - 1);
    }
}
