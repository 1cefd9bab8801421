/*
 * Date helpers: a SQL date stamped with the current time, and a formatter that turns a millisecond
 * count into a playtime string.
 */
package de.dordaren.couplar.utils;

import java.sql.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    public static Date getAddedTime(){
        java.util.Date now = new java.util.Date();
        return new java.sql.Date(now.getTime());
    }

    public static String convertMillisecondsToPlaytime(int milliseconds) {
        // Hours wrap at 24, and the hour field is dropped when it is zero. For example, 3,723,000
        // ms gives 01:02:03 and 125,000 ms gives 02:05.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        if(hours == 0){
            return String.format(Locale.GERMANY,"%02d:%02d", minutes, seconds);
        }
        return String.format(Locale.GERMANY,"%02d:%02d:%02d", hours, minutes,seconds);
    }
}
