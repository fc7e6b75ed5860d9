/*
 * List item view that draws a barcode image from a code string and a format. setData defers
 * drawing with post so the bitmap is encoded at the image view's laid-out width and height. If
 * encoding fails, the error is printed and the image is cleared.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.BarCodeHelper
import su.priritia.pivnoidvor.model.BarCodeModel

class BarCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<BarCodeModel>(context, attrs, defStyleAttr) {

    private lateinit var ivBarCodeImage: ImageView

    init {
        setMatchMatch()
    }


    override fun build(v: FrameLayout) {
        ivBarCodeImage = v.findViewById(R.id.ivBarCodeImage)
    }

    override fun setData(model: BarCodeModel) {
        // posted so the image view already has its measured size
        post {
            // Both model fields are required; a null code or format throws inside the posted task.
            setBarcode(model.code!!, model.format!!)
        }
    }

    //можно перенести дальше, на уровень app?
    private fun setBarcode(code: String, format: BarcodeFormat) {
        // A WriterException yields null, and setImageBitmap(null) then clears any barcode shown
        // before.
        val bitmap = try {
            BarCodeHelper.encodeAsBitmap(
                code, format,
                ivBarCodeImage.width,
                ivBarCodeImage.height
            )
        }catch (e: WriterException){
            e.printStackTrace()
            null
        }
        ivBarCodeImage.setImageBitmap(bitmap)
    }

    override fun getLayoutRes(): Int = R.layout.view_barcode
}
