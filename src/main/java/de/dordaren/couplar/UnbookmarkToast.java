/*
 * Runnable that shows the short unbookmark Toast with the stored context when run, so it can be
 * posted to a main-looper Handler.
 */
package de.dordaren.couplar;

import android.content.Context;
import android.widget.Toast;

class UnbookmarkToast implements Runnable {
    private final Context mContext;

    UnbookmarkToast(Context context) {
        mContext = context;
    }

    @Override
    public void run(){
        Toast.makeText(mContext, R.string.unbookmark_message, Toast.LENGTH_SHORT).show();
    }
}
