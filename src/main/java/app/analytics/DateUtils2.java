/*
 * Date helpers: a UTC calendar, a current-time stamp in yyMMddHHmmss form, and day and minute
 * comparisons on epoch milliseconds.
 */
package app.analytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// put in one place all of the date related parsing, processing and formatting
public final class DateUtils2
{
    // these formats are only constructed, never kept
    static
    {
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH); // "2024-01-08T23:00:00+0000"
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH); // "2024-02-08 23:00:00"
        new SimpleDateFormat("yy-MM-dd HH:mm", Locale.ENGLISH); // "24-02-08 23:00"
        new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); // "2024-02-08"
        new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH); // "24-02-08"
        new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH); // "23:00:00"
        new SimpleDateFormat("HH:mm", Locale.ENGLISH); // "23:00"
    }
    /**
     * formatNow locks on this object because the single formatter is shared across threads.
     */
    public static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH); // "240208230000"

    static public Calendar getUtcCalendar()
    {
        // Returns a new calendar on each call, so callers may change it freely.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }
    static public Date now()
    {
        return new Date();
    }
    static public String formatNow()
    {
        synchronized (fileTimestampFormat)
        {
            return fileTimestampFormat.format(DateUtils2.now());
        }
    }
    static public boolean isSameDay(long time1, long time2)
    {
        long offset1 = TimeZone.getDefault().getOffset(time1);
        long offset2 = TimeZone.getDefault().getOffset(time2);
        // Each instant is shifted by the default zone's offset at that instant, then divided into
        // 86,400,000 ms days; at UTC+2, 21:00 UTC and 22:30 UTC of one day fall on different local
        // days.
        return ((time1 + offset1) / (24 * 60 * 60 * 1000)) == ((time2 + offset2) / (24 * 60 * 60 * 1000));
    }
    static public boolean isSameDate(Date date1, Date date2)
    {
        return DateUtils2.isSameDay(date1.getTime(), date2.getTime());
    }
    static public long minutesBetween(long date1, long date2)
    {
        // Each value is floored to whole minutes first, so 60,000 and 59,999 ms, one millisecond
        // apart, give 1.
        return ((date1 / 60000) - (date2 / 60000));
    }
}
