/*
 * Maps a month from 1 to 12 and a day to a sign name by comparing the day with that month's
 * change-over day.
 */
package util;

/**
 * The star sign of a birthday.
 */
public class ZodiacUtil {

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** The day of each month on which its second sign begins. */
    private static final int[] STARTS = {20, 19, 21, 20, 21, 21, 23, 23, 23, 24, 23, 22};

    public static String getZodiac(int month, int day) {
        // Month 1 day 19 gives SIGNS[0] and day 20 gives SIGNS[1]. Month 12 from day 22 reads
        // SIGNS[12], which repeats SIGNS[0].
        return day < STARTS[month - 1] ? SIGNS[month - 1] : SIGNS[month];
    }
}
