/*
 * Fetches app page data from the cloud for a list of page names and hands the result to an
 * ICallbackAppPageHandler. The URL comes from CouplArConstants.CLOUD_URL_APP_PAGES, and the
 * request goes through the SDK's shared request handler with an OkHttp Callback. For each
 * response, the handler first gets onResponse with the raw response. It then gets either
 * onFailure, for an HTTP error status or an unreadable body, or onAppPagesRequestSuccess with the
 * parsed model. A network failure reaches only onFailure.
 */
package de.dordaren.couplar.access;

import android.text.TextUtils;

import com.google.gson.Gson;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplarsdk.CouplARSDK;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AppPagesRequestHandler {
    public void fetchAppPages(List<String> pages, final ICallbackAppPageHandler callback) {
        // MessageFormat puts "prod" in argument 0 and the comma-joined page names in argument 1,
        // which fills {1}. For example, ["aboutUs", "imprint"] becomes pages=aboutUs,imprint, and
        // an empty list leaves pages= empty.
        CouplARSDK.getInstance().couplARRequestHandler.request(
                MessageFormat.format(
                        CouplArConstants.CLOUD_URL_APP_PAGES,
                        "prod" ,
                        TextUtils.join(",", pages)
                ),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        callback.onResponse(call, response);
                        // An HTTP error status is a failure: its body is no page.
                        if (!response.isSuccessful()) {
                            response.close();
                            callback.onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        try {
                            // string() reads the whole body into memory, and it can be read only
                            // once per response.
                            String jsonStr = response.body().string();
                            Gson gson = new Gson();
                            AppPageModel appPageModel = gson.fromJson(jsonStr, AppPageModel.class);

                            // The response is parsed as one AppPageModel and wrapped in a
                            // one-element list. A body that can't be read or parsed is reported
                            // as a failure.
                            callback.onAppPagesRequestSuccess(Collections.singletonList(appPageModel));

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(call, new IOException(e));
                        }
                    }
                }
        );
    }
}
