/*
 * String helpers for blank checks, phone-number prefix handling, image loading and image URL
 * fixing. Phone formatting removes a leading plus, checks the rest with Utils.isPhoneNumber, then
 * hands it to a Utils formatter, throwing IllegalArgumentException when the check fails.
 */
package su.priritia.pivnoidvor.helpers.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Null gives true; otherwise true when the text is empty or whitespace only.
 */
fun CharSequence?.isNullOrEmptyOrBlank(): Boolean = if (this == null) true else isEmpty() || isBlank()

fun CharSequence?.isNotNullNotEmptyNotBlank(): Boolean = !isNullOrEmptyOrBlank()

//region Работа с телефонными номерами

fun String.tryRemovePlusFromStart(): String {
    return if (this.startsWith("+"))
        this.substring(1)
    else
        this
}

fun String.tryRemoveSevenFromStart(): String {
    return if (this.startsWith("7"))
        this.substring(1)
    else
        this
}

fun String.tryRemovePlusAndSevenFromStart(): String {
    // Strips only the full "+7" prefix, so "+79001234567" becomes "9001234567" while "79001234567"
    // stays unchanged.
    return if (this.startsWith("+7"))
        this.substring(2)
    else
        this
}

fun String.tryAddPlusToStart(): String {
    // Leaves existing plus alone, so "+7..." is returned as is and "7..." becomes "+7...".
    if (this.startsWith("+")) return this
    return "+$this"
}

fun String.formatPhoneNumberWithBrackets(): String {
    // The plus is removed before both validation and formatting, so "+7..." and "7..." inputs are
    // treated alike.
    if (Utils.isPhoneNumber(tryRemovePlusFromStart()))
        return Utils.formatPhoneNumberWithRoundBrackets(tryRemovePlusFromStart())
    else throw IllegalArgumentException("$this is not a phone number")
}

fun String.formatPhoneNumber(): String {
    if (Utils.isPhoneNumber(tryRemovePlusFromStart()))
        return Utils.formatPhoneNumber(tryRemovePlusFromStart())
    else throw IllegalArgumentException("$this is not a phone number")
}

//endregion

//region Работа с URL

fun String.loadByPicasso(iv: ImageView, id: Int) = Utils.loadImage(iv, this, id)

fun String.loadByPicasso(iv: ImageView, d: Drawable) = Utils.loadImage(iv, this, d)

fun String.loadByPicasso(iv: ImageView) = Utils.loadImage(iv, this)

//endregion

fun String.firstCharToUpper(): String = Utils.firstCharToUpper(this)

fun String.fixPhoneNumber(): String = Utils.fixPhoneNumber(this)

fun String.onlyDigits(): String = Utils.onlyDigits(this)

//region Работа с URL-адресами картинок

fun String?.tryFixImageUrl(): String? {
    // Only paths starting with "/BonusWebApi/" get the host prefix; null and other strings return
    // unchanged.
    return if (this != null && this.startsWith("/BonusWebApi/")) "http://images.example/$this"
    else this
}

//endregion
