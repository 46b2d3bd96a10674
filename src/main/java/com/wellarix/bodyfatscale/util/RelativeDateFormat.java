/*
 * Formats a Date as text relative to the current time. SimpleDateFormat first produces the
 * absolute year, month-day and time parts, and the code then chooses which of them to keep. Dates
 * in other years keep all three parts and dates in other months drop the year. Nearby days in the
 * current month become a day-part label with the time, sometimes preceded by a yesterday,
 * day-before or weekday word. The chosen text is finally passed through pattern, a String.format
 * template with one %s slot.
 */
package com.wellarix.bodyfatscale.util;

import android.support.annotation.NonNull;

import com.wellarix.bodyfatscale.R;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RelativeDateFormat extends SimpleDateFormat {

    private static Locale locale = Locale.CHINA;
    /**
     * Both name arrays are loaded once when the class initializes. momentNames needs at least five
     * entries and weekNames at least seven, because format uses indices up to 4 and 6
     * respectively.
     */
    private static String[] weekNames = AppUtils.getStringArray(R.array.array_week);
    private static String[] momentNames = AppUtils.getStringArray(R.array.array_moments);

    private String pattern = "%s";

    public RelativeDateFormat(String yearPattern, String monthDayPattern, String timePattern) {
        // The three parts are joined by single spaces because format splits its output on spaces
        // and expects year, month-day and time at positions 0, 1 and 2. A part pattern that itself
        // prints a space would shift those positions.
        super(String.format(locale, "%s %s %s",
                yearPattern,
                monthDayPattern,
                timePattern
        ), locale);
    }

    public RelativeDateFormat() {
        // Delegates to the four-argument constructor, so the first argument "%s" becomes the
        // output template rather than the year pattern.
        this(
                "%s",
                "yyyy年",
                "M月d日",
                "HH:mm"
        );
    }

    public RelativeDateFormat(String pattern) {
        this();
        this.pattern = pattern;
    }

    public RelativeDateFormat(String pattern, String yearPattern, String monthDayPattern, String timePattern) {
        this(yearPattern, monthDayPattern, timePattern);
        this.pattern = pattern;
    }

    @Override
    public StringBuffer format(@NonNull Date date, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
        StringBuffer result = super.format(date, toAppendTo, pos);
        // SimpleDateFormat.format has just set its calendar to the date being formatted, so
        // srcCalendar describes that date while desCalendar holds now.
        Calendar srcCalendar = this.getCalendar();
        Calendar desCalendar = Calendar.getInstance();
        int hour = srcCalendar.get(Calendar.HOUR_OF_DAY);
        String[] array = result.toString().split(" ");
        // Picks the day-part label. Hour 12 uses index 0; otherwise hour/6+1 maps hours 0-5 to 1,
        // 6-11 to 2, 13-17 to 3 and 18-23 to 4. For 14:30 this gives momentNames[3] followed by "
        // 14:30".
        int startIndex = hour == 12 ? 0 : hour / 6 + 1;
        String moments = momentNames[startIndex] + " " + array[2];
        String yearMonthDay = array[1] + " " + moments;
        // No separator is added after the year part, so the year pattern must carry its own
        // trailing character, as the default yyyy年 does.
        String yearMonthDayHM = array[0] + yearMonthDay;

        // clear the buffer
        result.delete(0, result.length());

        boolean sYear = desCalendar.get(Calendar.YEAR) == srcCalendar.get(Calendar.YEAR);
        if (!sYear) {
            result.append(yearMonthDayHM);
        } else {
            boolean sMonth = desCalendar.get(Calendar.MONTH) == srcCalendar.get(Calendar.MONTH);
            if (!sMonth) {
                result.append(yearMonthDay);
            } else {
                // Only the day-of-month difference is compared, so a later date in this month
                // gives a negative value and falls to default, as does any gap of 7 or more days.
                switch (desCalendar.get(Calendar.DAY_OF_MONTH) - srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                    case 0:
                        result.append(moments);
                        break;
                    case 1:
                        result.append(AppUtils.getString(R.string.string_yesterday)).append(moments);
                        break;
                    case 2:
                        result.append(AppUtils.getString(R.string.string_before_day)).append(moments);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // For three to six days back, a weekday name is used only when both dates
                        // fall in the same WEEK_OF_MONTH and the date is not a Sunday. A Tuesday
                        // has DAY_OF_WEEK 3, so it reads weekNames[2] plus the day-part text.
                        boolean sWeek = srcCalendar.get(Calendar.WEEK_OF_MONTH) == desCalendar.get(Calendar.WEEK_OF_MONTH);
                        if (!sWeek) {
                            result.append(yearMonthDay);
                        } else {
                            if (srcCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                result.append(weekNames[srcCalendar.get(Calendar.DAY_OF_WEEK) - 1])
                                        .append(' ')
                                        .append(moments);
                            } else {
                                result.append(yearMonthDay);
                            }
                        }
                        break;
                    default:
                        result.append(yearMonthDay);
                        break;
                }
            }
        }
        // The template output is appended after the plain text, and the plain text is then
        // deleted, leaving only the formatted result; with pattern "(%s)", a text T becomes (T).
        int length = result.length();

        result.append(String.format(locale, pattern, result.toString()));

        result.delete(0, length);
        return result;
    }


}
