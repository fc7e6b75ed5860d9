/*
 * Builds the list item shown as BARCODE, holding the code text and a ZXing format. The private
 * constructor leaves both fields null, so a filled instance comes only from one of the two make
 * factories.
 */
package su.priritia.pivnoidvor.model

import com.google.zxing.BarcodeFormat
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.model.ProfileInfo

class BarCodeModel private constructor() : ListItem {
    var code: String? = null
    var format: BarcodeFormat? = null

    override val itemType: Consts.ViewType
        get() = Consts.ViewType.BARCODE

    companion object {
        fun make(text: String, format: BarcodeFormat): BarCodeModel {
            val barcodeModel = BarCodeModel()
            barcodeModel.code = text
            barcodeModel.format = format
            return barcodeModel
        }

        @JvmOverloads
        fun make(info: ProfileInfo, format: BarcodeFormat = Consts.DEFAULT_BARCODE_FORMAT): BarCodeModel {
            val barcodeModel = BarCodeModel()
            // On the profile path the code is BarCodeTextModel.simplifiedCode, which joins the
            // phone and promo code with a semicolon.
            barcodeModel.code = BarCodeTextModel.make(info).simplifiedCode
            barcodeModel.format = format
            return barcodeModel
        }
    }
}
