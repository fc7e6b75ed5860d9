package su.priritia.pivnoidvor.helpers.utils

import android.content.Context
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Преобразует в отформатированное число с `+` в начале.
 */
fun Int.asPlusPoints(): String = "+" + Utils.getPriceFormatted(this)

fun Int.formatWithSpaceAndRouble(context: Context): String =
    Utils.getPriceFormattedWithRouble(context, this)

fun Double.formatWithSpaceAndRouble(context: Context): String =
    Utils.getPriceFormattedWithRouble(context, this)

fun Int.formatWithSpace(): String =
    Utils.getPriceFormatted(this)

fun Long.to_dd_dot_MM_dot_YY(): String = UtilsFormatter.get_dd_dot_MM_dot_YY(this)
fun Long.to_dd_dot_MM(): String = UtilsFormatter.get_dd_dot_MM(this)

/**
 * Возвращает число, уменьшенное на [percent] процентов, т.е. сколько осталось процентов
 */
fun <T : Number> T.getPercent(percent: Int): Int = Math.round(this.toFloat() / 100 * (100 - percent))

// true, если у числа есть дробная часть (с точностью до сотых)
fun Double.hasDecimals() = (this * 100).roundToInt() % 100 != 0

/**
 * Преобразует в строку с разделителями групп разрядов (по умолчанию тыс.).
 *
 * Пример: `1234.5678` → `1 234,57`
 */
fun Double.format(withDecimals: Boolean = true): String =
    DecimalFormat(
        if (!hasDecimals() || !withDecimals) "#,##0"
        else "#,##0.##",
        DecimalFormatSymbols(Locale("ru"))
    ).run { format(this@format) }

/**
 * With trail = true the unit follows the number; otherwise it comes first.
 */
fun Double.toPrice(unit: String, trail: Boolean = true) =
    if (trail) "${format()} $unit" else "$unit ${format()}"

/**
 * Проверяет, что значение не null и не равно нулю
 */
fun Double?.isNotZero(): Boolean = this != null && this != 0.0
