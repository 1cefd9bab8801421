/*
 * Hosts the app's HTML interface in a web view inside a bottom sheet. Pages are served from the
 * app's www assets through WebViewAssetLoader under a fixed https host, and the page calls back
 * through a WebAppInterface exposed as "Android". The library and content handlers share that web
 * view to push data into the page, and the view's height is fixed once the activity's action bar
 * has been laid out. The title row expands the sheet and reopens either the stored book's overview
 * or the library. A book selected in the page updates the title and is bookmarked through the SDK.
 */
package de.dordaren.couplar.views;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.internal.AssetHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplar.WebAppInterface;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplar.utils.UIHelper;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.models.Book;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WebViewScreensFragment extends Fragment {


    /**
     * Action string passed to handleBookmarkOrDownloadContent when a new book is selected.
     */
    private static final String BOOKMARK = "bookmark";
    /**
     * WebViewAssetLoader's default domain: requests to it are served from local assets by the path
     * handler below, and it is the only origin whose permission requests are granted.
     */
    private final String WEBVIEW_FAKE_HOST_URL = "https://appassets.androidplatform.net/";
    private TextView bottomSheetTitleView;
    private WebView webView;
    private ImageView upDirIndicatorButton;
    private View divider;
    /**
     * Held in pixels; it is set in initWebViewContainer and read later by the layout listener.
     */
    private int statusBarHeight = 0;

    private WebViewLibraryHandler webViewLibraryHandler;
    private WebAppInterface webAppInterface;
    private WebViewContentHandler webViewContentHandler;
    private Context mContext;

    public WebViewScreensFragment() {

    }

    public static WebViewScreensFragment newInstance() {
        WebViewScreensFragment fragment = new WebViewScreensFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);
        // mContext must be set before initWebViewContainer, which passes it to WebAppInterface.
        this.mContext = getActivity();
        this.bottomSheetTitleView = root.findViewById(R.id.bottomsheet_title_webviewfragment);
        divider = root.findViewById(R.id.devider);
        upDirIndicatorButton = root.findViewById(R.id.up_dir_mark);
        this.webView = root.findViewById(R.id.webview_webviewfragment);
        webView.setVerticalScrollBarEnabled(true);

        // Both handlers drive the same web view; the library handler registers itself with
        // GlobalEventEmitter on construction and is removed again in onDestroyView.
        this.webViewLibraryHandler = new WebViewLibraryHandler(this.webView);
        this.webViewContentHandler = new WebViewContentHandler(this.webView);

        // This only registers a listener that fires at the next layout, after initWebViewContainer
        // has set statusBarHeight, so the status bar is still taken into account.
        calculateWebViewHeightDynamically();
        initWebViewContainer();

        this.bottomSheetTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetTitleView_OnClick();
            }
        });

        this.upDirIndicatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetTitleView_OnClick();
            }
        });

        return root;

    }

    private void bottomSheetTitleView_OnClick(){
        setBottomSheetTitleVisibility(View.GONE);
        // expands the bottom sheet
        GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
        // sets the last visited home screen
        String currentBookJson = SharedPreferencesManager.getInstance().getCurrentSelectedBook(this.mContext);
        Book currentBook = new Gson().fromJson(currentBookJson, Book.class);

        // History is cleared before the new screen is set. The checks choose LIBRARY with an empty
        // id when the stored value parses to no book, or to a book with a null or empty id.
        GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
        if(currentBook != null && currentBook.getId() != null && !currentBook.getId().isEmpty()){
            GlobalEventEmitter.getInstance().invoke_SetNewScreen("BOOKOVERVIEW",currentBook.getId());
        } else {
            GlobalEventEmitter.getInstance().invoke_SetNewScreen("LIBRARY", "");
        }
    }

    /**
     * The emitter holds the web view's handlers, so their finalize() never runs while they are
     * registered: they leave it with the view.
     */
    @Override
    public void onDestroyView(){
        GlobalEventEmitter.getInstance().remove_CustomEventLibraryEventListener(this.webViewLibraryHandler);
        GlobalEventEmitter.getInstance().remove_WebViewScreensEventListener(this.webAppInterface);
        this.webViewLibraryHandler = null;
        super.onDestroyView();
    }

    private void calculateWebViewHeightDynamically(){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Example: a 2000 px display, a 150 px action bar and a 60 px status bar give the web view
        // 2000 - 150 - 60 = 1790 px.
        int deviceHeight = displayMetrics.heightPixels;
        RelativeLayout actionBar = getActivity().findViewById(R.id.action_bar);
        // action bar View might be null at beginning, but we will get height/width while doing a GlobalLayoutListener
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout () {
                // At this point view is measured and layout and we can read height and width from it
                actionBar.getViewTreeObserver().removeOnGlobalLayoutListener (this);
                // The listener has already removed itself, so this height is set once and later
                // layout changes of the action bar leave it unchanged.
                webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceHeight - actionBar.getHeight() - statusBarHeight));
            }
        });
    }

    private void initWebViewContainer(){
        // Get status bar height if < 24dp, if not = 0
        this.statusBarHeight = UIHelper.getStatusBarHeight(getResources());
        // A status bar taller than 24 dp counts as 0, so the web view gets the full display height
        // minus the action bar.
        if(this.statusBarHeight > UIHelper.convertDpToPixel(24)){
            this.statusBarHeight = 0;
        }

        // Asks the web view's parents not to intercept the current touch sequence, so the web view
        // keeps those events.
        this.webView.requestDisallowInterceptTouchEvent(true);
        this.webAppInterface = new WebAppInterface(this.mContext, this.webView);
        // The page reaches this object as the global Android; JavaScript and DOM storage are
        // enabled so the HTML app can run and keep its local data.
        webView.addJavascriptInterface(this.webAppInterface, "Android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(final PermissionRequest request) {

                // run your code on your main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Grant permissions for the asset request
                        if (request.getOrigin().toString().equals(WEBVIEW_FAKE_HOST_URL)) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }
        });

        // Every path under the host maps to assets/www: a request for js/app.js reads
        // www/js/app.js, and the bare host gives an empty path, which is served as www/index.html.
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/", new WebViewAssetLoader.PathHandler() {
                    @Override
                    public WebResourceResponse handle(String path) {
                        try {
                            if(path.isEmpty()){
                                path = "index.html";
                            }
                            InputStream stream = getActivity().getAssets().open("www/"+ path);
                            // The MIME type is guessed from the file name so the web view treats
                            // each asset type correctly.
                            String mimeType = AssetHelper.guessMimeType(path);
                            return new WebResourceResponse(mimeType, null, stream);
                        } catch (Exception e) {
                            // return (response when asset is not found)
                        }
                        // A missing or unreadable asset yields null, so the loader returns null
                        // and the web view handles the request itself.
                        return null;
                    }
                })
                .build();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // Every request goes through the loader; URLs outside the asset host, or those no
                // handler serves, get null and load normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // Loading the host root serves www/index.html through the handler above, which must be
        // built before this call.
        webView.loadUrl(WEBVIEW_FAKE_HOST_URL);

    }

    public void setBottomSheetTitle(String title){
        bottomSheetTitleView.setText(title);
    }

    public void setBottomSheetTitleVisibility(int visibility){
        this.bottomSheetTitleView.setVisibility(visibility);
        // Showing the title shows the up indicator only when showUpIndicatorOnHomeScreen is set,
        // and otherwise the indicator keeps its current visibility. Hiding the title always hides
        // the indicator and shows the divider.
        if(visibility == View.VISIBLE){
            if(CouplArConstants.showUpIndicatorOnHomeScreen)
                this.upDirIndicatorButton.setVisibility(View.VISIBLE);
            this.divider.setVisibility(View.GONE);
        } else {
            this.upDirIndicatorButton.setVisibility(View.GONE);
            this.divider.setVisibility(View.VISIBLE);
        }
    }

    public void storeCurrentPrintProjectSelected(Book currentBook){
        // Stores the whole book so bottomSheetTitleView_OnClick can reopen its overview later.
        SharedPreferencesManager.getInstance().setCurrentSelectedBook(mContext, currentBook);
    }

    public void OnWebViewNewBookSelected(String newBookJson) {
        // Posted to the main looper so the title view is changed on the UI thread, whichever
        // thread delivers the selection.
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty string is ignored, and a book without an id neither changes the title
                // nor is bookmarked.
                if (!newBookJson.isEmpty()) {
                    Book currentBook = new Gson().fromJson(newBookJson, Book.class);
                    if(currentBook.getId() != null && !currentBook.getId().isEmpty()){
                        setBottomSheetTitle(currentBook.getTitle());
                        // bookmark New Book
                        CouplARSDK.getInstance().couplARLocalStatesHandler.handleBookmarkOrDownloadContent(mContext, currentBook,null,null, BOOKMARK, new ICallbackModelResponse() {
                            @Override
                            public void onFailure(Call call, IOException e) {}

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {}

                            @Override
                            public void onModelBuildSuccess(List<?> models) {
                                Log.i("barrier:", "book and barriers stored in db");
                            }});
                    }
                }
            }
        });
    }
}
