package de.dordaren.couplar.views;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;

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

    /** Job 1: the packages of the collection are loaded, stored and the home screen opens. */
    @Test
    public void startLoadsThePackagesAndOpensTheHomeScreen() {
        SplashScreenView splash = launch(SplashScreenView.class, null).get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(splash, true);
        Intent[] home = new Intent[1];
        idleUntil(() -> {
            idleFor(500);
            return (home[0] = nextStartedActivity()) != null;
        });
        assertEquals(HomeScreenView.class.getName(), home[0].getComponent().getClassName());
        assertTrue(home[0].getBooleanExtra("isAppFirstTimeOpen", false));
        assertFalse(home[0].getBooleanExtra("isPrintProjectSelected", true));
        String stored = SharedPreferencesManager.getInstance().getBookList(app());
        assertTrue(stored.contains("book-1") && stored.contains("book-2") && !stored.contains("book-3"));
    }
}
