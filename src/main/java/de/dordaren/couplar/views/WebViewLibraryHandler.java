/*
 * Forwards library events from GlobalEventEmitter into a web view's page by building calls on the
 * page's Window['WEB_FUNCTIONS'] object and loading them as javascript: URLs. The constructor
 * registers the instance with the emitter, and each ICustomEventLibrary callback maps one to one
 * onto a toWebView_ method. Spinner and download-status updates are posted to the web view's
 * thread, while the other calls run loadUrl on the caller's thread.
 */
package de.dordaren.couplar.views;

import android.webkit.WebView;

import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplar.events.ICustomEventLibrary;

public class WebViewLibraryHandler implements ICustomEventLibrary {

    private WebView webView;

    public WebViewLibraryHandler(WebView webView){
        this.webView = webView;
        // Registering here means a handler receives events as soon as it exists, and it stays
        // registered until it is removed explicitly or by finalize().
        GlobalEventEmitter.getInstance().add_CustomEventLibraryEventListener(this);
    }

    @Override
    protected void finalize() {
        GlobalEventEmitter.getInstance().remove_CustomEventLibraryEventListener(this);
    }

    public void toWebView_setBooks(String booksJsonList) {
        // The list is inserted as a raw script literal, so a JSON array such as [] becomes
        // SET_BOOKS([]).
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_BOOKS("+ booksJsonList+")");
    }

    private void toWebView_ShowSpinner(){

        // Posting queues the script on the web view's UI thread, so this method may be called from
        // any thread.
        webView.post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SHOW_SPINNER()");
            }
        });
    }

    private void toWebView_HideSpinner(){
        webView.post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].HIDE_SPINNER()");
            }
        });
    }

    public void toWebView_SetBookId(String bookId){
        // The id goes inside single quotes, so the page gets a string: bookId abc gives
        // SET_CURRENT_BOOK_ID('abc').
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_CURRENT_BOOK_ID('"+ bookId +"')");
    }

    public void toWebView_setBookPageList(String pages) {
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_BOOK_PAGES("+ pages+")");
    }

    public void toWebView_setBookPageContentList(String book_page_id, String pageContent) {
        // Builds an object literal from a quoted page id and the raw content JSON. For example,
        // page p1 with content [] gives { pageId:'p1',content:[]}.
        webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_BOOK_PAGE_CONTENT( { pageId:'"+ book_page_id +"',content:" + pageContent + "})");
    }

    private void toWebView_SetDownloadingStatus(String bookId, String bookPageId, String contentId, Integer downloadStatus){

        webView.post(new Runnable() {

            @Override
            public void run() {
                // The three ids become quoted strings and the status a bare number; a null status
                // is written as the text null by String.valueOf.
                webView.loadUrl("javascript:Window['WEB_FUNCTIONS'].SET_CONTENT_DOWNLOAD_STATUS({" +
                        "bookId:'"+ bookId +"'," +
                        "pageId:'"+ bookPageId +"'," +
                        "contentId:'"+ contentId +"'," +
                        "downloadStatus:"+ String.valueOf(downloadStatus) +"})");
            }
        });
    }

    @Override
    public void OnNewBookListSet(String newBookJson) {
        toWebView_setBooks(newBookJson);
    }

    @Override
    public void OnNewBookIdSet(String bookId) {
        toWebView_SetBookId(bookId);
    }

    @Override
    public void OnNewBookPageListSet(String newBookPageList) {
        toWebView_setBookPageList(newBookPageList);
    }

    @Override
    public void OnNewBookPageContentListSet(String bookPageId, String newBookPageContentList) {
        toWebView_setBookPageContentList(bookPageId, newBookPageContentList);
    }

    @Override
    public void OnDownloadStatusChanged(String bookId, String bookPageId, String contentId, Integer downloadStatus) {
        toWebView_SetDownloadingStatus(bookId, bookPageId, contentId, downloadStatus);
    }

    @Override
    public void OnShowSpinner() {
        toWebView_ShowSpinner();
    }

    @Override
    public void OnHideSpinner() {
        toWebView_HideSpinner();
    }
}
