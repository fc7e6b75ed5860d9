/*
 * Collects phone, confirm code and birth date during registration. Reading a lateinit field before
 * it is set throws, including from asLoginData.
 */
package su.priritia.pivnoidvor.model

import java.io.Serializable

import su.priritia.pivnoidvor.helpers.utils.tryAddPlusToStart

class RegisterData : Serializable {
    lateinit var phoneNumber: String
    lateinit var confirmCode: String
    lateinit var birthDate: Array<Int>

    fun getPhoneNumberWithPlus() = phoneNumber.tryAddPlusToStart()

    fun asLoginData() = LoginData(
            login = this.getPhoneNumberWithPlus(),
            pass = this.confirmCode
    )
}
