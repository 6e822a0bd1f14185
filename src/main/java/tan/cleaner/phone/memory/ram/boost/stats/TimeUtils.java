package tan.cleaner.phone.memory.ram.boost.stats;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Day of year, 1 to 366, on a fixed GMT+8 clock regardless of the device time zone.
     */
    public static int getTodayDayInYear() {
        Calendar calendarMe = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendarMe.setTimeInMillis(System.currentTimeMillis());

        return calendarMe.get(Calendar.DAY_OF_YEAR);  // 返回日期中年的第几天
    }

    /**
     * True when time falls on the same GMT+8 calendar day as now. The year is compared too, so the
     * same day number last year does not match.
     */
    public static boolean isSendToday(long time) {
        Calendar calendarMe = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(time);
        int yearMe = calendarMe.get(Calendar.YEAR);
        int year = calendar.get(Calendar.YEAR);
        int dayMe = calendarMe.get(Calendar.DAY_OF_YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR); // 一年第几天
        return yearMe == year && day == dayMe;
    }
}
