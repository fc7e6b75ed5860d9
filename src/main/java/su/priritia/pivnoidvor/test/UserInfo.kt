/*
 * Legacy holder of additional profile answers as integer codes: 1 and 2 decode to the SINGLE/YES
 * and MARRIED/NO enum values, and any other value, including the default 0, decodes to UNDEFINED.
 */
package su.priritia.pivnoidvor.test

import su.priritia.pivnoidvor.Consts

@Deprecated("user info as map now")
class UserInfo {
    var incomeLevel = 0
    var single = 0
    var address: String? = null
    var withCar = 0

    fun familyStatusAsType(): Consts.FamilyStatus {
        return when (single) {
            1 -> Consts.FamilyStatus.SINGLE
            2 -> Consts.FamilyStatus.MARRIED
            else -> Consts.FamilyStatus.UNDEFINED
        }
    }

    fun carStatusAsType(): Consts.CarStatus {
        return when (withCar) {
            1 -> Consts.CarStatus.YES
            2 -> Consts.CarStatus.NO
            else -> Consts.CarStatus.UNDEFINED
        }
    }
}
