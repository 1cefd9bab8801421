/*
 * Shows a content item's URL in an in-app WebView under a custom toolbar. onCreate reads the
 * serialized BookPageContent, locks the screen orientation when its meta holds one of the four
 * known values, hides the action bar, wires the back button and title, and configures the WebView
 * with JavaScript, zoom, DOM storage and a wide viewport. How the URL gets loaded depends on the
 * content type, and ContentWebViewClient keeps each followed link inside the same WebView.
 * onDestroy destroys the WebView before the activity goes away.
 */
package de.dordaren.couplar.views.contentplayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.dordaren.couplar.R;
import de.dordaren.couplarsdk.models.BookPageContent;

public class ContentPlayerNativeWeb extends AppCompatActivity {

    /**
     * Orientation values expected in meta; any other string, or null, leaves the requested
     * orientation unchanged.
     */
    public static final String TYPE_ORIENTATION_PORTRAIT = "portrait";
    public static final String TYPE_ORIENTATION_LANDSCAPE_LEFT = "landscapeLeft";
    public static final String TYPE_ORIENTATION_LANDSCAPE_RIGHT = "landscapeRight";
    public static final String TYPE_ORIENTATION_BOTH = "both";

    private BookPageContent content;
    private WebView webView;

    private TextView title;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        content = (BookPageContent) getIntent().getSerializableExtra("bookPageContent");

        if (content.getMeta().getOrientation() != null) {
            if (TYPE_ORIENTATION_PORTRAIT.equals(content.getMeta().getOrientation())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (TYPE_ORIENTATION_LANDSCAPE_LEFT.equals(content.getMeta().getOrientation())) {
                // landscapeLeft maps to reverse landscape and landscapeRight to normal landscape,
                // while both uses the sensor so the screen follows the device.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (TYPE_ORIENTATION_LANDSCAPE_RIGHT.equals(content.getMeta().getOrientation())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (TYPE_ORIENTATION_BOTH.equals(content.getMeta().getOrientation())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        setContentView(R.layout.activity_content_player_native_web);

        getSupportActionBar().hide();

        webView = findViewById(R.id.webView);

        title = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.toolbar_back);

        // Set click listener to go back
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Without a screen title the TextView keeps the text the layout gives it.
        if (content.getMeta().getScreenTitle() != null) title.setText(content.getMeta().getScreenTitle());

        webView = findViewById(R.id.webView);
        String url = this.content.getMeta().getUrl();
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new ContentWebViewClient());

        // The four listed types call handleUrlLoading and then go on to the check below; web.local
        // skips that call and relies only on the check; any other type loads once and returns
        // early.
        switch(this.content.getContentType()) {
            case "web":
            case "web.video":
            case "sendto":
            case "web.ar": handleUrlLoading(); break;
            case "web.local": break;
            default: handleUrlLoading(); return;
        }

        // A null URL falls to handleUrlLoading, which checks for null again and so loads nothing.
        if (url != null)
            webView.loadUrl(url);
        else handleUrlLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    private void handleUrlLoading() {
        // Guards each step of the chain, so missing content, meta or URL makes this a no-op.
        if (this.content != null && this.content.getMeta() != null && this.content.getMeta().getUrl() != null) {
            webView.loadUrl(this.content.getMeta().getUrl());
        }
    }

    protected class ContentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing links to an external browser.
            view.loadUrl(url);
            return true;
        }
    }
}
