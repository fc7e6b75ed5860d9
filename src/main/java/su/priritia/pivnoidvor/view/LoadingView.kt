/*
 * Loading item view with no bindings. build and setData ignore their input, so it just shows
 * view_loading, set up through setMatchWrap in init.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.LoadingModel

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomListItemView<LoadingModel>(context, attrs, defStyleAttr)   {

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {}

    override fun getLayoutRes(): Int {
        return R.layout.view_loading
    }

    override fun setData(model: LoadingModel) {}
}
