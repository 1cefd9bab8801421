package de.dordaren.couplar.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dordaren.couplar.views.HomeScreenView;
import de.dordaren.couplar.views.SplashScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its users do, with Robolectric as the host (no test): the cloud stand-in on
 * the data folder in the system property cloud.data, then SplashScreenView. It grants the
 * permissions the app asks for, starts each activity the app starts with its intent, loads the
 * bottom sheet's web app (which calls on_webview_load), idles the main looper while the app works
 * and prints what a user would see. It ends by itself when the app has been quiet for 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private int toasts, dialogs, webCalls;

    @Test
    public void run() throws Exception {
        Host.resetApp();
        File data = new File(System.getProperty("cloud.data", Host.SAMPLE_DATA.getPath()));
        Host.startCloud(data);
        print("cloud", "stand-in on " + data + " at " + System.getProperty("couplar.baseUrl"));
        try {
            Activity current = show(Host.launch(SplashScreenView.class, null).get());
            ShadowActivity.PermissionsRequest answered = null;
            for (int quiet = 0; quiet < 12; quiet++) {
                Host.idleFor(500);
                Thread.sleep(250);
                ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    print("permissions", "granted " + String.join(", ", request.requestedPermissions));
                    Host.answerPermissions(current, true);
                    quiet = -1;
                }
                Intent next = Host.nextStartedActivity();
                if (next != null) {
                    quiet = -1;
                    if (next.getComponent() == null) {
                        print("intent", next.toString());
                    } else {
                        current = show(Host.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get());
                        if (current instanceof HomeScreenView) {
                            print("web", "the bottom sheet's page has loaded");
                            Host.bridge(current).on_webview_load();
                        }
                    }
                }
                if (printNews()) quiet = -1;
            }
        } finally {
            Host.stopCloud();
            print("cloud", "stopped");
        }
    }

    private Activity show(Activity activity) {
        print("screen", activity.getClass().getSimpleName());
        return activity;
    }

    /** Prints the toasts, dialogs and javascript: calls since the last time; true if there were any. */
    private boolean printNews() {
        boolean news = false;
        for (; toasts < ShadowToast.shownToastCount(); toasts++, news = true) {
            print("toast", ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++, news = true) {
            List<String> texts = new ArrayList<>();
            collectTexts(shown.get(dialogs).getWindow().getDecorView(), texts);
            print("dialog", String.join(" | ", texts));
        }
        List<String> loaded = new ArrayList<>(RecordingWebView.LOADED);
        for (; webCalls < loaded.size(); webCalls++, news = true) {
            String url = loaded.get(webCalls);
            print("web", url.length() > 300 ? url.substring(0, 300) + "…" : url);
        }
        return news;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(String kind, String text) {
        System.out.println("[app] " + kind + ": " + text);
    }
}
