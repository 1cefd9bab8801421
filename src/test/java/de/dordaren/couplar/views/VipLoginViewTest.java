/*
 * Opens the home screen with its web app, then plays the web app's vip_login menu call to start
 * the login activity, types passwords into it and presses confirm. The menu label handed to
 * vip_login, as a quoted string, decides between login and logout. Checks cover the toast, whether
 * the login activity finishes, the collection sent as SET_BOOKS, the stored selection and the menu
 * links.
 */
package de.dordaren.couplar.views;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplar.host.RecordingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** VIP login from the menu, an invalid password, and logout. */
@RunWith(RobolectricTestRunner.class)
public class VipLoginViewTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
        startCloud(SAMPLE_DATA);
    }

    private VipLoginView openLogin(HomeScreenView home) {
        // The label is passed quoted, as the web app sends its menu params.
        bridge(home).vip_login("\"" + home.getString(R.string.menu_login) + "\"");
        Intent intent = nextStartedActivity();
        assertEquals(VipLoginView.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the login activity by itself, so the started intent is taken
        // and launched.
        return launch(VipLoginView.class, intent).get();
    }

    private static void confirm(VipLoginView login, String password) {
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void loginLoadsTheVipCollectionAndLogoutTheDefaultOne() {
        ActivityController<HomeScreenView> home = openHomeWithWebApp();
        VipLoginView login = openLogin(home.get());
        confirm(login, "12345678");
        assertEquals(login.getString(R.string.vip_login_invalid_password_message), ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the login activity open for another try.
        assertFalse(login.isFinishing());
        // Cleared so SET_BOOKS after the right password comes only from the login.
        RecordingWebView.LOADED.clear();
        confirm(login, "71234567");
        assertTrue(login.isFinishing());
        idleUntil(() -> sent("SET_BOOKS"));
        assertTrue(lastSent("SET_BOOKS").contains("book-3") && !lastSent("SET_BOOKS").contains("book-1"));
        assertTrue(SharedPreferencesManager.getInstance().getCurrentSelectedBook(app()).contains("\"id\":\"book-3\""));
        // Pausing and resuming makes the home screen send its menu links again, now labelled
        // logout.
        home.pause().resume();
        idleUntil(() -> sent("SET_MENU_LINKS"));
        assertTrue(lastSent("SET_MENU_LINKS").contains("\"params\":\"\\\"" + login.getString(R.string.menu_logout) + "\\\"\""));
        RecordingWebView.LOADED.clear();
        bridge(home.get()).vip_login("\"" + login.getString(R.string.menu_logout) + "\"");
        assertEquals(login.getString(R.string.vip_logout_successfull), ShadowToast.getTextOfLatestToast());
        // Logout sends both the default collection and new menu links, in either order, so both
        // are awaited.
        idleUntil(() -> sent("SET_BOOKS") && sent("SET_MENU_LINKS"));
        assertTrue(lastSent("SET_BOOKS").contains("book-1"));
        assertFalse(SharedPreferencesManager.getInstance().getVipLoginActive(app()));
    }
}
