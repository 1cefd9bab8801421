/*
 * Connects a WebView-hosted web app and native code in both directions. Native screen events from
 * GlobalEventEmitter arrive through the ICustomEventWebViewScreens callbacks. These turn into
 * javascript: URLs that call functions on Window['WEB_FUNCTIONS']. The web app in turn calls the
 * @JavascriptInterface methods, which parse Gson JSON into SDK models and hand the work to the
 * SDK's local states handler, an app-pages request, or popup helpers. Their callbacks post UI work
 * to the main looper and re-emit events. Operations that touch every content of a book count
 * successes against a total computed beforehand, to decide when to show one completion message.
 * The route last requested by OnLoadSpecificScreen is kept and later read by cancel_barrier_popup.
 */
package de.dordaren.couplar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.dordaren.couplar.access.AppPageModel;
import de.dordaren.couplar.access.AppPagesRequestHandler;
import de.dordaren.couplar.access.ICallbackAppPageHandler;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplar.events.ICustomEventWebViewScreens;
import de.dordaren.couplar.views.webviewsmodels.WebView_PageRequestModel;
import de.dordaren.couplar.views.webviewsmodels.Webview_popup_messageHelper;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.ICouplARLocalStatesHandler;
import de.dordaren.couplarsdk.access.cloud.ICallbackIsOnline;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.models.Barrier;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

public class WebAppInterface implements ICustomEventWebViewScreens {
    /**
     * Used for Toasts, popups and starting the mail activity, and to reach the main looper that
     * callbacks post their UI work to.
     */
    Context mContext;

    private WebView webView;
    /**
     * Taken from the SDK once, at construction. Several bridge methods instead fetch it again
     * through CouplARSDK.getInstance() into a local variable of the same name.
     */
    final ICouplARLocalStatesHandler couplARLocalStatesHandler;

    /**
     * Action strings passed to the SDK handler to choose what is done with a content or with the
     * user's list.
     */
    private static final String CLEAR = "clear";
    private static final String BOOKMARK = "bookmark";
    private static final String UNBOOKMARK = "unbookmark";
    private static final String STORE = "store";
    private static final String ADDLIST = "add_list";
    private static final String REMOVELIST = "remove_list";
    private static final String KEY_CONTENTKEY = "contentKey";
    /**
     * KEY_COUPLEKEY goes with page-content fetches, KEY_COUPLEPACKAGEKEY with book-page fetches.
     */
    private static final String KEY_COUPLEKEY = "coupleKey";
    private static final String KEY_COUPLEPACKAGEKEY = "couplePackageKey";

    /**
     * Route most recently requested through OnLoadSpecificScreen. It starts empty, so
     * cancel_barrier_popup returns early only after a "MENU" route has been requested.
     */
    private String requestedPage = "";

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c, WebView webView) {
        mContext = c;
        this.webView = webView;
        couplARLocalStatesHandler = CouplARSDK.getInstance(c).couplARLocalStatesHandler;
        // From here on, native screen events reach the On* callbacks below, each of which forwards
        // to one toWebView_ helper.
        GlobalEventEmitter.getInstance().add_WebViewScreensEventListener(this);
    }

    @Override
    protected void finalize() {
        // Removes the listener registration made in the constructor when this object is finalized.
        GlobalEventEmitter.getInstance().remove_WebViewScreensEventListener(this);
    }

    @Override
    public void OnLoadSpecificScreen(String route, String params) {
        // Stored before the web app is told to load, so a later cancel_barrier_popup can see which
        // route was requested.
        requestedPage = route;
        toWebView_LoadSpecificScreen(route, params);
    }

    @Override
    public void OnClearScreenHistory() {
        toWebView_ClearScreenHistory();
    }

    @Override
    public void OnLanguageCodeUpdate(String lang) {
        toWebView_SetLanguageCode(lang);
    }

    @Override
    public void OnPreviousScreen() {
        toWebView_OpenPreviousScreen();
    }

    @Override
    public void OnShowDialog(String jsonString) {
        toWebView_ShowDialog(jsonString);
    }

    @Override
    public void OnSetMenuDynamic(String jsonArrayString) {
        toWebView_SetMenuDynamic(jsonArrayString);
    }

    @Override
    public void OnUpdateBarrierInWebview(String bookId, String barrierType) {
        toWebView_SetCurrentBookBarrierResolveStatus(bookId, barrierType);
    }

    /**
     * Opens a dialog in the web app
     * @param dialogData - data to show dialog
     */
    public void toWebView_ShowDialog(final String dialogData){
        // Posting to the WebView lets this be called from any thread. The other toWebView_ helpers
        // call loadUrl directly, so their callers must already be on the UI thread, as the posted
        // runnables in license_agree and get_page_data are. dialogData is pasted in unquoted, so
        // it must be a valid JavaScript expression such as a JSON object.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].OPEN_DIALOG(" + dialogData + ")");
            }
        });
    }

    /**
     * Shows the list of possible menu options
     * @param jsonArrayString - json array string to show menu options
     */
    private void toWebView_SetMenuDynamic(final String jsonArrayString){
        // jsonArrayString is inserted unquoted as the argument, so it must already be a JSON array
        // literal.
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_MENU_LINKS( " + jsonArrayString + " )");
    }

    /**
     * Load content into the pages webview
     * @param pageDataKey - data identifier for loaded data
     * @param pageData - json array string to show data on pages
     */
    private void toWebView_SetMenuPageDataDynamic(final String pageDataKey, final String pageData){
        // pageData goes in raw, as a JSON value, while the key is quoted. For the key contact, the
        // object reads {pageData:…,keyName:"contact"}.
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_MENU_PAGE_DATA_DYNAMIC({pageData:" + pageData + ",keyName:" + toJsStringLiteral(pageDataKey) + "})");
    }

    /**
     * Encodes a value as a JavaScript string literal for use in a javascript: URL
     * @param value - text to encode
     * @return quoted and escaped string literal
     */
    private static String toJsStringLiteral(final String value) {
        return new Gson().toJson(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Notifies webview when Barrier is resolved through user interaction.
     * @param bookId - unique ID of the book
     * @param barrierType - type of barrier
     */
    private void toWebView_SetCurrentBookBarrierResolveStatus(final String bookId, final String barrierType){
        // Both ids are quoted string literals, so the web app receives them as strings.
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_CURRENT_BOOK_BARRIERS_RESOLVED_STATUS({bookId:" + toJsStringLiteral(bookId) + ",resolvedBarrier:" + toJsStringLiteral(barrierType) + "})");
    }

    /**
     * sets current language in web app
     */
    private void toWebView_SetLanguageCode(final String currentLanguageCode){
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_CURRENT_LANG_CODE({languageOption:" + toJsStringLiteral(currentLanguageCode) + "})");
    }

    /**
     * Opens up the requested page in Web app.
     * @param page - accepts Page route e.g. Menu, Info, OpenBook
     * @param pageRouteParamsString - optional parameters to pass in to Page.
     */
    private void toWebView_LoadSpecificScreen(final String page, final String pageRouteParamsString){
        // Both route and params reach the web app as strings, so params must be parsed there even
        // when it holds JSON text.
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].LOAD_SPECIFIC_URL({route:" + toJsStringLiteral(page) + ",params:" + toJsStringLiteral(pageRouteParamsString) + "})");
    }

    /**
     * Resets Screen history
     */
    private void toWebView_ClearScreenHistory(){
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].CLEAR_PAGE_HISTORY()");
    }

    /**
     * Opens the previous page on webapp
     */
    private void toWebView_OpenPreviousScreen(){
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].open_previous_page()");
    }

    /**
     * Adds the book to the user's list.
     * @param bookJson - Book model as a JSONString
     */
    @JavascriptInterface
    public void add_book_to_list(String bookJson) {
        // Only the book's id is used from the parsed JSON. The Toast appears only when the handler
        // reports a built model; failures and raw responses are ignored.
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        couplARLocalStatesHandler.handleMyList(book.getId(), ADDLIST, new ICallbackModelResponse() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
            @Override
            public void onModelBuildSuccess(List<?> modelObject) {
                Toast.makeText(mContext, R.string.added_to_list_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removes the book from the user's list.
     * @param bookJson - Book model as a JSONString
     */
    @JavascriptInterface
    public void remove_book_from_list(String bookJson) {
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        // Same flow as add_book_to_list, with the remove action and message.
        couplARLocalStatesHandler.handleMyList(book.getId(), REMOVELIST, new ICallbackModelResponse() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
            @Override
            public void onModelBuildSuccess(List<?> modelObject) {
                Toast.makeText(mContext, R.string.removed_from_list_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears the downloaded files of the book and unbookmarks all of its contents.
     * @param bookJson - Book model as a JSONString
     */
    @JavascriptInterface
    public void content_unbookmark(String bookJson) {
        // Clearing the book's downloaded files is requested first; then every content of every
        // page is unbookmarked one request at a time. Both go through the same handler, so the
        // order in which they finish is up to it.
        clear_content(bookJson);
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        ICouplARLocalStatesHandler couplARLocalStatesHandler = CouplARSDK.getInstance().couplARLocalStatesHandler;
        book.getPages().forEach(page ->
                page.getContents().forEach(content ->
                        couplARLocalStatesHandler.handleBookmarkOrDownloadContent(mContext,
                                book, page, content, UNBOOKMARK, new ICallbackModelResponse() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                            }
                            // Runs once per content that succeeds, so a book with 4 contents can
                            // show the unbookmark Toast 4 times.
                            @Override
                            public void onModelBuildSuccess(List<?> modelObject) {
                                // run on UI thread
                                new Handler(mContext.getMainLooper()).post(new UnbookmarkToast(mContext));
                            }
                        })));
    }

    /**
     * Handles Functionality for bookmarking contents. Executed when content is bookmarked
     * @param bookJson - Book model as a JSONString
     */
    @JavascriptInterface
    public void content_bookmark(String bookJson) {
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        ICouplARLocalStatesHandler couplARLocalStatesHandler = CouplARSDK.getInstance().couplARLocalStatesHandler;
        // Same per-content loop as content_unbookmark, with BOOKMARK and without clearing files.
        book.getPages().forEach(page ->
                page.getContents().forEach(content ->
                        couplARLocalStatesHandler.handleBookmarkOrDownloadContent(mContext,
                                book, page, content, BOOKMARK, new ICallbackModelResponse() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                            }
                            // As with unbookmarking, each successful content posts its own Toast.
                            @Override
                            public void onModelBuildSuccess(List<?> modelObject) {
                                // run on UI thread
                                new Handler(mContext.getMainLooper()).post(new Runnable(){
                                    @Override
                                    public void run(){
                                        Toast.makeText(mContext, R.string.bookmark_all_content_message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })));
    }

    /**
     * Closes the current webView. Executes when cross icon is clicked in the Web app.
     * @param page - accepts Page route name to determine which Webview is closed
     */
    @JavascriptInterface
    public void close_webview(String page) {
        Log.d("FIXTEST!!", "close webview: " +page);
        // The route name tells listeners which WebView is being closed.
        GlobalEventEmitter.getInstance().invoke_OnWebViewClosed(page);
    }

    /**
     * Notifies listeners that the webview has loaded
     */
    @JavascriptInterface
    public void on_webview_load() {
        GlobalEventEmitter.getInstance().invoke_OnWebViewLoaded();
    }

    @JavascriptInterface
    public void get_book_pages(String json) {
        Log.d("FIXTEST!!", "get_book_pages webview: " +json);
        Gson gson = new Gson();
        // Only the book's id is used to fetch its pages. The resulting model list is reserialized
        // to JSON for listeners.
        Book book = gson.fromJson(json, Book.class);
        couplARLocalStatesHandler.loadOrFetchCouple(book.getId(), KEY_COUPLEPACKAGEKEY, false, new ICallbackModelResponse() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
            @Override
            public void onModelBuildSuccess(List<?> bookPageList) {
                // run on UI thread
                new Handler(mContext.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run(){
                        GlobalEventEmitter.getInstance().invoke_SetBookPageList(new Gson().toJson((bookPageList)));
                        GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void get_book_page_content(String json) {
        Log.d("FIXTEST!!", "get_book_page_content webview: " +json);
        Gson gson = new Gson();
        BookPage bookPage = gson.fromJson(json, BookPage.class);
        // Contents are fetched by the page's id, which is later sent along with the list so
        // listeners know which page they belong to.
        couplARLocalStatesHandler.loadOrFetchContent(bookPage.getId(), KEY_COUPLEKEY, false, new ICallbackModelResponse() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }

            @SuppressWarnings("Convert2Lambda")
            @Override
            public void onModelBuildSuccess(List<?> bookPageContentsList) {
                // only native and local content types can be downloadable
                List<BookPageContent> tmpbookPageContentsList = ((List<BookPageContent>)bookPageContentsList).parallelStream().map(content -> {
                    if (content.getContentType().equals("web.audio.native") ||
                            content.getContentType().equals("web.document.native") ||
                            content.getContentType().equals("web.video.native") ||
                            content.getContentType().equals("web.local")) {
                        // Writes the content's own flag back, leaving it as it was.
                        content.setDownloadable(content.getDownloadable());
                    } else {
                        content.setDownloadable(false);
                    }
                    return content;
                }).collect(Collectors.toList());
                // run on UI thread
                new Handler(mContext.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run(){
                        GlobalEventEmitter.getInstance().invoke_SetBookPageContentList(bookPage.getId(), new Gson().toJson((tmpbookPageContentsList)));
                        GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void play_content(String json) {
        // The spinner is shown before parsing. It is hidden here only when parsing or dispatching
        // throws. With null or empty JSON, nothing is dispatched.
        GlobalEventEmitter.getInstance().invoke_ShowSpinner();
        if (json != null && !json.isEmpty()) {
            try {
                BookPageContent bookPageContent = new GsonBuilder().create().fromJson(json, BookPageContent.class);
                GlobalEventEmitter.getInstance().invoke_ContentExecuted(bookPageContent);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalEventEmitter.getInstance().invoke_HideSpinner();
            }
        }
    }

    @JavascriptInterface
    public void start_downloading(String bookJson) {
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        // Downloads answer from okhttp's threads, in parallel: the count is atomic.
        AtomicInteger count = new AtomicInteger();
        // A single-element array lets the lambda add to the total. It is filled before any request
        // starts, so the callbacks only read it. Example: pages with 3 and 2 contents give a total
        // of 5.
        int[] totalContentCount = {0};
        book.getPages().stream().forEach(page -> totalContentCount[0] += page.getContents().size());
        book.getPages().forEach(page ->
                page.getContents().forEach(content -> {
                    // Each content is marked in progress before its store request is made.
                    GlobalEventEmitter.getInstance().invoke_SetDownloadingStatus(book.getId(), page.getId(), content.getId(),
                            CouplArConstants.DownloadStatuses.INPROGRESSDOWNLOADED);
                    CouplARSDK.getInstance().couplARLocalStatesHandler.handleBookmarkOrDownloadContent(mContext, book, page, content, STORE, new ICallbackModelResponse() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A content whose files fail is no longer in progress. The completion
                            // message still waits for every content to be stored.
                            GlobalEventEmitter.getInstance().invoke_SetDownloadingStatus(book.getId(), page.getId(), content.getId(),
                                    CouplArConstants.DownloadStatuses.NOTDOWNLOADED);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                        }

                        @Override
                        public void onModelBuildSuccess(List<?> modelObject) {
                            GlobalEventEmitter.getInstance().invoke_SetDownloadingStatus(book.getId(), page.getId(), content.getId(),
                                    CouplArConstants.DownloadStatuses.DOWNLOADED);
                            // The message is shown once, on the success that brings the count to
                            // the total; with 5 contents, the fifth success triggers it. A book
                            // with no contents makes no requests and shows no message.
                            if(count.incrementAndGet() == totalContentCount[0]) {
                                // run on UI thread
                                new Handler(mContext.getMainLooper()).post(new Runnable(){
                                    @Override
                                    public void run(){
                                        Webview_popup_messageHelper.showDownloadCompleteMsg(mContext, book);
                                    }
                                });
                            }
                        }
                    });
        }));
    }

    /**
     * Download Book content. Executes when you click download button in webapp
     * @param bookJson - Book model as a JSONString
     */
    @JavascriptInterface
    public void download_content(String bookJson) {
        // Division happens per file, as integers. Files of 1500 and 700 bytes give 1 + 0 = 1 KB,
        // so any file under 1024 bytes adds nothing.
        AtomicLong fileSizeKb = new AtomicLong();
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        //calculate the file size in KB
        book.getPages().forEach(page ->
                        page.getContents().forEach(content ->
                                content.getFileBundle().forEach(fileBundle ->
                                        fileSizeKb.addAndGet(fileBundle.getFileSize() / 1024)
                                )
                        )
                );
         // Only the download popup is shown here; this method starts no download itself.
         Webview_popup_messageHelper.showDownloadPopup(mContext, book, fileSizeKb);
    }

    /**
     * Clear Book content.
     * @param bookJson - Book model as a JSONString
     */
    @JavascriptInterface
    public void clear_content(String bookJson) {
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        ICouplARLocalStatesHandler couplARLocalStatesHandler = CouplARSDK.getInstance().couplARLocalStatesHandler;
        // Counting works as in start_downloading. The clear message follows the CLEAR success that
        // makes the count equal the total, and a book without contents gets no message.
        int[] count = {0};
        int[] totalContentCount = {0};
        book.getPages().stream().forEach(page -> totalContentCount[0] += page.getContents().size());
        book.getPages().forEach(page ->
                page.getContents().forEach(content ->
                        couplARLocalStatesHandler.handleBookmarkOrDownloadContent(mContext,
                                book, page, content, CLEAR, new ICallbackModelResponse() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                            }

                            @Override
                            public void onModelBuildSuccess(List<?> modelObject) {
                                count[0]++;
                                if (count[0] == totalContentCount[0]) {
                                    // run on UI thread
                                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Webview_popup_messageHelper.showClearResponseToaster(mContext, book);
                                        }
                                    });
                                }
                            }
                        })));
    }

    @JavascriptInterface
    public void book_all_contents(String bookJson) {
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        ICouplARLocalStatesHandler couplARLocalStatesHandler = CouplARSDK.getInstance().couplARLocalStatesHandler;
        // The spinner is shown before the network check; the branches below hide it once they
        // finish.
        GlobalEventEmitter.getInstance().invoke_ShowSpinner();
        couplARLocalStatesHandler.isNetworkAvailiable(mContext, new ICallbackIsOnline() {
            // Hides the spinner and shows the all-bookmarked Toast on the main thread only when
            // hide is true, so a call with false does nothing.
            void HideSpinnerAndToast(boolean hide) {
                if (hide) {
                    // run on UI thread
                    new Handler(mContext.getMainLooper()).post(new Runnable(){
                        @Override
                        public void run(){
                            GlobalEventEmitter.getInstance().invoke_HideSpinner();
                            Toast.makeText(mContext,R.string.bookmark_all_content_message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed network check is handled the same as being offline.
                isOnline(false);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
            @Override
            public void isOnline(boolean isOnline) {
                if (isOnline) {
                    // The fetched pages replace the ones parsed from the web app's JSON before
                    // counting, so the fetched contents are the ones bookmarked.
                    couplARLocalStatesHandler.loadOrFetchCouple(book.getId(), KEY_COUPLEPACKAGEKEY, true, new ICallbackModelResponse() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            HideSpinnerAndToast(true);
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                        }
                        @Override
                        public void onModelBuildSuccess(List<?> modelObject) {
                            book.setPages((List<BookPage>)modelObject);
                            int[] count = {0};
                            int[] totalContentCount = {0};
                            book.getPages().stream().forEach(page -> totalContentCount[0] += page.getContents().size());
                            // With no contents there would be no callbacks to finish the
                            // operation, so the spinner and Toast are handled at once.
                            if (totalContentCount[0] <= 0) {
                                HideSpinnerAndToast(true);
                            } else {
                                book.getPages().forEach(page -> page.getContents().
                                    forEach(content -> couplARLocalStatesHandler.handleBookmarkOrDownloadContent(mContext,
                                        book, page, content, BOOKMARK, new ICallbackModelResponse() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // The count can no longer reach the total: the
                                                // spinner goes, with no message of success.
                                                GlobalEventEmitter.getInstance().invoke_HideSpinner();
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                            }

                                            @Override
                                            public void onModelBuildSuccess(List<?> modelObject) {
                                                count[0]++;
                                                // With 3 contents, the first two successes pass
                                                // false and the third passes true.
                                                HideSpinnerAndToast(count[0] == totalContentCount[0]);
                                            }
                                        }))
                                );
                            }
                        }
                    });
                } else {
                    // not online,  throw a toast message saying network needed
                    Toast.makeText(mContext, R.string.a2m_alertdialog_no_internet_text, Toast.LENGTH_SHORT).show();
                    GlobalEventEmitter.getInstance().invoke_HideSpinner();
                }
            }
        });
    }

    /**
     * Sets the menu open status to show the back button
     */
    @JavascriptInterface
    public void show_back_button() {
        // true shows the back button in the menu.
        GlobalEventEmitter.getInstance().invoke_MenuOpenStatus(true);
    }

    @JavascriptInterface
    public void get_page_data(String pageJson){
        Gson gson = new Gson();
        // Nothing is fetched when the request carries no page.
        WebView_PageRequestModel pageRequestResponse = gson.fromJson(pageJson, WebView_PageRequestModel.class);
        if (pageRequestResponse.page != null) {
            // Asks for exactly one app page, wrapped in a one-element list.
            new AppPagesRequestHandler().fetchAppPages(Collections.singletonList(pageRequestResponse.page), new ICallbackAppPageHandler() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                }

                @Override
                public void onAppPagesRequestSuccess(List<?> responseObject) {
                    if (!responseObject.isEmpty()) {
                        // Each returned model gets its own UI post, so several models mean several
                        // deliveries to the web app under the same key.
                        for (AppPageModel appPageModel : (List<AppPageModel>) responseObject) {
                            // run on UI thread
                            new Handler(mContext.getMainLooper()).post(new Runnable(){
                                @Override
                                public void run(){
                                    // For the contact page, content with text is shown in the web
                                    // app like any other page. Content without text opens a mail
                                    // app instead.
                                    if (pageRequestResponse.getPage().equals("contact")) {
                                        if (appPageModel.getContent().getText() != null) {
                                            toWebView_SetMenuPageDataDynamic(pageRequestResponse.page, new Gson().toJson((appPageModel.getContent())));
                                        } else {
                                            String emailAddress = appPageModel.getContent().getEmail();
                                            String emailSubject = appPageModel.getContent().getSubject();
                                            // Builds the mailto URI from an encoded address and an
                                            // optional encoded subject. A subject of Hi there adds
                                            // ?subject=Hi%20there. With neither address nor
                                            // subject, the URI is just mailto:.
                                            String uriText = "mailto:";
                                            if (emailAddress != null) {
                                                uriText += Uri.encode(emailAddress);
                                            }
                                            List<String> query = new ArrayList<>();
                                            if (emailSubject != null) {
                                                query.add("subject=" + Uri.encode(emailSubject));
                                            }
                                            if (query.size() > 0) {
                                                uriText += "?" + TextUtils.join("&", query);
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
                                            // open the mail app
                                            mContext.startActivity(intent);
                                        }
                                    } else {
                                        toWebView_SetMenuPageDataDynamic(pageRequestResponse.page, new Gson().toJson((appPageModel.getContent())));
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void process_clear_cache(String page) {
        couplARLocalStatesHandler.clearCache(mContext, new ICallbackModelResponse() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }

            @Override
            public void onModelBuildSuccess(List<?> modelObject) {
                // Shared preferences are cleared before listeners are notified, so they see the
                // emptied state.
                SharedPreferencesManager.getInstance().clearSharedPref(mContext);
                GlobalEventEmitter.getInstance().invoke_clearCache();
            }
        });
    }

    /**
     * Shows a confirmation popup for clearing the app data of the current book
     */
    @JavascriptInterface
    public void clear_app_cache() {
        // The book comes from the stored current selection, not from the web app.
        String bookJSON = SharedPreferencesManager.getInstance().getCurrentSelectedBook(mContext);
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJSON, Book.class);
        Webview_popup_messageHelper.clearCacheConfirmationPopup(mContext, book);
    }

    /**
     * Marks the license barrier as resolved and notifies the web app
     * @param barrierString - barrier model as json string
     */
    @JavascriptInterface
    public void license_agree(String barrierString) {
        Gson gson = new Gson();
        final Barrier barrier = gson.fromJson(barrierString, Barrier.class);
        // The barrier is marked resolved before "UPDATE" is sent, so the handler stores the
        // resolved state.
        barrier.setResolved(true);
        couplARLocalStatesHandler.handleBarrier(mContext, barrier.getBookRefId(), barrier, "UPDATE", new ICallbackModelResponse() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }

            @Override
            public void onModelBuildSuccess(List<?> modelObject) {
                // run on UI thread
                new Handler(mContext.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run(){
                        toWebView_SetCurrentBookBarrierResolveStatus(barrier.getBookRefId(), barrier.getBarrierType());
                    }
                });
            }
        });
    }

    /**
     * Cancel Barrier checks. Executes when user clicks cancel icon in WebApp
     * @param barrierString - Barrier model as JSON String. This will be used to extract the type check which needs to removed in book model
     */
    @JavascriptInterface
    public void cancel_barrier_popup(String barrierString) {
        // Returns without changing anything when the last requested route was "MENU".
        if(requestedPage.equals("MENU"))return;
        String bookJSON = SharedPreferencesManager.getInstance().getCurrentSelectedBook(mContext);
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJSON, Book.class);
        Barrier inputBarrier = gson.fromJson(barrierString, Barrier.class);
        // Removing from a copy while looping over the original avoids changing the list being
        // iterated. Every barrier of the cancelled type is dropped. Example: LICENSE and SCAN with
        // SCAN cancelled leaves only LICENSE.
        List<Barrier> remainingBarriers = new ArrayList<>();
        remainingBarriers.addAll(book.getBarriers());
        // Remove the barrier from Book and then call Barrier check
        for(Barrier tmpBarrier : book.getBarriers()){
            if(tmpBarrier.getBarrierType().equals(inputBarrier.getBarrierType())){
                remainingBarriers.remove(tmpBarrier);
            }
        }
        book.setBarriers(remainingBarriers);
        // Re-runs the check on the reduced book, so the next unresolved barrier, if any, opens its
        // popup.
        check_barriers(gson.toJson((book)));
    }

    /**
     * Barrier checks for the possible barriers for the book. checks if they have resolved or not.
     * @param bookJson - Book model as JSONString
     */
    @JavascriptInterface
    public void check_barriers(String bookJson) {
        Gson gson = new Gson();
        Book book = gson.fromJson(bookJson, Book.class);
        // The first unresolved LICENSE or SCAN barrier, in list order, opens its popup and ends
        // the loop. Resolved barriers and other types are skipped. Example: SCAN resolved, LICENSE
        // unresolved, SCAN unresolved opens the license popup only.
        for (Barrier barrier : book.getBarriers()) {
            if(!barrier.getResolved()) {
                if (barrier.getBarrierType().equals("LICENSE")) {
                    Webview_popup_messageHelper.showLicensePopup(mContext, book, barrier);
                    break;
                } else if (barrier.getBarrierType().equals("SCAN")) {
                    Webview_popup_messageHelper.showScanPopup(mContext, book, barrier);
                    break;
                }
            }
        }
    }


    @JavascriptInterface
    public void vip_login(String pageRoute) {
        // The page route is forwarded unchanged to the VIP login listeners.
        GlobalEventEmitter.getInstance().invoke_OnShowVipLogin(pageRoute);
    }

    @JavascriptInterface
    public void page_changed(String pageRoute) {
    }


}
