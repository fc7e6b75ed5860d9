package su.priritia.pivnoidvor.helpers.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date formats of the server and of the screens. A new SimpleDateFormat is made on every call,
 * since instances are not thread-safe.
 */
object UtilsFormatter {

    private val displayLocale = Locale("ru")

    /**
     * The server's format, yyyy-MM-dd'T'HH:mm:ss.
     */
    @JvmStatic
    val serverFormatter: SimpleDateFormat
        get() = SimpleDateFormat(DateUtils.SERVER_DATE_FORMAT, Locale.getDefault())

    /**
     * Same server format, used for the dates the app sends (the pickup time of an order).
     */
    @JvmStatic
    fun getServerFormatter2(): SimpleDateFormat =
        SimpleDateFormat(DateUtils.SERVER_DATE_FORMAT, Locale.getDefault())

    /**
     * A null or unparsable server date gives Date(0), so callers can test getTime() != 0.
     */
    @JvmStatic
    fun getDateFromServerTime2(date: String?): Date = date.serverDate() ?: Date(0)

    /**
     * The pickup time as shown and typed: "14.30".
     */
    @JvmStatic
    fun getFormatterForTime(): SimpleDateFormat = SimpleDateFormat(DateUtils.HH_dot_MM, Locale.getDefault())

    /**
     * For example "пт 05 марта".
     */
    @JvmStatic
    fun get_EE_dd_MMMM(time: Long): String = SimpleDateFormat("EE dd MMMM", displayLocale).format(Date(time))

    /**
     * Standalone month name and year, e.g. "март 2021".
     */
    @JvmStatic
    fun get_LLLL_YYYY(time: Long): String = SimpleDateFormat("LLLL yyyy", displayLocale).format(Date(time))

    @JvmStatic
    fun get_dd_dot_MM(time: Long): String = SimpleDateFormat(DateUtils.DD_dot_MM, displayLocale).format(Date(time))

    @JvmStatic
    fun get_dd_dot_MM_dot_YY(time: Long): String = SimpleDateFormat("dd.MM.yy", displayLocale).format(Date(time))
}
