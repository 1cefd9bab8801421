/*
 * Tests the splash screen's start: its camera permission request and the answers to it, the
 * download of the collection's packages into the stored book list, and the hand-off to the home
 * screen, which is checked through the started activity's intent rather than a running activity.
 * setUp resets the app and starts the cloud server; tearDown calls startCloud again because the
 * cloud-down test stops it, and the server comes back on the port it first got.
 */
package de.dordaren.couplar.views;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplarsdk.access.db.CouplARDBHandler;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenViewTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
        startCloud(SAMPLE_DATA);
    }

    @After
    public void tearDown() throws Exception {
        startCloud(SAMPLE_DATA);
    }

    /** The packages of the collection are loaded, stored and the home screen opens. */
    @Test
    public void startLoadsThePackagesAndOpensTheHomeScreen() {
        SplashScreenView splash = launch(SplashScreenView.class, null).get();
        var request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // With the rationale flag set the denial is not final, so the splash screen asks again,
        // which the next assertion checks.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermissions(splash, false);
        assertNotSame(request, shadowOf(splash).getLastRequestedPermission());
        answerPermissions(splash, true);
        Intent home = awaitStartedActivity(500);
        assertEquals(HomeScreenView.class.getName(), home.getComponent().getClassName());
        // Neither extra is read from stored state here; they are the values the splash screen
        // hands the home screen on this start.
        assertTrue(home.getBooleanExtra("isAppFirstTimeOpen", false));
        assertFalse(home.getBooleanExtra("isPrintProjectSelected", true));
        String stored = SharedPreferencesManager.getInstance().getBookList(app());
        // The default collection holds book-1 and book-2; book-3 is only in the VIP collection.
        assertTrue(stored.contains("book-1") && stored.contains("book-2") && !stored.contains("book-3"));
    }

    /** Permissions denied for good are not asked again: the home screen opens. */
    @Test
    public void permissionsDeniedForGoodAreNotAskedAgain() {
        // Without the rationale flag the denial counts as final, so the splash screen goes on to
        // the home screen.
        answerPermissions(launch(SplashScreenView.class, null).get(), false);
        assertEquals(HomeScreenView.class.getName(), awaitStartedActivity(500).getComponent().getClassName());
    }

    /** With the cloud down the packages come from the database, with none the no-internet toast; the home screen opens. */
    @Test
    public void startWithTheCloudDown() throws Exception {
        stopCloud();
        HomeScreenView home = openHome().get();
        // With the server down and nothing in the database, the no-internet toast is shown.
        assertEquals(home.getString(R.string.a2m_alertdialog_no_internet_text), ShadowToast.getTextOfLatestToast());
        startCloud(SAMPLE_DATA);
        // Brings the server back so selecting book-1 downloads its package into the database.
        bridge(home).close_webview(bookJson("book-1"));
        idleUntil(() -> !new CouplARDBHandler(app()).getCouplePackages(List.of("book-1")).isEmpty());
        stopCloud();
        ShadowToast.reset();
        // A second start with the server down now finds a package in the database, so no toast is
        // shown and the book list is built from it.
        openHome();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(SharedPreferencesManager.getInstance().getBookList(app()).contains("\"id\":\"book-1\""));
    }
}
