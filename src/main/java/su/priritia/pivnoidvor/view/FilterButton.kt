/*
 * Shows a filter button whose icon switches between an active and a default drawable as Boolean
 * values arrive from an RxJava stream, since the view is itself an Observer<Boolean>. onSubscribe
 * keeps the current Disposable and disposes any earlier one, and detaching from the window
 * disposes it. Click listeners set on this view are handed to the inner button from the layout.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import su.priritia.pivnoidvor.R

class FilterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomView(context, attrs), Observer<Boolean> {

    init {
        setMatchWrap()
    }

    companion object {
        private val FILTERS_ACTIVE = R.drawable.ic_settings_yellow_active
        private val FILTERS_DEFAULT = R.drawable.ic_settings_yellow_default
    }

    private var disposable: Disposable? = null

    private lateinit var btFilter: Button

    override fun getLayoutRes(): Int {
        return R.layout.view_selected_filter
    }

    override fun build(v: FrameLayout) {
        btFilter = v.findViewById(R.id.btFilter)
    }

    private fun setActive() {
        btFilter.setIcon(FILTERS_ACTIVE)
    }

    private fun setDefault() {
        btFilter.setIcon(FILTERS_DEFAULT)
    }


    private fun setListener(l: OnClickListener?) {
        btFilter.setOnClickListener(l)
    }


    /**
     * Clicks are routed to the inner btFilter, not to this frame, so btFilter must already be
     * assigned by build or the lateinit access throws.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        setListener(l)
    }

    override fun onDetachedFromWindow() {
        // Disposing before detaching stops further onNext calls from changing icons on a view that
        // has left the window.
        disposable?.dispose()
        super.onDetachedFromWindow()
    }


    /**
     * True   - Активны
     * False - Не активны
     */
    override fun onNext(t: Boolean) {
        if (t) setActive() else setDefault()
    }

    /**
     * Errors and completion leave the icon at whatever the last onNext set.
     */
    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
        // Disposing the previous subscription first means only the newest stream drives the icon.
        disposable?.dispose()
        disposable = d
    }
}
