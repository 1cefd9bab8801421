/*
 * Checks CouplARRequestHandler against an OkHttp MockWebServer. setUp starts the server and points
 * the SDK at it through the couplar.baseUrl system property. Each test queues answers or installs
 * a dispatcher, then checks the Recorder's answers and the request paths the server received. The
 * tests also cover the database fallback of loadOrFetchCouple and the error handling of the app
 * pages handler. tearDown shuts the server down and restarts the sample cloud for later tests.
 */
package de.dordaren.couplarsdk.access.cloud;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplar.access.AppPagesRequestHandler;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.Recorder;
import de.dordaren.couplarsdk.access.db.CouplARDBHandler;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.FileBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The request handler against a local server. */
@RunWith(RobolectricTestRunner.class)
public class CouplARRequestHandlerTest {

    private MockWebServer server;
    /**
     * JUnit builds a new test instance per test, so every test gets a new handler.
     */
    private final CouplARRequestHandler handler = new CouplARRequestHandler();

    @Before
    public void setUp() throws Exception {
        resetApp();
        server = new MockWebServer();
        server.start();
        // Set after start, so the URL carries the port this server received.
        System.setProperty("couplar.baseUrl", server.url("/cloud").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        startCloud(SAMPLE_DATA);
    }

    @Test
    public void modelsAreParsedFromTheJsonAnswerToTheirRequest() throws Exception {
        // One queued answer serves exactly one request; this one is a JSON array with one book and
        // a SCAN barrier.
        server.enqueue(new MockResponse().setBody("[{\"id\":\"b1\",\"parentId\":\"k1\",\"barriers\":[{\"id\":\"x\",\"barrierType\":\"SCAN\"}]}]"));
        Recorder packages = new Recorder();
        handler.fetchCouplePackages(List.of("k1", "k2"), "collectionKey", true, packages);
        Book book = packages.<List<Book>>last().get(0);
        assertEquals("SCAN", book.getBarriers().get(0).getBarrierType());
        // The parent ids are joined with a comma, URL-encoded as %2C, and the boolean becomes the
        // publish parameter.
        assertEquals("/cloud/getCouplePackages?parentIds=k1%2Ck2&filterOption=collectionKey&publish=true", server.takeRequest().getPath());
        server.enqueue(new MockResponse().setBody("[{\"id\":\"p1\",\"contents\":[{\"id\":\"c1\",\"meta\":{\"url\":\"u\"}}]}]"));
        Recorder pages = new Recorder();
        handler.fetchCouples(List.of("b1"), "couplePackageKey", false, pages);
        assertEquals("u", pages.<List<BookPage>>last().get(0).getContents().get(0).getMeta().getUrl());
        assertEquals("/cloud/getCouples?parentIds=b1&filterOption=couplePackageKey&publish=false", server.takeRequest().getPath());
    }

    @Test
    public void anErrorStatusFailsAndThePagesComeFromTheDatabase() {
        // A 500 makes fetchContents answer through onFailure with an IOException instead of
        // models.
        server.enqueue(new MockResponse().setResponseCode(500));
        Recorder contents = new Recorder();
        handler.fetchContents(List.of("p1"), "coupleKey", false, contents);
        assertTrue(contents.last() instanceof IOException);
        BookPage page = new BookPage();
        page.setId("p1");
        page.setParentId("b1");
        // Page p1 is saved under b1, so when the server answers 404 the page must come from the
        // database.
        new CouplARDBHandler(app()).saveOrUpdateBookPages(List.of(page));
        server.enqueue(new MockResponse().setResponseCode(404));
        Recorder pages = new Recorder();
        CouplARSDK.getInstance(app()).couplARLocalStatesHandler.loadOrFetchCouple("b1", "couplePackageKey", false, pages);
        assertEquals("p1", pages.<List<BookPage>>last().get(0).getId());
    }

    @Test
    public void theOnlineCheckAsksTheCloud() throws Exception {
        // An empty MockResponse has status 200, which the Recorder keeps as the response code.
        server.enqueue(new MockResponse());
        Recorder up = new Recorder();
        handler.checkActiveInternetConnection(app(), up);
        assertEquals(200, (int) up.last());
        assertEquals("/cloud/isOnline", server.takeRequest().getPath());
        // With the server gone the connection fails, and the check answers with an IOException.
        server.shutdown();
        Recorder down = new Recorder();
        handler.checkActiveInternetConnection(app(), down);
        assertTrue(down.last() instanceof IOException);
    }

    @Test
    public void eachFileIsNamedAfterItsBundleAndAnswered() throws Exception {
        // Echoes each request path as the body, so a saved file's content shows which URL it was
        // fetched from.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath());
            }
        });
        File folder = new File(app().getCacheDir(), "files");
        Recorder files = new Recorder();
        // The saved name is the bundle id plus the extension of filePath, with the folder part
        // dropped: a/one.mp3 becomes f1.mp3.
        handler.fetchFiles(List.of(bundle("f1", "a/one.mp3"), bundle("f2", "two.pdf")), folder, files);
        // Both files answer separately; last() would return after the first one.
        idleUntil(() -> files.answers.size() == 2);
        assertEquals("/files/a/one.mp3", Files.readString(new File(folder, "f1.mp3").toPath()));
        assertEquals("/files/two.pdf", Files.readString(new File(folder, "f2.pdf").toPath()));
    }

    /** A menu page answered with an error status fails, though its body reads as a page. */
    @Test
    public void anAppPageWithAnErrorStatusFails() throws Exception {
        // The URL is a mutable static, saved here and restored in finally so that later tests see
        // the original value.
        String pagesUrl = CouplArConstants.CLOUD_URL_APP_PAGES;
        CouplArConstants.CLOUD_URL_APP_PAGES = server.url("/cloud").toString() + "/getMobilePageData?pages={1}";
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"content\":{\"text\":\"Internal error\"}}"));
        CouplARSDK.getInstance(app());
        Recorder page = new Recorder();
        try {
            new AppPagesRequestHandler().fetchAppPages(List.of("aboutUs"), page);
            // Two answers are expected: the response status first, then the failure.
            idleUntil(() -> page.answers.size() == 2);
        } finally {
            CouplArConstants.CLOUD_URL_APP_PAGES = pagesUrl;
        }
        assertEquals(500, page.answers.get(0));
        assertTrue(page.answers.get(1) instanceof IOException);
    }

    /**
     * The URL points to this test's server under /files/, where the dispatcher echoes the path
     * back.
     */
    private FileBundle bundle(String id, String filePath) {
        FileBundle bundle = new FileBundle();
        bundle.setId(id);
        bundle.setFilePath(filePath);
        bundle.setUrl(server.url("/files/" + filePath).toString());
        return bundle;
    }
}
