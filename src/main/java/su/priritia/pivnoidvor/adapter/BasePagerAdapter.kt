package su.priritia.pivnoidvor.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One page per item; the page view is made by getView and added to the pager.
 */
abstract class BasePagerAdapter<T>(private val items: List<T>) : PagerAdapter() {

    abstract fun getView(container: ViewGroup, item: T): View

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(container, items[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
