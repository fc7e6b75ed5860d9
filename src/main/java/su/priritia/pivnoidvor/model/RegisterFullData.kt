/*
 * Holds the fields collected for a full registration; each is lateinit, so reading one before it
 * is assigned throws UninitializedPropertyAccessException.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.utils.tryAddPlusToStart

class RegisterFullData {
    lateinit var name: String
    lateinit var email: String
    lateinit var phone: String
    lateinit var pass: String
    lateinit var birthDate: String
    lateinit var code: String
    lateinit var gender: Consts.Gender
    lateinit var city: String

    /**
     * Needs phone to be set, returns tryAddPlusToStart applied to it and leaves the stored phone
     * unchanged.
     */
    fun getPhoneNumberWithPlus(): String {
        return phone.tryAddPlusToStart()
    }
}
