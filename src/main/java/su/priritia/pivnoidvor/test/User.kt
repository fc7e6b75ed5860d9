/*
 * Holds a user's profile fields and moves data between them and the settings-form models. Main
 * settings copy name, phone, email and gender, and re-stamp the birth-date edit time only when the
 * formatted date has changed; canEditBirthDate then blocks edits for a year after that stamp.
 * Additional settings go either into a lazily created UserInfo with 1/2 codes or replace the whole
 * info map, and both paths set addInfoFilled. The lateinit string fields must be assigned before
 * any getter or conversion method reads them.
 */
package su.priritia.pivnoidvor.test

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.utils.asBirthDateString
import su.priritia.pivnoidvor.helpers.utils.logi
import su.priritia.pivnoidvor.model.AdditionalSettingsData
import su.priritia.pivnoidvor.model.MainSettingsData

class User {
    private var infoField: UserInfo? = null //todo remove

    private var infoMapField: Map<Int, Any>? = null

    lateinit var phone: String
    var points = 0
    lateinit var name: String
    lateinit var email: String
    var lastBirthDateEditTime: Long = 0
    lateinit var birthDate: String
    lateinit var gender: String
    var addInfoFilled = false

    /**
     * True once at least 365 days (31,536,000,000 ms) have passed since the last stamp; with the
     * default stamp of 0 this holds at once.
     */
    fun canEditBirthDate(): Boolean = (System.currentTimeMillis() - lastBirthDateEditTime) >= 31_536_000_000 // 365 days in millis

    fun justUpdateBirthDate() {
        lastBirthDateEditTime = System.currentTimeMillis()
    }

    /**
     * The first read creates and caches a UserInfo, so applyAdditionalSettings(data) can change it
     * without a null check.
     */
    var info: UserInfo
        get() = infoField ?: UserInfo().apply { infoField = this }
        set(value) {
            infoField = value
        }

    /**
     * Same lazy pattern: the first read stores an empty HashMap and returns it.
     */
    val infoMap: Map<Int, Any> get() = (infoMapField ?: hashMapOf<Int, Any>().apply { infoMapField = this }) as HashMap<Int, Any>

    fun setInfomap(info: Map<Int, Any>) {
        infoMapField = info
    }

    /**
     * Expects three dot-separated numbers in day.month.year order, e.g. "05.03.1990" gives [5, 3,
     * 1990]; fewer parts or non-digits throw.
     */
    fun birthDateAsIntArray(): Array<Int> {
        val parts = birthDate.split(".")
        println(parts)
        val d = parts[0].toInt()
        val m = parts[1].toInt()
        val y = parts[2].toInt()
        return arrayOf(d, m, y)
    }

    fun birthDateAsStringArray(): Array<String> {
        val parts = birthDate.split(".")
        println(parts)
        return arrayOf(parts[0], parts[1], parts[2])
    }

    /**
     * Only the exact lowercase strings "male" and "female" map; any other value throws.
     */
    fun genderAsType(): Consts.Gender {
        return when (gender) {
            "male" -> Consts.Gender.MALE
            "female" -> Consts.Gender.FEMALE
            else -> throw IllegalArgumentException("undefined gender")
        }
    }

    fun applyMainSettingsChanges(data: MainSettingsData) {
        name = data.name
        phone = data.phoneNumber
        // Comparing in formatted string form means resubmitting the same date does not restart the
        // yearly edit window.
        if (birthDate != data.birthDate.asBirthDateString()) {
            birthDate = data.birthDate.asBirthDateString()
            justUpdateBirthDate()
            logi("justUpdate")
        }
        email = data.email!!
        gender = data.gender.name.lowercase()
    }

    fun applyAdditionalSettings(data: AdditionalSettingsData) {
        info.apply {
            // Stores 1 for YES and 2 for any other status, matching the decoding in UserInfo.
            withCar = if (data.carAvailable == Consts.CarStatus.YES) 1 else 2
            incomeLevel = data.incomeLevel
            address = data.address
            single = if (data.familyStatus == Consts.FamilyStatus.SINGLE) 1 else 2
            addInfoFilled = true
        }
    }

    /**
     * Replaces the map reference outright instead of merging into it.
     */
    fun applyAdditionalSettings(map: HashMap<Int, Any>) {
        infoMapField = map
        addInfoFilled = true
    }


}
