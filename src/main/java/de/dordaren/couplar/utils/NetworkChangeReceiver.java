/*
 * Reacts to any broadcast it receives by reloading the book list for the fixed collection key
 * through the SDK's local state handler. A non-empty result is turned into JSON with Gson and
 * handed to the global event emitter. Nothing is emitted for an empty or null list or a failure,
 * and the raw response callback is ignored.
 */
package de.dordaren.couplar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CouplARSDK.getInstance().couplARLocalStatesHandler.loadOrFetchCouplePackage(CouplArConstants.COLLECTION_KEY,
            "collectionKey",
                false, new ICallbackModelResponse() {
                    @Override
                    public void onModelBuildSuccess(List<?> bookList) {
                        if(bookList != null && !bookList.isEmpty()) {
                            Gson gson = new Gson();
                            String bookListJson = gson.toJson(bookList);
                            Log.d("FIXTEST!!!", "network change: " + bookListJson);
                            // The emit is posted to the context's main looper, so it runs on the
                            // main thread whatever thread delivers the SDK callback.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    GlobalEventEmitter.getInstance().invoke_SetBookList(bookListJson);
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                    }
                });
        }
}
