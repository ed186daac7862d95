package me.syrovio.jklib.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date read from text. Dates are kept in UTC, the zone of SQLite's CURRENT_TIMESTAMP.
 */
public class DateHolder {
    private static final String SQL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    /**
     * A date that does not parse counts as the oldest possible, 1970-01-01.
     */
    public DateHolder(String date, String format) {
        calendar.setTimeInMillis(0);
        try {
            calendar.setTime(makeFormat(format).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Now, in the same form as SQLite's CURRENT_TIMESTAMP, for example "2024-03-01 13:05:09".
     */
    public static String getNowDate() {
        return makeFormat(SQL_FORMAT).format(Calendar.getInstance().getTime());
    }

    private static SimpleDateFormat makeFormat(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }
}
