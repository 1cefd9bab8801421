/*
 * Drives the home screen through the Host helpers: each test resets the app's static singletons,
 * starts the cloud server on the sample data, opens the home screen (usually with the web app's
 * load already reported through the bridge), then acts as the web app or the user. Checks read the
 * javascript: calls that RecordingWebView recorded, plus dialogs, toasts, the bottom sheet's state
 * and the database. A call is found by its web function's name, and its argument text is taken
 * from the last matching call, so tests that must see only later calls clear
 * RecordingWebView.LOADED first. Scan tests set the craftar.frame system property to a frame image
 * before pressing scan, and tearDown clears it so the next test starts without one. Asynchronous
 * work is awaited with idleUntil, which fails after 10 s.
 */
package de.dordaren.couplar.views;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplar.host.RecordingWebView;
import de.dordaren.couplarsdk.access.db.CouplARDBHandler;
import de.dordaren.couplarsdk.models.Barrier;
import de.dordaren.couplarsdk.models.Book;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenViewTest {

    /**
     * The activity under test, set by each test or by selectBook so that drag can reach its bottom
     * sheet.
     */
    private HomeScreenView home;

    @Before
    public void setUp() throws Exception {
        // The SDK, database and event emitter live in static fields that would otherwise carry
        // over from an earlier test in the same process.
        resetApp();
        // The server is started only once and reused; each call sets couplar.baseUrl again, which
        // bookJson also reads to fill in ${BASE_URL}.
        startCloud(SAMPLE_DATA);
    }

    @After
    public void tearDown() {
        System.clearProperty("craftar.frame");
    }

    /**
     * Throws if no dialog was shown (null) or the id is not a TextView in the dialog's layout,
     * which fails the test as clearly as an assertion would.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** First open shows the update message; with several books and no selection the library opens. */
    @Test
    public void webAppLoadSendsLanguageAndBooksAndOpensTheLibrary() {
        // No first-open flag is stored yet, so the update message is the latest dialog; compare
        // the stored-selection test, where setting the flag leaves no dialog.
        home = openHomeWithWebApp().get();
        assertEquals(home.getString(R.string.update_message_title), dialogText(ShadowDialog.getLatestDialog(), R.id.message_box_title));
        // The library route can follow SET_BOOKS, which is all openHomeWithWebApp waits for.
        idleUntil(() -> sent("LOAD_SPECIFIC_URL"));
        assertTrue(lastSent("SET_CURRENT_LANG_CODE").contains("languageOption"));
        assertTrue(lastSent("SET_BOOKS").contains("book-2"));
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("LIBRARY"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(home).getState());
    }

    /** One book is selected at once and its collection loaded. */
    @Test
    public void aSingleBookIsSelectedAtOnce() {
        // With VIP login active the collection holds a single book, book-3, which is why it gets
        // selected without the user choosing.
        SharedPreferencesManager.getInstance().setVipLoginActive(app(), true);
        home = openHomeWithWebApp().get();
        idleUntil(() -> sent("SET_CURRENT_BOOK_ID"));
        // The argument arrives as a JavaScript string literal, hence the single quotes around the
        // id.
        assertEquals("'book-3'", lastSent("SET_CURRENT_BOOK_ID"));
        assertEquals("VIP Sample Book", ((TextView) home.findViewById(R.id.bottomsheet_title_webviewfragment)).getText().toString());
        // The scan fragment is looked up through the platform fragment manager
        // (getFragmentManager).
        HomeScreenFragment scan = (HomeScreenFragment) home.getFragmentManager().findFragmentById(R.id.fragment_scan);
        // The collection loads in the background, so its flag is polled rather than read once.
        idleUntil(scan::getCollectionSuccessfullyAdded);
        assertEquals("book-3", scan.getCraftAROnDeviceCollection().getName());
    }

    /** A stored selection opens that book; after the first open the how-to timer runs for 15 s. */
    @Test
    public void aStoredSelectionOpensItsBookAndTheHowToTimerRuns() throws Exception {
        // The stored selection is the sample book-2 record turned into a Book by Gson, the same
        // shape the web app hands over.
        SharedPreferencesManager.getInstance().setCurrentSelectedBook(app(), new Gson().fromJson(bookJson("book-2"), Book.class));
        SharedPreferencesManager.getInstance().setFirstTimeAppOpen(app());
        home = openHomeWithWebApp().get();
        idleUntil(() -> sent("SET_CURRENT_BOOK_ID"));
        assertEquals("'book-2'", lastSent("SET_CURRENT_BOOK_ID"));
        // LOAD_SPECIFIC_URL may not have been sent at all; the null check stops contains from
        // throwing in that case.
        assertFalse(lastSent("LOAD_SPECIFIC_URL") != null && lastSent("LOAD_SPECIFIC_URL").contains("LIBRARY"));
        assertNull(ShadowDialog.getLatestDialog());
        // Moves the main looper's clock on by 15 s so the how-to timer's delayed task runs and
        // shows its dialog.
        idleFor(15_000);
        assertEquals(home.getString(R.string.message_box_title), dialogText(ShadowDialog.getLatestDialog(), R.id.message_box_title));
    }

    /** With no book list stored, the web app's load gets an empty list and opens the library. */
    @Test
    public void withNoStoredBookListTheWebAppLoadOpensTheLibrary() {
        // Launched directly, skipping the splash screen, so no book list is stored; the extra is
        // set as the splash screen sets it.
        home = launch(HomeScreenView.class, new Intent(app(), HomeScreenView.class).putExtra("isPrintProjectSelected", false)).get();
        bridge(home).on_webview_load();
        idleUntil(() -> sent("LOAD_SPECIFIC_URL"));
        // An empty JSON array is sent when nothing is stored.
        assertEquals("[]", lastSent("SET_BOOKS"));
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("LIBRARY"));
    }

    /**
     * Selects a book the way the web app does: close_webview with the book's JSON, then a wait for
     * the scan fragment's collection to load.
     */
    private void selectBook(String id) throws Exception {
        home = openHomeWithWebApp().get();
        bridge(home).close_webview(bookJson(id));
        HomeScreenFragment scan = (HomeScreenFragment) home.getFragmentManager().findFragmentById(R.id.fragment_scan);
        // The name check makes sure the loaded collection is this book's and not one loaded
        // earlier.
        idleUntil(() -> scan.getCollectionSuccessfullyAdded() && scan.getCraftAROnDeviceCollection().getName().equals(id));
    }

    /** The chosen book becomes current, is stored, titles the sheet, which collapses, and its collection loads. */
    @Test
    public void closingTheWebViewWithABookSelectsIt() throws Exception {
        selectBook("book-1");
        // The stored selection is JSON text, so the id is matched as its "id" field.
        assertTrue(SharedPreferencesManager.getInstance().getCurrentSelectedBook(app()).contains("\"id\":\"book-1\""));
        assertEquals(1, new CouplARDBHandler(app()).getCouplePackages(Collections.singletonList("book-1")).size());
        assertEquals("Sample Book One", ((TextView) home.findViewById(R.id.bottomsheet_title_webviewfragment)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet(home).getState());
    }

    /** A book whose collection is no valid bundle gets the failure message. */
    @Test
    public void aBookWithABrokenCollectionIsReported() throws Exception {
        home = openHomeWithWebApp().get();
        // Pointing the collection's file at an image makes the download something other than a
        // valid bundle.
        bridge(home).close_webview(bookJson("book-1").replace("/files/book-1.zip", "/files/cover-book-1.png"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("setCouplePackageFailed"));
    }

    /** A frame that shows a page resolves the SCAN barrier and opens the page's contents. */
    @Test
    public void scanningAPageResolvesTheScanBarrierAndOpensItsContents() throws Exception {
        selectBook("book-1");
        System.setProperty("craftar.frame", new File(SAMPLE_DATA, "frames/page-1-2.png").getPath());
        home.findViewById(R.id.button_scan).performClick();
        // Earlier LIBRARY routes stay in the record, so the wait is on the last route being the
        // page content list.
        idleUntil(() -> sent("SET_CURRENT_BOOK_BARRIERS_RESOLVED_STATUS") && lastSent("LOAD_SPECIFIC_URL").contains("BOOKPAGECONTENTLIST"));
        // The page id in params is the page the frame file shows.
        assertEquals("{route:\"BOOKPAGECONTENTLIST\",params:\"page-1-2\"}", lastSent("LOAD_SPECIFIC_URL"));
        assertTrue(lastSent("SET_CURRENT_BOOK_BARRIERS_RESOLVED_STATUS").contains("\"SCAN\""));
        List<Barrier> barriers = new CouplARDBHandler(app()).getBarriersByBookRefId("book-1");
        // Only the SCAN barrier is resolved by a scan; the LICENSE barrier stays open, as the next
        // line checks.
        assertTrue(barriers.stream().anyMatch(b -> b.getBarrierType().equals("SCAN") && b.getResolved()));
        assertTrue(barriers.stream().anyMatch(b -> b.getBarrierType().equals("LICENSE") && !b.getResolved()));
    }

    /** No hit shows the help dialog; its options show the how-to dialog and open the library. */
    @Test
    public void aScanWithoutHitShowsTheHelpDialogAndItsOptions() throws Exception {
        selectBook("book-1");
        System.setProperty("craftar.frame", new File(SAMPLE_DATA, "frames/unknown.png").getPath());
        home.findViewById(R.id.button_scan).performClick();
        // The latest dialog can be another one first, so the help dialog is recognised by its
        // second option's view.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.help_message_opt_2) != null);
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog is kept in a local because the how-to dialog it opens becomes the latest
        // dialog.
        help.findViewById(R.id.help_message_opt_2).performClick();
        assertEquals(home.getString(R.string.message_box_text), dialogText(ShadowDialog.getLatestDialog(), R.id.message_box_desc));
        help.findViewById(R.id.help_message_opt_3).performClick();
        // Runs the work that option 3 posts before the route is checked.
        idle();
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("LIBRARY"));
        // The sheet's expansion settles later, so its state is polled.
        idleUntil(() -> sheet(home).getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    /** A failed search (no camera frame) shows the help dialog too. */
    @Test
    public void aFailedSearchShowsTheHelpDialog() throws Exception {
        selectBook("book-1");
        // No craftar.frame is set here, so the search has no frame and fails.
        home.findViewById(R.id.button_scan).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.help_message_opt_1) != null);
    }

    /** The buttons, the menu with login, the back button and the bottom sheet's states. */
    @Test
    public void navigationButtonsMenuBackAndSheetStates() throws Exception {
        selectBook("book-1");
        home.findViewById(R.id.button_bookmark).performClick();
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("BOOKMARKS"));
        idleUntil(() -> sheet(home).getState() == BottomSheetBehavior.STATE_EXPANDED);
        home.findViewById(R.id.button_library).performClick();
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("LIBRARY"));
        home.findViewById(R.id.button_menu).performClick();
        idle();
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("MENU"));
        assertTrue(lastSent("SET_MENU_LINKS").contains("\"function\":\"vip_login\",\"params\":\"\\\"Login\\\"\""));
        assertTrue(lastSent("SET_MENU_LINKS").contains("\"function\":\"clear_app_cache\""));
        // The index the next recorded call will get, so the call made by the second menu click can
        // be read directly.
        int calls = RecordingWebView.LOADED.size();
        // A second click on the menu button sends open_previous_page() rather than a route.
        home.findViewById(R.id.button_menu).performClick();
        assertTrue(RecordingWebView.LOADED.get(calls).contains("open_previous_page()"));
        // The web app reports that it can go back, which shows the back option.
        bridge(home).show_back_button();
        idle();
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.menu_option_back).getVisibility());
        // With the back option shown, the back press goes to the web app as open_previous_page().
        home.onBackPressed();
        assertTrue(RecordingWebView.LOADED.get(RecordingWebView.LOADED.size() - 1).contains("open_previous_page()"));
        home.findViewById(R.id.bottomsheet_title_webviewfragment).performClick();
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("{route:\"BOOKOVERVIEW\",params:\"book-1\"}"));
        // Cleared so the overview route read after the drag can only come from the drag.
        RecordingWebView.LOADED.clear();
        drag();
        assertTrue(lastSent("LOAD_SPECIFIC_URL").contains("{route:\"BOOKOVERVIEW\",params:\"book-1\"}"));
        // Collapsing the sheet sends the HOME route, which may arrive after the state change,
        // hence the combined wait.
        sheet(home).setState(BottomSheetBehavior.STATE_COLLAPSED);
        idleUntil(() -> sheet(home).getState() == BottomSheetBehavior.STATE_COLLAPSED && lastSent("LOAD_SPECIFIC_URL").contains("HOME"));
        home.onBackPressed();
        assertEquals(home.getString(R.string.app_exit_message), ShadowToast.getTextOfLatestToast());
    }

    /** The user drags the bottom sheet (the behaviour's state as a touch sets it). */
    private void drag() throws Exception {
        // BottomSheetBehavior's public setState does not accept STATE_DRAGGING, so the non-public
        // setStateInternal is called by reflection; it tells the sheet's callbacks of the new
        // state as a touch would.
        Method setStateInternal = BottomSheetBehavior.class.getDeclaredMethod("setStateInternal", int.class);
        setStateInternal.setAccessible(true);
        setStateInternal.invoke(sheet(home), BottomSheetBehavior.STATE_DRAGGING);
    }

    /** Dragging the sheet before any book is selected opens the library. */
    @Test
    public void draggingTheSheetWithoutASelectedBookOpensTheLibrary() throws Exception {
        home = openHomeWithWebApp().get();
        RecordingWebView.LOADED.clear();
        drag();
        // With no book selected there is no overview to show, so the route is the library with
        // empty params.
        assertEquals("{route:\"LIBRARY\",params:\"\"}", lastSent("LOAD_SPECIFIC_URL"));
    }

    /** A connectivity broadcast reloads the default collection into the web app. */
    @Test
    public void aNetworkChangeReloadsTheBooks() {
        home = openHomeWithWebApp().get();
        // Cleared so that SET_BOOKS can only come from the broadcast.
        RecordingWebView.LOADED.clear();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> sent("SET_BOOKS"));
        // book-1 is in the default collection, not the VIP one.
        assertTrue(lastSent("SET_BOOKS").contains("book-1"));
    }
}
