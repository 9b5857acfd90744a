// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** PDF date strings: D:YYYYMMDDHHmmSSOHH'mm' (all parts after the year optional). */
public final class NativeDateUtilities {
    private static final Pattern PDF_DATE = Pattern.compile(
            "(?:D:)?(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(?:([Zz+-])(?:(\\d{2})'?(?:(\\d{2})'?)?)?)?");

    /** The date the string stands for, or null if it isn't a PDF date. */
    public static Date stringToPdfDate(String pdfDate) {
        Matcher m = PDF_DATE.matcher(pdfDate.trim());
        if (!m.matches()) return null;
        TimeZone zone = TimeZone.getTimeZone("UTC");
        if (m.group(7) != null && !m.group(7).equalsIgnoreCase("Z")) {
            int minutes = part(m.group(8), 0) * 60 + part(m.group(9), 0);
            zone.setRawOffset((m.group(7).equals("-") ? -minutes : minutes) * 60000);
        } else if (m.group(7) == null) {
            zone = TimeZone.getDefault();
        }
        Calendar calendar = Calendar.getInstance(zone, Locale.US);
        calendar.clear();
        calendar.set(part(m.group(1), 0), part(m.group(2), 1) - 1, part(m.group(3), 1),
                part(m.group(4), 0), part(m.group(5), 0), part(m.group(6), 0));
        return calendar.getTime();
    }

    /** The date in the default time zone, as D:YYYYMMDDHHmmSS+HH'mm'. */
    public static String pdfDateToString(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        int offset = calendar.getTimeZone().getOffset(date.getTime()) / 60000;
        return String.format(Locale.US, "D:%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$s%3$02d'%4$02d'", calendar,
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    private static int part(String value, int fallback) {
        return value == null ? fallback : Integer.parseInt(value);
    }
}
