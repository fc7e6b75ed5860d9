/*
 * Parses, formats and converts date strings, creating a SimpleDateFormat per call and turning any
 * exception into a printed stack trace and null. reformatDate chains parsing and formatting, and
 * DateMapper wraps it as a function.
 */
package su.priritia.pivnoidvor.helpers.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    const val HH_dot_MM = "HH.mm"
    const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
    const val DD_dot_MM_dot_YYYY_HH_c_MM = "dd.MM.yyyy HH:mm"
    const val DD_dot_MM = "dd.MM"
    const val DD_dot_MM_dot_YYYY = "dd.MM.yyyy"

    const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    /**
     * The quoted Z is matched as a literal letter, so the time is read in the default time zone,
     * not as UTC.
     */
    const val SERVER_DATE_FORMAT_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    @JvmStatic
    fun parseDate(
            date: String?,
            pattern: String
    ): Date? {
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(date)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun prettyFormat(date: Date): String? = formatDate(date, if (date.isThisYear()) DD_dot_MM else DD_dot_MM_dot_YYYY)

    @JvmStatic
    fun formatDate(
            date: Date,
            pattern: String
    ): String? {
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun reformatDate(
            date: String?,
            inPattern: String,
            outPattern: String,
            locale: Locale = Locale.getDefault()
    ): String? {
        return try {
            // A failed parse gives null from parseDate, which makes format throw; the catch then
            // returns null.
            SimpleDateFormat(outPattern, locale).format(parseDate(date, inPattern))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Fixes both patterns and the default locale so reformatDate can be passed wherever a
     * String?-to-String? function is expected.
     */
    class DateMapper(val inPattern: String, val outPattern: String) : (String?) -> String? {
        override fun invoke(date: String?): String? {
            return reformatDate(
                    date,
                    inPattern,
                    outPattern
            )
        }
    }
}
