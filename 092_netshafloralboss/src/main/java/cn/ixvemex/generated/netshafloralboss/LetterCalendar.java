/*
 * Holds the date rules for letters: an absence stage from a day count, whole days between two
 * millisecond timestamps, birthday matching, and the festival names for a date. Lunar festival
 * dates are read per year from a properties resource, which the static initializer loads once. If
 * the resource is missing or unreadable, class initialization fails.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class LetterCalendar {
    // Year -> comma-separated MM-dd dates of the lunar festivals
    private static final Properties LUNAR = new Properties();

    static {
        try (InputStream in = LetterCalendar.class.getResourceAsStream("/assets/netsha_floral_boss/festival_dates.properties")) {
            // getResourceAsStream gives null for a missing resource, so it is turned into an
            // IOException and handled by the same IllegalStateException path as a failed read.
            if (in == null) throw new IOException("Missing festival dates");
            LUNAR.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException error) {
            throw new IllegalStateException("Cannot load festival dates", error);
        }
    }

    static int absenceStage(long days) {
        // For example, 2 days gives stage 0, 5 gives 1, 30 gives 3 and 365 gives 4.
        return days < 3 ? 0 : days < 7 ? 1 : days < 30 ? 2 : days < 365 ? 3 : 4;
    }

    static long absentDays(long last, long now) {
        // A last value of zero or below, or a clock that has not moved past last, counts as zero
        // days. Partial days are dropped, so 47 hours gives 1.
        return last <= 0 || now <= last ? 0 : Duration.ofMillis(now - last).toDays();
    }

    static boolean birthday(String value, LocalDate day) {
        if (value.isBlank()) return false;
        try {
            // The stored value is "MM-dd", and the "--" prefix turns "02-29" into the MonthDay
            // form "--02-29".
            MonthDay birthday = MonthDay.parse("--" + value);
            // A 29 February birthday also matches 28 February in a non-leap year.
            return birthday.equals(MonthDay.from(day)) || birthday.equals(MonthDay.of(2, 29))
                    && !day.isLeapYear() && day.getMonthValue() == 2 && day.getDayOfMonth() == 28;
        } catch (DateTimeException e) {
            // A malformed value means no birthday instead of an exception.
            return false;
        }
    }

    static List<String> festivals(LocalDate day, ZoneId zone) {
        List<String> result = new ArrayList<>();
        // Month times 100 plus day gives one key per date, so 31 October becomes 1031.
        String fixed = switch (day.getMonthValue() * 100 + day.getDayOfMonth()) {
            case 101 -> "new_year";
            case 214 -> "valentine";
            case 1031 -> "halloween";
            case 1225 -> "christmas";
            default -> null;
        };
        if (fixed != null) {
            result.add(fixed);
        }
        // A year with no row yields only the fixed festivals.
        String row = LUNAR.getProperty(Integer.toString(day.getYear()));
        if (row != null) {
            String[] dates = row.split(",");
            String[] names = {"spring", "dragon", "qixi", "mid_autumn"};
            for (int i = 0; i < names.length; i++) {
                // Each row needs at least four entries in the order of names. Any extra entries
                // are ignored.
                if (MonthDay.parse("--" + dates[i]).equals(MonthDay.from(day))) result.add(names[i]);
            }
        }
        return result;
    }

    private LetterCalendar() {}
}
