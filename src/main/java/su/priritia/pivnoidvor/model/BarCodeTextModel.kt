/*
 * Holds a profile's phone and promo code under the Gson names Phone and PromoCode and turns them
 * into a single barcode string. Both fields are lateinit and only make fills them, so
 * simplifiedCode throws on an unfilled instance.
 */
package su.priritia.pivnoidvor.model

import com.google.gson.annotations.SerializedName
import su.priritia.pivnoidvor.helpers.utils.tryAddPlusToStart
import su.priritia.pivnoidvor.helpers.utils.tryRemovePlusAndSevenFromStart
import su.priritia.pivnoidvor.network.model.ProfileInfo

class BarCodeTextModel private constructor() {
    @SerializedName("PromoCode")
    lateinit var code: String

    @SerializedName("Phone")
    lateinit var phone: String

    val simplifiedCode: String
        get() {
            // make stores the phone through tryAddPlusToStart, but here it goes through
            // tryRemovePlusAndSevenFromStart; the result has the form phone;code.
            val sb = StringBuilder()
                    .append(phone.tryRemovePlusAndSevenFromStart())
                    .append(";")
                    .append(code)
            return sb.toString()
        }

    companion object {
        fun make(user: ProfileInfo): BarCodeTextModel {
            val barCodeModel = BarCodeTextModel()
            barCodeModel.phone = user.phoneMobile.tryAddPlusToStart()
            barCodeModel.code = user.promoCode
            return barCodeModel
        }
    }
}
