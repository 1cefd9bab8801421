/*
 * Turns a page content's event metadata into a confirmation dialog and, if accepted, into a
 * calendar app's new-event screen. executeContent hides the global spinner, then
 * createAddEventDialog parses the start and end strings, fills the placeholders of a localized
 * message and builds an AlertDialog, returning null when the dates can't be read. The positive
 * button sends an ACTION_EDIT intent of the event type with the title, begin and end millis,
 * description and location, so the calendar app does the saving.
 */
package de.dordaren.couplar.views.contentplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import de.dordaren.couplar.R;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplarsdk.models.BookPageContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContentPlayerCalendar {

    private static final String LOG_TAG = "CONTENT_CALENDAR";
    private static final SimpleDateFormat OUTPUT_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private static final SimpleDateFormat OUTPUT_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * The spinner is hidden before the dialog opens, so only the dialog is left on screen. A
     * content whose dates can't be read gets the error toast instead.
     */
    public void executeContent(Context context, final BookPageContent content) {
        GlobalEventEmitter.getInstance().invoke_HideSpinner();
        Dialog dialog = createAddEventDialog(context, content);
        if (dialog == null) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
    }

    private Dialog createAddEventDialog(final Context context, final BookPageContent content){

        // Kept final so the positive-button listener can still read their millis after this method
        // has returned.
        final Calendar beginTime = Calendar.getInstance();
        final Calendar endTime = Calendar.getInstance();

        // Parses local timestamps with seconds and no zone, such as one ending in T18:30:00, in
        // the device's default time zone, so the same string yields different millis on devices
        // set to different zones.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startDate = null;
        Date endDate = null;

        try {
            // A null getMeta() also throws inside this try and is caught, so any unreadable meta
            // ends in a null dialog.
            startDate = simpleDateFormat.parse(content.getMeta().getStartDate());
            endDate = simpleDateFormat.parse(content.getMeta().getEndDate());
        } catch (ParseException | NullPointerException e) {
            // A missing or differently formatted date leaves no event to offer.
            e.printStackTrace();
            return null;
        }

        beginTime.setTime(startDate);
        endTime.setTime(endDate);

        // String.replace matches literal text, so [event_start] cannot hit inside
        // [event_start_time], where the character after start is an underscore, not a bracket.
        String messageTemp = context.getResources().getString(R.string.a2m_content_calendar_message)
                .replace("[event_title]", content.getMeta().getTitle())
                .replace("[event_start]", OUTPUT_DATE_FORMAT.format(startDate))
                .replace("[event_start_time]", OUTPUT_TIME_FORMAT.format(startDate))
                .replace("[event_end]", OUTPUT_DATE_FORMAT.format(endDate))
                .replace("[event_end_time]", OUTPUT_TIME_FORMAT.format(endDate));

        String description = content.getMeta().getDescription();
        String remindMeBefore = content.getMeta().getRemindMeBefore();
        String place = content.getMeta().getPlace();

        // Optional fields become empty strings, so their tags vanish from the message rather than
        // showing literally or making replace throw on null.
        String message = messageTemp
                .replace("[event_desc]", (description == null ? "" : description))
                .replace("[event_reminder]", (remindMeBefore == null ? "" : remindMeBefore))
                .replace("[event_place]", (place == null ? "" : place));

        //create alert dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(content.getMeta().getTitle());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.a2m_content_calendar_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //goto calendar screen to create/edit event
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("title", content.getMeta().getTitle());
                // Begin and end go out as epoch milliseconds; a one-hour event's two values differ
                // by 3,600,000.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
                // Description and place are read again at tap time and defaulted to empty, the
                // same way as in the message.
                String tempDescription = content.getMeta().getDescription();
                String tempPlace = content.getMeta().getPlace();
                intent.putExtra(CalendarContract.Events.DESCRIPTION, (tempDescription == null ? "" : tempDescription));
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, (tempPlace == null ? "" : tempPlace));
                context.startActivity(intent);
            }
        });
        // Declining only dismisses the dialog; nothing is written and no event is emitted.
        builder.setNegativeButton(R.string.a2m_content_calendar_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        return builder.create();
    }
}
