/*
 * Full-screen PDF viewer for a local file named by the file_uri extra, with this activity
 * registered as every PDFView callback. onCreate reads the serialized BookPageContent and the
 * path, then displayFromUri builds the PDFView configurator with page-change, load, page-error and
 * error listeners. Page changes update the title and remembered page, a finished load logs the
 * bookmark tree, and a failed load relabels the content as external web content, re-emits it
 * through GlobalEventEmitter and closes the activity.
 */
package de.dordaren.couplar.views.contentplayer;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import de.dordaren.couplar.R;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplarsdk.models.BookPageContent;

import java.util.List;

public final class ContentPlayerNativeDocument
        extends AppCompatActivity
        implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnErrorListener {

    private static final String LOG_TAG = "DocumentContentActivity";

    /**
     * Zero-based page index; onPageChanged updates it and displayFromUri passes it as the start
     * page, so it has to be set before load runs.
     */
    private Integer mPageNumber = 0;

    private BookPageContent content;
    private PDFView mPdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_document);
        mPdfView = findViewById(R.id.pdfView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must be present, since onPageChanged and onError both dereference it.
        content = (BookPageContent) getIntent().getSerializableExtra("bookPageContent");

        String newPath = (String) getIntent().getExtras().get("file_uri");
        displayFromUri(Uri.parse("file://" + newPath));
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        mPageNumber = page;
        // PDFView reports zero-based pages, so the title adds one: page 0 of 12 shows as "Title 1
        // / 12".
        setTitle(String.format("%s %s / %s", content.getTitle(), page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        List<PdfDocument.Bookmark> tableOfContents = mPdfView.getTableOfContents();
        // Top-level entries get one dash; each nesting level adds another through the recursion.
        printBookmarksTree(tableOfContents, "-");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageError(int page, Throwable t){
        Log.e(LOG_TAG, "Folgende Seite kann nicht geladen werden: " + page);
    }

    private void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            // A second-level bookmark logs as, for example, "-- Chapter, p 4", with its zero-based
            // page index.
            Log.e(LOG_TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    private void displayFromUri(Uri uri){
        mPdfView.fromUri(uri)
                .onError(this)
                .defaultPage(this.mPageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }

    public void onBackButtonClick(View view) {
        finish();
    }

    public void onBookmarkButtonClick(View view) {
        // TODO: Bookmark-Functionality not implemented
    }

    @Override
    public void onError(Throwable t) {

        // Handle to display PDF in browser
        content.setContentType("web");
        // Changing type and mode before emitting lets listeners of invoke_ContentExecuted handle
        // the same content as an external web item; finish then removes the viewer that failed to
        // load.
        content.getMeta().setMode("external");
        GlobalEventEmitter.getInstance().invoke_ContentExecuted(content);
        finish();

    }
}
