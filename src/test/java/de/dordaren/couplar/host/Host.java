package de.dordaren.couplar.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;


import com.squareup.picasso.PicassoProvider;

import cloudstub.CloudServer;
import de.dordaren.couplar.R;
import de.dordaren.couplar.WebAppInterface;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplar.views.HomeScreenView;
import de.dordaren.couplar.views.SplashScreenView;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.db.DatabaseWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device does for the app, for the tests and the launcher: the cloud
 * stand-in, permissions, content providers, starting activities and idling the main looper.
 */
public final class Host {

    public static final File SAMPLE_DATA = new File("stubs/cloud/data");
    private static CloudServer cloud;
    private static int port;

    /** Starts the cloud stand-in on the data folder (again on the same port) and points the app at it. */
    public static void startCloud(File dataDir) throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start(dataDir, port);
            port = Integer.parseInt(cloud.baseUrl().substring(cloud.baseUrl().lastIndexOf(':') + 1));
        }
        System.setProperty("couplar.baseUrl", cloud.baseUrl());
    }

    public static void stopCloud() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }

    /** A fresh app: no SDK, database or listeners left from an earlier run in this process. */
    public static void resetApp() throws Exception {
        DatabaseWrapper database = (DatabaseWrapper) clearStatic(DatabaseWrapper.class, "mInstance");
        if (database != null) database.getCouplarSdkDatabase().close();
        clearStatic(CouplARSDK.class, "sInstance");
        clearStatic(GlobalEventEmitter.class, "sInstance");
        RecordingWebView.LOADED.clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static Object clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the activity's last permission request as the user did. */
    public static void answerPermissions(Activity activity, boolean granted) {
        var request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) shadowOf(app()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper's due tasks until the condition holds, while okhttp works. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run on, e.g. past the splash screen's delay. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the app at the splash screen, with its permissions granted, and waits for the home screen. */
    public static ActivityController<HomeScreenView> openHome() {
        grantPermissions();
        launch(SplashScreenView.class, null);
        return launch(HomeScreenView.class, awaitStartedActivity(500));
    }

    /** Opens the home screen and loads its web app, which calls on_webview_load as its page loads. */
    public static ActivityController<HomeScreenView> openHomeWithWebApp() {
        ActivityController<HomeScreenView> home = openHome();
        bridge(home.get()).on_webview_load();
        idleUntil(() -> sent("SET_BOOKS"));
        return home;
    }

    /** Idles until the app starts an activity, letting the clock run on by clockStepMillis each round. */
    public static Intent awaitStartedActivity(long clockStepMillis) {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            idleFor(clockStepMillis);
            return (started[0] = nextStartedActivity()) != null;
        });
        return started[0];
    }

    /** The next activity the app started, or null; the system's permission dialogs are passed over. */
    public static Intent nextStartedActivity() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    public static WebView webView(Activity home) {
        return home.findViewById(R.id.webview_webviewfragment);
    }

    public static BottomSheetBehavior<View> sheet(Activity home) {
        return BottomSheetBehavior.from(home.findViewById(R.id.fragment_homescreen_bottomsheet));
    }

    /** The book of the sample data with that id, as the web app hands it over. */
    public static String bookJson(String id) throws Exception {
        return sampleJson("packages.json", id);
    }

    /** The content of the sample data with that id, as the web app hands it over. */
    public static String contentJson(String id) throws Exception {
        return sampleJson("contents.json", id);
    }

    private static String sampleJson(String file, String id) throws Exception {
        String text = Files.readString(new File(SAMPLE_DATA, file).toPath()).replace("${BASE_URL}", System.getProperty("couplar.baseUrl"));
        for (JsonElement record : JsonParser.parseString(text).getAsJsonArray()) {
            if (record.getAsJsonObject().get("id").getAsString().equals(id)) return record.toString();
        }
        throw new AssertionError("no record " + id + " in " + file);
    }

    /** The bridge the web app calls as window.Android. */
    public static WebAppInterface bridge(Activity home) {
        return (WebAppInterface) shadowOf(webView(home)).getJavascriptInterface("Android");
    }

    /** Whether a javascript: call to the web app's function reached a web view. */
    public static boolean sent(String function) {
        synchronized (RecordingWebView.LOADED) {
            return RecordingWebView.LOADED.stream().anyMatch(url -> url.contains("WEB_FUNCTIONS']." + function + "("));
        }
    }

    /** The argument text of the last javascript: call to that function. */
    public static String lastSent(String function) {
        synchronized (RecordingWebView.LOADED) {
            String prefix = "WEB_FUNCTIONS']." + function + "(";
            for (int i = RecordingWebView.LOADED.size() - 1; i >= 0; i--) {
                String url = RecordingWebView.LOADED.get(i);
                int at = url.indexOf(prefix);
                if (at >= 0) return url.substring(at + prefix.length(), url.length() - 1).trim();
            }
            return null;
        }
    }
}
