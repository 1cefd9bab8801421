/*
 * Starts playback of a web content after hiding the spinner. External mode hands the meta URL to
 * whatever app views it; any other mode opens ContentPlayerNativeWeb with the content as an extra.
 */
package de.dordaren.couplar.views.contentplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplarsdk.models.BookPageContent;

/**
 * Plays web contents: in the in-app web player, or in "external" mode in the browser.
 */
public class WebContentPlayer {

    private static final String MODE_EXTERNAL = "external";

    public void executeWebContent(BookPageContent content, Context context) {
        GlobalEventEmitter.getInstance().invoke_HideSpinner();
        Intent intent;
        // Because equals is called on the constant, a null mode falls through to the in-app
        // player.
        if (MODE_EXTERNAL.equals(content.getMeta().getMode())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content.getMeta().getUrl()));
        } else {
            intent = new Intent(context, ContentPlayerNativeWeb.class);
            // ContentPlayerNativeWeb has to read the content back under this same key.
            intent.putExtra("bookPageContent", content);
        }
        context.startActivity(intent);
    }
}
