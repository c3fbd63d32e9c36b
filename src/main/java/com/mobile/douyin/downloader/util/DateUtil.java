/*
 * Date helpers built on java.util.Calendar and three SimpleDateFormat patterns created once with
 * the device's default locale: two of them turn epoch milliseconds into slash-separated text, and
 * the third parses dash-separated timestamps before they are shifted by whole months.
 */
package com.mobile.douyin.downloader.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Shared instance used only by nextMonth, which resets it to the current time on every call;
     * the other methods create their own Calendar.
     */
    private static final Calendar calendar = Calendar.getInstance();
    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Adds one year to now and then subtracts one day, giving the last day of a one-year span that
     * starts today.
     */
    public static Date getNextYearPreDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    public static String getYearMonth(long time) {
        return formatter2.format(time);
    }

    public static String getYearMonthDay(long time) {
        return formatter.format(time);
    }

    public static long nextMonth(int num) {
        Calendar calendar = DateUtil.calendar;
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, num);
        return calendar.getTime().getTime();
    }

    /**
     * Parses text in the formatter3 pattern and moves it by num months, where a negative num moves
     * back; if parsing fails, the current time is returned without any shift.
     */
    public static long nextMonthDay(String date, int num) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(formatter3.parse(date));
            calendar.add(Calendar.MONTH, num);
            return calendar.getTime().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date().getTime();
    }

}
