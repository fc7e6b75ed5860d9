/*
 * Item view for a loading model that takes no data. build and setData do nothing, so it only shows
 * the view_loading_main layout, sized with setMatchMatch rather than the setMatchWrap used by
 * LoadingView.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.LoadingModel

class LoadingMainView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CustomListItemView<LoadingModel>(context, attrs, defStyleAttr) {

    init {
        setMatchMatch()
    }

    override fun build(v: FrameLayout) {
    }

    override fun setData(model: LoadingModel) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_loading_main
    }
}
