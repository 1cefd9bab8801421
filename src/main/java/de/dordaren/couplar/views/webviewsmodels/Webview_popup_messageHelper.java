/*
 * Builds the app's messages about books. Most become a JSON dialog {title, message, buttons},
 * which showDialog sends through GlobalEventEmitter for the web app to show. Each button carries a
 * label, the Android function to call and that function's params, often the book or barrier as
 * JSON. The download-complete note goes to AlertDialogBuilder, and the clear message is a toast.
 */
package de.dordaren.couplar.views.webviewsmodels;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.dordaren.couplar.R;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplar.utils.AlertDialogBuilder;
import de.dordaren.couplarsdk.models.Barrier;
import de.dordaren.couplarsdk.models.Book;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's messages about books. Questions open as dialogs of the web app (OPEN_DIALOG), whose
 * buttons name the Android function to call with its params.
 */
public class Webview_popup_messageHelper {

    /**
     * One Gson serves all methods, and Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * kb is read once, so the message shows the size at call time. The start button passes the
     * whole book as JSON to start_downloading.
     */
    public static void showDownloadPopup(Context context, Book book, AtomicLong kb) {
        showDialog(context.getString(R.string.popup_download_title),
                context.getString(R.string.popup_download_message, book.getTitle(), kb.get()),
                button(context.getString(R.string.popup_download_button), "start_downloading", GSON.toJson(book)),
                button(context.getString(R.string.popup_cancel_button), null, null));
    }

    public static void showDownloadCompleteMsg(Context context, Book book) {
        new AlertDialogBuilder(context, context.getString(R.string.download_complete_title),
                context.getString(R.string.download_complete_message, book.getTitle()));
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showClearResponseToaster(Context context, Book book) {
        Toast.makeText(context, context.getString(R.string.clear_content_message, book.getTitle()), Toast.LENGTH_SHORT).show();
    }

    /**
     * The confirm button's params are the fixed string MENU, not the book.
     */
    public static void clearCacheConfirmationPopup(Context context, Book book) {
        showDialog(context.getString(R.string.clear_cache_title),
                context.getString(R.string.clear_cache_message),
                button(context.getString(R.string.clear_cache_button), "process_clear_cache", "MENU"),
                button(context.getString(R.string.popup_cancel_button), null, null));
    }

    /**
     * Both buttons pass the same barrier JSON, so either handler knows which barrier the answer is
     * for.
     */
    public static void showLicensePopup(Context context, Book book, Barrier barrier) {
        showDialog(context.getString(R.string.license_title),
                context.getString(R.string.license_message, book.getTitle()),
                button(context.getString(R.string.license_agree_button), "license_agree", GSON.toJson(barrier)),
                button(context.getString(R.string.popup_cancel_button), "cancel_barrier_popup", GSON.toJson(barrier)));
    }

    /**
     * The scan button names no function; only cancel reports back with the barrier.
     */
    public static void showScanPopup(Context context, Book book, Barrier barrier) {
        showDialog(context.getString(R.string.scan_barrier_title),
                context.getString(R.string.scan_barrier_message, book.getTitle()),
                button(context.getString(R.string.scan_barrier_button), null, null),
                button(context.getString(R.string.popup_cancel_button), "cancel_barrier_popup", GSON.toJson(barrier)));
    }

    /**
     * addProperty stores a null argument as JSON null, and the cancel buttons pass null for
     * function and params.
     */
    private static JsonObject button(String label, String function, String params) {
        JsonObject button = new JsonObject();
        button.addProperty("label", label);
        button.addProperty("function", function);
        button.addProperty("params", params);
        return button;
    }

    /**
     * Buttons keep the order they are passed in, so the first argument becomes the first entry of
     * the array.
     */
    private static void showDialog(String title, String message, JsonObject... buttons) {
        JsonObject dialog = new JsonObject();
        dialog.addProperty("title", title);
        dialog.addProperty("message", message);
        JsonArray buttonArray = new JsonArray();
        for (JsonObject button : buttons) {
            buttonArray.add(button);
        }
        dialog.add("buttons", buttonArray);
        // The dialog reaches the web app only as a JSON string, through the emitter's
        // invoke_OnShowDialog.
        GlobalEventEmitter.getInstance().invoke_OnShowDialog(GSON.toJson(dialog));
    }
}
