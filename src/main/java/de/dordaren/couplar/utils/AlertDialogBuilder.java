/*
 * Shows a modal alert with the given title and message and a single OK button whose handler does
 * nothing beyond closing it; building the object displays the dialog at once.
 */
package de.dordaren.couplar.utils;

import android.app.AlertDialog;
import android.content.Context;

import de.dordaren.couplar.R;

/**
 * contains an generically logic to create a simple alert dialog
 */
public final class AlertDialogBuilder {

    public AlertDialogBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.a2m_alertdialog_event_popup_button_ok, (dialog, which) -> {});

        builder.show();
    }
}
