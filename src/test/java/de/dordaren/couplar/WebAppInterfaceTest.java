/*
 * Exercises WebAppInterface under Robolectric by calling its methods with the JSON the web page
 * would pass, against the local cloud started on SAMPLE_DATA. Results are read three ways: the
 * javascript calls sent back, which RecordingWebView records and sent and lastSent look up by
 * message name; toasts and dialogs through Robolectric shadows; and rows through a
 * CouplARDBHandler on the app context. Each test starts with a reset app and an open home screen
 * with its bridge. Tests that go offline stop the cloud, and tearDown starts it again. Most checks
 * wait with idleUntil because the bridge answers asynchronously.
 */
package de.dordaren.couplar;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dordaren.couplar.host.RecordingWebView;
import de.dordaren.couplar.views.HomeScreenFragment;
import de.dordaren.couplar.views.HomeScreenView;
import de.dordaren.couplar.views.SplashScreenView;
import de.dordaren.couplar.views.contentplayer.ContentPlayerNativeDocument;
import de.dordaren.couplar.views.contentplayer.ContentPlayerNativeWeb;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.db.CouplARDBHandler;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** The web app's calls into the app, as index.html makes them, and what reaches the web view. */
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    /**
     * Kept so a test can drive the home screen's lifecycle, as aContentPlaysOnceAfterClearCache
     * does when it destroys it.
     */
    private ActivityController<HomeScreenView> homeController;
    private HomeScreenView home;
    /**
     * The bridge the web page calls; a test may rebind it to a restarted home screen.
     */
    private WebAppInterface android;
    private CouplARDBHandler db;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so rows, files and preferences from an earlier test don't leak in.
        resetApp();
        startCloud(SAMPLE_DATA);
        homeController = openHomeWithWebApp();
        home = homeController.get();
        android = bridge(home);
        // Reads the same database the app writes, so tests can check what the bridge stored.
        db = new CouplARDBHandler(app());
    }

    @After
    public void tearDown() throws Exception {
        // Tests that called stopCloud leave the cloud down; this brings it back with the sample
        // data.
        startCloud(SAMPLE_DATA);
    }

    private List<BookPage> pages(String bookId) throws Exception {
        android.get_book_pages(bookJson(bookId));
        // Any SET_BOOK_PAGES call already in RecordingWebView.LOADED satisfies this wait at once,
        // which is why callers clear it before asking again.
        idleUntil(() -> sent("SET_BOOK_PAGES"));
        // List.of gives an unmodifiable list of pages, but each page's content list stays mutable,
        // which bookWithPages relies on.
        return List.of(new Gson().fromJson(lastSent("SET_BOOK_PAGES"), BookPage[].class));
    }

    /** The book as the web app hands it back, with the pages and contents it has received. */
    private String bookWithPages(String bookId) throws Exception {
        return bookWithPages(bookId, false);
    }

    /** For a download it hands over only the contents with files to download. */
    private String bookWithPages(String bookId, boolean onlyDownloadable) throws Exception {
        // Gson builds the Book through its no-arg constructor, so fields missing from the JSON
        // keep their defaults, such as the empty lists.
        Book book = new Gson().fromJson(bookJson(bookId), Book.class);
        book.setPages(pages(bookId));
        // Drops contents whose downloadable flag is false; a page with a web content and a .native
        // document keeps only the document.
        if (onlyDownloadable) book.getPages().forEach(page -> page.getContents().removeIf(content -> !content.getDownloadable()));
        // The pages request above recorded calls; clearing them lets later waits and sent checks
        // see only calls made after this helper returns.
        RecordingWebView.LOADED.clear();
        return new Gson().toJson(book);
    }

    /**
     * The OPEN_DIALOG payload is parsed as JSON; tests read its title, message and buttons, each
     * button naming a bridge function and the params to pass it.
     */
    private JsonObject lastDialog() {
        return JsonParser.parseString(lastSent("OPEN_DIALOG")).getAsJsonObject();
    }

    /**
     * Index 0 is the first button, the accepting one in the dialogs tested here.
     */
    private static JsonObject button(JsonObject dialog, int index) {
        return dialog.getAsJsonArray("buttons").get(index).getAsJsonObject();
    }

    /** The book's pages reach the web app and the sheet expands; offline the stored pages. */
    @Test
    public void bookPagesOnlineAndOffline() throws Exception {
        List<BookPage> online = pages("book-1");
        // Pages come in the order page-1-1, page-1-2.
        assertEquals(List.of("page-1-1", "page-1-2"), online.stream().map(BookPage::getId).toList());
        assertFalse(online.get(0).getContents().isEmpty());
        // Receiving the pages also expands the bottom sheet.
        idleUntil(() -> sheet(home).getState() == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        // Bookmarking the book with its pages stores them, and the offline request below reads
        // them; the next line waits for both page rows under book-1.
        android.content_bookmark(bookWithPages("book-1"));
        idleUntil(() -> db.getCouplesByParentIds(List.of("book-1")).size() == 2);
        // Offline, with the old SET_BOOK_PAGES cleared, the two pages must come from the database.
        stopCloud();
        RecordingWebView.LOADED.clear();
        assertEquals(2, pages("book-1").size());
    }

    /** Contents with their local state; only native and local types are downloadable; offline only the stored ones. */
    @Test
    public void pageContentsOnlineAndOffline() throws Exception {
        android.get_book_page_content("{\"id\":\"page-1-1\"}");
        idleUntil(() -> sent("SET_BOOK_PAGE_CONTENT"));
        String sentText = lastSent("SET_BOOK_PAGE_CONTENT");
        // The payload is a javascript object literal, not JSON, so it is checked as text.
        assertTrue(sentText.startsWith("{ pageId:'page-1-1',content:"));
        // Cuts out the array: from just after "content:" (8 characters) up to, but not including,
        // the closing brace. For "{ pageId:'p',content:[…]}" that leaves "[…]".
        JsonArray contents = JsonParser.parseString(sentText.substring(sentText.indexOf("content:") + 8, sentText.length() - 1)).getAsJsonArray();
        contents.forEach(element -> {
            JsonObject content = element.getAsJsonObject();
            String type = content.get("contentType").getAsString();
            // Checked both ways: true for every ".native" type, false for every other type except
            // web.local, which may be either.
            if (type.endsWith(".native")) assertTrue(type, content.get("downloadable").getAsBoolean());
            if (!type.endsWith(".native") && !type.equals("web.local")) assertFalse(type, content.get("downloadable").getAsBoolean());
            // Nothing is downloaded yet, so every status is 0.
            assertEquals(0, content.get("downloadStatus").getAsInt());
        });
        stopCloud();
        RecordingWebView.LOADED.clear();
        android.get_book_page_content("{\"id\":\"page-1-1\"}");
        idleUntil(() -> sent("SET_BOOK_PAGE_CONTENT"));
        // Nothing of this page was stored, so offline the array is empty.
        assertEquals("{ pageId:'page-1-1',content:[]}", lastSent("SET_BOOK_PAGE_CONTENT"));
    }

    /** My list with its toasts, and the next package load marks inMyList. */
    @Test
    public void myList() throws Exception {
        android.add_book_to_list(bookJson("book-2"));
        // Checked right after the call with no idling, so the toast is shown synchronously.
        assertEquals(app().getString(R.string.added_to_list_message), ShadowToast.getTextOfLatestToast());
        // A connectivity broadcast makes the app load the packages again, which sends SET_BOOKS
        // with inMyList set.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Cleared before idling, so only the SET_BOOKS of this reload is awaited.
        RecordingWebView.LOADED.clear();
        idleUntil(() -> sent("SET_BOOKS"));
        Book[] books = new Gson().fromJson(lastSent("SET_BOOKS"), Book[].class);
        // Index 0 is book-1, not in the list; index 1 is book-2.
        assertFalse(books[0].getInMyList());
        assertTrue(books[1].getInMyList());
        android.remove_book_from_list(bookJson("book-2"));
        assertEquals(app().getString(R.string.removed_from_list_message), ShadowToast.getTextOfLatestToast());
        // Removing deletes the my_books row rather than flagging it.
        assertTrue(db.getMyBooks(List.of("book-2")).isEmpty());
    }

    /** Bookmark and unbookmark with their toasts; book_all_contents online and offline. */
    @Test
    public void bookmarks() throws Exception {
        String book = bookWithPages("book-2");
        android.content_bookmark(book);
        idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.bookmark_all_content_message)));
        // Bookmarking creates the content row with bookmarked true.
        assertTrue(db.getBookPageContentById(List.of("content-2-1-web")).get(0).getBookmarked());
        android.content_unbookmark(book);
        idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.unbookmark_message)));
        // Unbookmarking deletes the row instead of clearing the flag.
        assertTrue(db.getBookPageContentById(List.of("content-2-1-web")).isEmpty());
        // The reset lets the count below be exactly the one toast of book_all_contents.
        ShadowToast.reset();
        android.book_all_contents(bookJson("book-1"));
        // The single toast and the hidden spinner together mark the end of book_all_contents.
        idleUntil(() -> ShadowToast.shownToastCount() == 1 && sent("HIDE_SPINNER"));
        assertEquals(18 - 4, db.getBookPageContentByParentIds(List.of("page-1-1", "page-1-2")).stream().filter(BookPageContent::getBookmarked).count());
        // A null active network makes the app see no connection, so the second call ends in the
        // no-internet toast, checked without idling.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        android.book_all_contents(bookJson("book-1"));
        assertEquals(app().getString(R.string.a2m_alertdialog_no_internet_text), ShadowToast.getTextOfLatestToast());
    }

    /** Contents the web app holds as bookmarked, with no added date, are cleared and unbookmarked. */
    @Test
    public void bookmarkedContentsWithoutAddedDateAreClearedAndUnbookmarked() throws Exception {
        String book = bookWithPages("book-2");
        android.content_bookmark(book);
        // Flips every "bookmarked":false in the JSON, as if the web app already showed the
        // contents as bookmarked.
        String bookmarked = book.replace("\"bookmarked\":false", "\"bookmarked\":true");
        android.clear_content(bookmarked);
        // The row survives clearing, with its added date null.
        assertNull(db.getBookPageContentById(List.of("content-2-1-document")).get(0).getAddedDate());
        android.content_unbookmark(bookmarked);
        idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.unbookmark_message)));
        // Unbookmarking that row then deletes it.
        assertTrue(db.getBookPageContentById(List.of("content-2-1-document")).isEmpty());
    }

    /** The size popup, the download with its statuses, records and files, then clearing them. */
    @Test
    public void downloadAndClear() throws Exception {
        // Only the downloadable contents are passed; the first answer is a dialog giving the size.
        android.download_content(bookWithPages("book-2", true));
        idle();
        JsonObject dialog = lastDialog();
        assertTrue(dialog.get("message").getAsString().contains("KB"));
        assertEquals("start_downloading", button(dialog, 0).get("function").getAsString());
        // The button's params go back unchanged, as the web app would pass them on a tap.
        android.start_downloading(button(dialog, 0).get("params").getAsString());
        // The completion dialog marks the end of the download.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Status 1 must have been sent at some point, and the last status sent is 2.
        assertTrue(RecordingWebView.LOADED.stream().anyMatch(url -> url.contains("downloadStatus:1")));
        assertTrue(lastSent("SET_CONTENT_DOWNLOAD_STATUS").contains("downloadStatus:2"));
        assertEquals(app().getString(R.string.download_complete_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        BookPageContent stored = db.getBookPageContentById(List.of("content-2-1-document")).get(0);
        assertTrue(stored.getStored());
        // The file lands in the content's own folder under the name checked below.
        File folder = CouplARSDK.getInstance().couplARFileHandler.getContentDir(app(), "content-2-1-document", false);
        File file = new File(folder, "file-content-2-1-document.pdf");
        assertTrue(file.isFile());
        // With the cloud stopped, playing must use the stored file: the document player gets its
        // local path as file_uri.
        stopCloud();
        android.play_content(contentJson("content-2-1-document"));
        Intent player = awaitStartedActivity(0);
        assertEquals(ContentPlayerNativeDocument.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getPath(), player.getStringExtra("file_uri"));
        // The cloud is back before clearing, which removes the row, the folder and the book's
        // package, and names the book in a toast.
        startCloud(SAMPLE_DATA);
        android.clear_content(bookWithPages("book-2"));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Sample Book Two"));
        assertTrue(db.getBookPageContentById(List.of("content-2-1-document")).isEmpty());
        assertFalse(folder.exists());
        assertTrue(db.getCouplePackages(List.of("book-2")).isEmpty());
    }

    /** A content whose file fails to download is no longer in progress, and no completion is claimed. */
    @Test
    public void aContentWhoseFileFailsIsSetBackToNotDownloaded() throws Exception {
        // Pointing the file's URL at a missing path makes its download fail; start_downloading is
        // called directly, skipping the size dialog.
        android.start_downloading(bookWithPages("book-2", true).replace("/files/document.pdf", "/files/missing.pdf"));
        // Waits for status 0 specifically, since other statuses may be sent before it.
        idleUntil(() -> sent("SET_CONTENT_DOWNLOAD_STATUS") && lastSent("SET_CONTENT_DOWNLOAD_STATUS").contains("downloadStatus:0"));
        assertTrue(lastSent("SET_CONTENT_DOWNLOAD_STATUS").contains("contentId:'content-2-1-document'"));
        // No completion dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A menu page's text reaches the web app; the contact page without text opens the mail app. */
    @Test
    public void menuPages() {
        android.get_page_data("{\"page\":\"aboutUs\"}");
        idleUntil(() -> sent("SET_MENU_PAGE_DATA_DYNAMIC"));
        // The payload must look like {pageData:{"text":"…"},keyName:"aboutUs"} with non-empty
        // text.
        assertTrue(lastSent("SET_MENU_PAGE_DATA_DYNAMIC").matches("\\{pageData:\\{\"text\":\".+\"},keyName:\"aboutUs\"}"));
        android.get_page_data("{\"page\":\"contact\"}");
        // The contact page opens a mail app instead of sending text.
        Intent mail = awaitStartedActivity(0);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The mailto URI is percent-encoded: %40 for the at sign and %20 for the spaces in the
        // subject.
        assertEquals("mailto:info%40example.org?subject=Question%20about%20the%20books", mail.getDataString());
    }

    /** The confirmation, then files, database and preferences are deleted and the app restarts. */
    @Test
    public void clearCache() throws Exception {
        // Closing the web view with book-1 stores the book's package; the wait also needs the scan
        // fragment to report the collection added, so there is something to clear.
        android.close_webview(bookJson("book-1"));
        HomeScreenFragment scan = (HomeScreenFragment) home.getFragmentManager().findFragmentById(R.id.fragment_scan);
        idleUntil(() -> !db.getCouplePackages(List.of("book-1")).isEmpty() && scan.getCollectionSuccessfullyAdded());
        android.clear_app_cache();
        idle();
        JsonObject dialog = lastDialog();
        assertEquals("process_clear_cache", button(dialog, 0).get("function").getAsString());
        // Calls the confirming button's function with its params, as a tap would.
        android.process_clear_cache(button(dialog, 0).get("params").getAsString());
        idle();
        // Afterwards the package row and the selected book are gone, the home screen finishes and
        // the splash screen starts.
        assertTrue(db.getCouplePackages(List.of("book-1")).isEmpty());
        assertNull(SharedPreferencesManager.getInstance().getCurrentSelectedBook(app()));
        assertTrue(home.isFinishing());
        assertEquals(SplashScreenView.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** After the restart a content plays once, and the old web view gets no calls, as the home screen it replaced is gone. */
    @Test
    public void aContentPlaysOnceAfterClearCache() throws Exception {
        // A null params string is enough to start the clearing.
        android.process_clear_cache(null);
        idle();
        assertEquals(SplashScreenView.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Kept to show below that the restarted app no longer calls the old web view.
        android.webkit.WebView oldWebView = webView(home);
        // Destroys the old home screen, as the restart replaces it.
        homeController.pause().stop().destroy();
        // Both later checks compare against this last loaded URL.
        String lastCall = shadowOf(oldWebView).getLastLoadedUrl();
        HomeScreenView restarted = openHomeWithWebApp().get();
        // From here the bridge belongs to the new home screen.
        android = bridge(restarted);
        android.play_content(contentJson("content-1-2-web"));
        assertEquals(ContentPlayerNativeWeb.class.getName(), awaitStartedActivity(0).getComponent().getClassName());
        idle();
        // After idling no second start follows, so the content played once.
        assertNull(nextStartedActivity());
        android.get_book_pages(bookJson("book-1"));
        idleUntil(() -> sent("SET_BOOK_PAGES"));
        // Neither a pages request nor the bookmark button reaches the old web view.
        assertEquals(lastCall, shadowOf(oldWebView).getLastLoadedUrl());
        restarted.findViewById(R.id.button_bookmark).performClick();
        assertEquals(lastCall, shadowOf(oldWebView).getLastLoadedUrl());
    }

    /** The licence popup, agreeing to it, and cancelling a barrier, which shows the next. */
    @Test
    public void barriers() throws Exception {
        // The book must be stored with its barriers before they can be checked.
        android.close_webview(bookJson("book-1"));
        idle();
        android.check_barriers(bookJson("book-1"));
        idle();
        JsonObject license = lastDialog();
        // The licence dialog's first button agrees and the second cancels.
        assertEquals("license_agree", button(license, 0).get("function").getAsString());
        assertEquals("cancel_barrier_popup", button(license, 1).get("function").getAsString());
        android.license_agree(button(license, 0).get("params").getAsString());
        idle();
        // The web app is told which barrier of which book was resolved, and the row is marked
        // resolved.
        assertEquals("{bookId:\"book-1\",resolvedBarrier:\"LICENSE\"}", lastSent("SET_CURRENT_BOOK_BARRIERS_RESOLVED_STATUS"));
        assertTrue(db.getBarriersByBookRefId("book-1").stream().anyMatch(b -> b.getBarrierType().equals("LICENSE") && b.getResolved()));
        // Cancelling the licence dialog moves on to the next barrier, the scan one.
        android.cancel_barrier_popup(button(license, 1).get("params").getAsString());
        idle();
        JsonObject scan = lastDialog();
        assertEquals(app().getString(R.string.scan_barrier_title), scan.get("title").getAsString());
        // The scan dialog's cancel button carries its own barrierType in its params.
        assertTrue(button(scan, 1).get("params").getAsString().contains("\"barrierType\":\"SCAN\""));
        RecordingWebView.LOADED.clear();
        // After switching to the MENU screen, cancelling the scan barrier opens no further dialog.
        android.OnLoadSpecificScreen("MENU", "");
        android.cancel_barrier_popup(button(scan, 1).get("params").getAsString());
        idle();
        assertFalse(sent("OPEN_DIALOG"));
    }
}
