/*
 * Wraps a web view and hands a book JSON to the page's WEB_FUNCTIONS.GET_BOOK_OBJECT function,
 * logging the value the script returns.
 */
package de.dordaren.couplar.views;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class WebViewContentHandler {

    private WebView webView;

    public WebViewContentHandler(WebView webView){
        this.webView = webView;
    }

    public void toWebView_setBooks(String book_id, String bookJson) {
        // bookJson is pasted into the script unquoted, so it must be a valid JavaScript literal;
        // the callback receives the script's result as a JSON string.
        webView.evaluateJavascript("javascript:Window['WEB_FUNCTIONS'].GET_BOOK_OBJECT(" + bookJson + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                Log.d(WebViewContentHandler.class.getName(), "result callback from eval: " + result);
            }
        });
    }

    @Override
    protected void finalize() {
    }

}
