package su.priritia.pivnoidvor.helpers.utils

import android.util.Log
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import java.math.BigInteger
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random


//region String extension

fun String.md5(): String {
    // The digest is 16 bytes; the leading 1 makes BigInteger read them as a positive number.
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    // toString(16) drops leading zeros, so padStart restores the fixed 32 hex characters.
    return BigInteger(1, bytes).toString(16).padStart(32, '0')
}

//endregion


//region Boolean extensions

/**
 * Возвращает значение [View.VISIBLE] или [View.GONE] или значение параметра [invisibleState]
 *
 * Если этой функции не указать второй параметр [reversed],
 * то при значении true она вернет [View.VISIBLE], а при false вернет [View.GONE]
 *
 * Если указать [reversed] = true, то при значении true она вернет [View.GONE], а при false вернет [View.VISIBLE]
 *
 * Вместо [View.GONE] можно установить свое значение в параметр [invisibleState].
 */
fun Boolean.asVisibility(reversed: Boolean = false, invisibleState: Int = View.GONE): Int =
    if (if (reversed) !this else this) View.VISIBLE else invisibleState

//endregion


//region Logging

/**
 * Возвращает имя класса конкретного объекта.
 */
fun <T : Any> T.tag(): String = javaClass.simpleName

fun <T : Any> T.logi(s: String) = Log.i(tag(), s)
fun <T : Any> T.logi(message: Int) = Log.i(tag(), "$message")
fun <T : Any> T.logi(e: Enum<*>) = Log.i(tag(), e.name)
/**
 * Builds a new Gson on every call and logs the receiver's JSON under its class name.
 */
fun <T : Any> T.print() = logi(Gson().toJson(this))

fun LatLng.offset(
    vertical: Double = 0.0,
    horizontal: Double = 0.0
): LatLng {
    // The offsets are added in degrees, so a shift of 0.001 moves latitude by 0.001 whatever the
    // location.
    return LatLng(latitude + vertical, longitude + horizontal)
}

//endregion


//region Random extensions

/**
 * Возвращает рандомную букву из английского алфавита
 *
 * Опциональный параметр [randomUppercase] отвечает за возможность выбора заглавной буквы
 *
 * По умолчанию равен true, в 50% случаев будет выбрана заглавная буква
 */
fun Random.nextChar(randomUppercase: Boolean = true): Char {
    // 97 is 'a', so nextInt(26) + 97 is always 'a'..'z'. The uppercase branch draws nextBoolean
    // before nextInt.
    return if (randomUppercase && nextBoolean())
        (nextInt(26) + 97).toChar().uppercaseChar()
    else
        (nextInt(26) + 97).toChar()
}

//endregion


//region Pair extensions

@JvmOverloads
fun Pair<Int, Int>.formatAsString(
    twoSymbolsInMinute: Boolean = false,
    separator: String = "."
): String {
    // "00" pads the second value to two digits: (9, 5) gives "9.05", or "9.5" without padding.
    return "${first}$separator${if (twoSymbolsInMinute) DecimalFormat("00").format(second) else second}"
}

//endregion


//region Gson extensions

fun <T : Any> T.toJson(): String {
    return Gson().toJson(this)
}

//endregion


//region View extensions

fun <T : View> Fragment.layout(@IdRes id: Int): Lazy<T> {
    // view!! throws if first read before the fragment's view exists. The lookup result is then
    // cached.
    return lazy { view!!.findViewById<T>(id) }
}

fun <T : View> View.layout(@IdRes id: Int): Lazy<T> {
    // The first lookup is cached; later reads never search again.
    return lazy { findViewById(id) }
}

fun View.invisibleIf(invisible: Boolean){
    // INVISIBLE keeps the view's layout space, unlike visibleIf, which uses GONE.
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.visibleIf(visible: Boolean){
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.invisible(){
    visibility = View.INVISIBLE
}



//endregion


//region Time extensions

fun String?.serverDate(format: String = "yyyy-MM-dd'T'HH:mm:ss"): Date? {
    if (this == null) return null
    // Parsing uses the default locale. A null receiver or unparsable text yields null.
    val sdf = SimpleDateFormat(format, Locale.getDefault())
    var date: Date? = null
    try {
        date = sdf.parse(this)
    } catch (e: ParseException) {
        Log.w(tag(), e.message ?: "Ошибка парсигна даты", e)
    }
    return date
}

fun Date.isThisYear(): Boolean {
    // Both years are taken in the default time zone.
    val currentCalendar = Calendar.getInstance()
    val thisYear = currentCalendar.get(Calendar.YEAR)
    val calendar = Calendar.getInstance()
    calendar.time = this
    val year = calendar.get(Calendar.YEAR)
    return thisYear == year
}

//endregion


//region Address extensions

fun String.splitAddress(): Pair<String?, String> =
    if (contains(','))
        /**
         * limit = 2 splits only at the first comma: "A, B, C" gives ("A", "B, C"). Without a comma
         * the whole string is returned untrimmed.
         */
        split(",", limit = 2).let { Pair(it[0].trim(), it[1].trim()) }
    else
        Pair(null, this)

//endregion
