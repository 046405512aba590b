/*
 * Splits a millisecond timestamp into calendar fields. Each call builds a fresh Calendar in the
 * device's default time zone, so the same instant can give different fields on devices set to
 * different zones.
 */
package com.elranex.library.util;

import java.util.Calendar;

/**
 * 时间工具。月份均与 Calendar 一致，从 0 开始
 */
public class TimeUtil {

    /**
     * @return {年, 月(从0开始), 日}
     */
    public static int[] getDateDetail(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // MONTH is left as Calendar returns it, so March comes back as 2.
        return new int[] {
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        };
    }

    /**
     * @return Calendar 原始值 {年, 月(从0开始), 日, 时(24小时制), 分, 秒}
     */
    public static int[] getSrcDateDetail(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // HOUR_OF_DAY counts from 0 to 23, so 3 p.m. gives 15.
        return new int[] {
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        };
    }
}
