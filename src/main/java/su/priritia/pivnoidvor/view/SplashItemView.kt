/*
 * List item that shows the drawable resource held by a SplashModel.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.SplashModel

class SplashItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : CustomListItemView<SplashModel>(context, attributeSet, defStyleAttr) {

    init {
        setMatchMatch()
    }

    private lateinit var image: ImageView

    override fun getLayoutRes(): Int = R.layout.view_splash_item

    /**
     * image is assigned in build, so setData must come after it; model.img is passed as a resource
     * id.
     */
    override fun setData(model: SplashModel) {
        image.setImageResource(model.img)
    }

    override fun build(v: FrameLayout) {
        image = v.findViewById(R.id.ivSplashItem)
    }
}
