package de.dordaren.couplar.views.contentplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplarsdk.models.BookPageContent;

/**
 * Hands the address in the content's meta URL to the phone's map app.
 */
public class ContentPlayerNativePosition {

    public void executeContent(Context context, final BookPageContent content) {
        GlobalEventEmitter.getInstance().invoke_HideSpinner();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(content.getMeta().getUrl())));
        context.startActivity(intent);
    }
}
