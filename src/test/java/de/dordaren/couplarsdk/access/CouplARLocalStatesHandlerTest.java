/*
 * Checks how the local states handler merges what the cloud answers with the bookmark, store,
 * my-list and barrier records it keeps in the database, and what it answers once the cloud is
 * stopped. setUp resets the app and starts the cloud with the sample data. It then parses book-1
 * from JSON and loads its first page through loadOrFetchCouple, so every test shares the same book
 * and page. Each state change goes through handle, which waits for the handler's callback, so
 * later reads see the change. tearDown restarts the cloud because several tests stop it.
 */
package de.dordaren.couplarsdk.access;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;

import com.google.gson.Gson;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.db.CouplARDBHandler;
import de.dordaren.couplarsdk.models.Barrier;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.FileBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The local states handler as CouplARSDK joins it, on a real Room database and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouplARLocalStatesHandlerTest {

    /**
     * Taken from the SDK instance built for the freshly reset app, so every call in a test goes
     * through the same handler.
     */
    private ICouplARLocalStatesHandler states;
    /**
     * Second access to the same database, used only to check what the handler wrote.
     */
    private CouplARDBHandler db;
    /**
     * book-1 as parsed from the sample JSON; every state change is made on it, and its first
     * barrier is resolved in the packages test.
     */
    private Book book;
    /**
     * The first page the cloud lists for book-1; tests pick their contents from it by id.
     */
    private BookPage page;

    @Before
    public void setUp() throws Exception {
        resetApp();
        startCloud(SAMPLE_DATA);
        states = CouplARSDK.getInstance(app()).couplARLocalStatesHandler;
        db = new CouplARDBHandler(app());
        book = new Gson().fromJson(bookJson("book-1"), Book.class);
        Recorder pages = new Recorder();
        // The page list arrives through the callback; last() blocks until it does, so page is set
        // before any test body runs.
        states.loadOrFetchCouple("book-1", "couplePackageKey", false, pages);
        page = pages.<List<BookPage>>last().get(0);
    }

    @After
    public void tearDown() throws Exception {
        // Some tests call stopCloud, so starting it again leaves the cloud running with the sample
        // data for whatever runs next.
        startCloud(SAMPLE_DATA);
    }

    /**
     * orElseThrow fails the test with NoSuchElementException when the id is absent, for example
     * when an offline fetch returns fewer contents.
     */
    private BookPageContent content(List<BookPageContent> contents, String id) {
        return contents.stream().filter(content -> content.getId().equals(id)).findFirst().orElseThrow();
    }

    /**
     * Modes used here are bookmark, unbookmark, store and clear, and content may be null as in the
     * packages test; done.last() blocks until the handler answers, so the change is finished
     * before the next step reads it.
     */
    private void handle(BookPageContent content, String mode) {
        Recorder done = new Recorder();
        states.handleBookmarkOrDownloadContent(app(), book, page, content, mode, done);
        done.last();
    }

    /**
     * The same call answers from the cloud while it runs and from the database after stopCloud,
     * which is what the offline tests rely on.
     */
    private List<BookPageContent> fetchContents() {
        Recorder contents = new Recorder();
        states.loadOrFetchContent(page.getId(), "coupleKey", false, contents);
        return contents.last();
    }

    /**
     * After the audio is bookmarked and the document is stored, a fresh fetch carries these flags,
     * while content-1-1-local, which has no record, keeps the defaults.
     */
    @Test
    public void fetchedContentsTakeTheirLocalState() {
        handle(content(page.getContents(), "content-1-1-audio"), "bookmark");
        handle(content(page.getContents(), "content-1-1-document"), "store");
        List<BookPageContent> contents = fetchContents();
        BookPageContent bookmarked = content(contents, "content-1-1-audio");
        assertTrue(bookmarked.getBookmarked());
        assertFalse(bookmarked.getStored());
        assertNotNull(bookmarked.getAddedDate());
        // A bookmark alone is not a download: stored stays false and the status is NOTDOWNLOADED.
        assertEquals(CouplArConstants.DownloadStatuses.NOTDOWNLOADED, bookmarked.getDownloadStatus());
        BookPageContent stored = content(contents, "content-1-1-document");
        assertTrue(stored.getStored());
        assertEquals(CouplArConstants.DownloadStatuses.DOWNLOADED, stored.getDownloadStatus());
        // Never handled, so nothing local applies to it: not bookmarked, no added date, not
        // downloaded.
        BookPageContent unknown = content(contents, "content-1-1-local");
        assertFalse(unknown.getBookmarked());
        assertNull(unknown.getAddedDate());
        assertEquals(CouplArConstants.DownloadStatuses.NOTDOWNLOADED, unknown.getDownloadStatus());
    }

    /**
     * Unbookmarking keeps a stored record stored; clearing keeps a bookmarked record but drops its
     * stored flag, its content folder and its file bundles.
     */
    @Test
    public void unbookmarkingAStoredContentAndClearingABookmarkedOneKeepTheirRecords() {
        BookPageContent document = content(page.getContents(), "content-1-1-document");
        handle(document, "store");
        handle(document, "unbookmark");
        assertTrue(db.getBookPageContentById(List.of(document.getId())).get(0).getStored());
        handle(document, "bookmark");
        // Resolved before clear, so the test can check afterwards that clear deleted this folder.
        File folder = CouplARSDK.getInstance().couplARFileHandler.getContentDir(app(), document.getId(), false);
        handle(document, "clear");
        BookPageContent record = db.getBookPageContentById(List.of(document.getId())).get(0);
        assertTrue(record.getBookmarked());
        assertFalse(record.getStored());
        assertFalse(folder.exists());
        assertTrue(db.getFileBundlesByParentId(document.getId()).isEmpty());
    }

    @Test
    public void packagesKeepTheirLocalStateOnlineAndComeFromTheDatabaseOffline() {
        // With a null content the bookmark is made on book itself; the offline read below finds
        // book-1 in the database.
        handle(null, "bookmark");
        // Only book-1 is added to the list, so the second book in the answer must stay out of it.
        states.handleMyList("book-1", "add_list", new Recorder());
        Barrier license = book.getBarriers().get(0);
        // The flag is set on the local object and then saved with UPDATE; the online answer below
        // must still show it as resolved.
        license.setResolved(true);
        states.handleBarrier(app(), "book-1", license, "UPDATE", new Recorder());
        Recorder online = new Recorder();
        states.loadOrFetchCouplePackage(CouplArConstants.COLLECTION_KEY, "collectionKey", false, online);
        List<Book> books = online.last();
        assertTrue(books.get(0).getBarriers().stream().anyMatch(b -> b.getId().equals(license.getId()) && b.getResolved()));
        assertTrue(books.get(0).getInMyList());
        assertFalse(books.get(1).getInMyList());
        // From here the same request can only be answered from the database.
        stopCloud();
        Recorder offline = new Recorder();
        states.loadOrFetchCouplePackage(CouplArConstants.COLLECTION_KEY, "collectionKey", false, offline);
        Book stored = offline.<List<Book>>last().get(0);
        // The offline record has no icon URL but does keep the my-list flag, both barriers and the
        // zip bundle.
        assertNull(stored.getIconUrl());
        assertTrue(stored.getInMyList());
        assertEquals(2, stored.getBarriers().size());
        assertEquals("zip-book-1", stored.getZipBundle().get(0).getId());
    }

    /**
     * Offline, only stored contents come back, with their file bundles; a file of a merely
     * bookmarked content cannot be loaded.
     */
    @Test
    public void offlineOnlyStoredContentsAndFilesAreThere() {
        BookPageContent document = content(page.getContents(), "content-1-1-document");
        handle(document, "store");
        handle(content(page.getContents(), "content-1-1-audio"), "bookmark");
        stopCloud();
        List<BookPageContent> contents = fetchContents();
        // The audio is missing because it was only bookmarked, never stored.
        assertEquals(List.of(document.getId()), contents.stream().map(BookPageContent::getId).toList());
        assertEquals("file-content-1-1-document", contents.get(0).getFileBundle().get(0).getId());
        Recorder missing = new Recorder();
        BookPageContent audio = content(page.getContents(), "content-1-1-audio");
        // Nothing was stored for the audio and the cloud is down, so the callback receives an
        // IOException instead of a File.
        states.loadOrFetchFile(audio.getFileBundle().get(0), CouplARSDK.getInstance().couplARFileHandler.getContentDir(app(), audio.getId(), true), missing);
        assertTrue(missing.last() instanceof IOException);
    }

    /**
     * Without an icon bundle, store and bookmark still write a record, but clear and unbookmark
     * then delete it entirely.
     */
    @Test
    public void contentsWithoutAnIconBundleAreStoredClearedAndUnbookmarked() {
        BookPageContent document = content(page.getContents(), "content-1-1-document");
        document.setIconBundle(null);
        handle(document, "store");
        assertTrue(db.getBookPageContentById(List.of(document.getId())).get(0).getStored());
        handle(document, "clear");
        // The document was stored but never bookmarked, so after clear no record of it is left.
        assertTrue(db.getBookPageContentById(List.of(document.getId())).isEmpty());
        BookPageContent audio = content(page.getContents(), "content-1-1-audio");
        audio.setIconBundle(null);
        handle(audio, "bookmark");
        handle(audio, "unbookmark");
        assertTrue(db.getBookPageContentById(List.of(audio.getId())).isEmpty());
    }

    /**
     * A null stored flag before the bookmark shows as NOTDOWNLOADED online, and offline the
     * content does not count as stored, so the list comes back empty.
     */
    @Test
    public void aContentRecordedWithoutAStoredFlagCountsAsNotStoredOnlineAndOffline() {
        BookPageContent audio = content(page.getContents(), "content-1-1-audio");
        audio.setStored(null);
        handle(audio, "bookmark");
        assertEquals(CouplArConstants.DownloadStatuses.NOTDOWNLOADED, content(fetchContents(), audio.getId()).getDownloadStatus());
        stopCloud();
        assertTrue(fetchContents().isEmpty());
    }

    /**
     * The file is stored while its bundle has no version; once the bundle carries version 2,
     * loadOrFetchFile still answers with a File while the cloud runs.
     */
    @Test
    public void aStoredFileWithoutAVersionIsFetchedAgainForAVersionedBundle() {
        BookPageContent document = content(page.getContents(), "content-1-1-document");
        FileBundle bundle = document.getFileBundle().get(0);
        bundle.setFileVersion(null);
        handle(document, "store");
        bundle.setFileVersion("2");
        Recorder file = new Recorder();
        states.loadOrFetchFile(bundle, CouplARSDK.getInstance().couplARFileHandler.getContentDir(app(), document.getId(), false), file);
        assertTrue(file.last() instanceof File);
    }
}
