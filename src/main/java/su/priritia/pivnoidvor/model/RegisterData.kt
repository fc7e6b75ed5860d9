package su.priritia.pivnoidvor.model

import java.io.Serializable

import su.priritia.pivnoidvor.helpers.utils.tryAddPlusToStart

class RegisterData : Serializable {
    /**
     * These lateinit fields throw if read before they are set, and that includes
     * getPhoneNumberWithPlus and asLoginData.
     */
    lateinit var phoneNumber: String
    lateinit var confirmCode: String
    lateinit var birthDate: Array<Int>

    fun getPhoneNumberWithPlus() = tryAddPlusToStart(phoneNumber)

    /**
     * Sends the phone number with the plus added, not the raw phoneNumber.
     */
    fun asLoginData() = LoginData(
            phoneNumber = this.getPhoneNumberWithPlus(),
            conformCode = this.confirmCode
    )
}
