/*
 * Converts formatted timestamp strings to epoch milliseconds and computes the start of the current
 * day, week and month. The day start uses plain millisecond arithmetic with a fixed eight-hour
 * offset. The week and month starts step a Calendar back field by field in the device's default
 * time zone.
 */
package top.glimpse.tomatoplan

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    const val ONE_DAY_TIME_MILLIS = 24 * 60 * 60 * 1000L

    const val EIGHT_HOUR_MILLIS = 8 * 60 * 60 * 1000L

    /**
     * If the string does not match the pattern, the ParseException is printed and date stays null,
     * so date!! throws NullPointerException.
     */
    fun getTimeStamp(s: String):Long{
        println("getTimeStamp:$s")
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        var date: Date? = null
        try {
            date = df.parse(s)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date!!.time
    }

    val thisDayStart:Long
        get() {
            // Epoch days begin at UTC midnight, so shifting forward 8 hours, truncating to a whole
            // day and shifting back gives midnight at UTC+8 whatever the device zone is. For
            // example, 20:00 UTC becomes 04:00 on the next day, truncates to 00:00 on that day,
            // and ends as 16:00 UTC on the original day.
            val time = System.currentTimeMillis() + EIGHT_HOUR_MILLIS
            return time - time % ONE_DAY_TIME_MILLIS - EIGHT_HOUR_MILLIS
        }

    val thisMonthFirstDay: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.time = Date() // 获取时间
            // On the 15th this adds 1 - 15 = -14 days, which lands on the 1st.
            calendar.add(Calendar.DATE, 1 - calendar[Calendar.DATE]) // 设置为1号,当前日期既为本月第一天
            calendar.add(
                Calendar.HOUR_OF_DAY,
                -calendar[Calendar.HOUR_OF_DAY],
            ) // 设置为0时
            calendar.add(Calendar.MINUTE, -calendar[Calendar.MINUTE]) // 设置为0分
            calendar.add(Calendar.SECOND, -calendar[Calendar.SECOND]) // 设置为0秒
            return calendar.time.time
        }

    val thisWeekFirstDay: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.time = Date() // 获取时间
            calendar.firstDayOfWeek = Calendar.MONDAY // 设置第一天为周一
            // DAY_OF_WEEK is Sunday=1 to Saturday=7 whatever firstDayOfWeek says, so the days
            // since Monday are counted from it: Monday goes back 0 days, Sunday 6.
            calendar.add(
                Calendar.DATE,
                -((calendar[Calendar.DAY_OF_WEEK] + 5) % 7),
            ) // 设置为这周的第一天
            calendar.add(
                Calendar.HOUR_OF_DAY,
                -calendar[Calendar.HOUR_OF_DAY],
            ) // 设置为0时
            calendar.add(Calendar.MINUTE, -calendar[Calendar.MINUTE]) // 设置为0分
            calendar.add(Calendar.SECOND, -calendar[Calendar.SECOND]) // 设置为0秒
            return calendar.time.time
        }
}
