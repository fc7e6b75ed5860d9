/*
 * Supplies the two info tabs. Position 0 is InfoMainFragment and every other position is
 * InfoAdditionalFragment. Page titles come from string resources through a weakly held context, so
 * the adapter does not keep the context alive. Once that context is gone, the titles fall back to
 * fixed Russian strings.
 */
package su.priritia.pivnoidvor.fragments

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.lang.ref.WeakReference

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.info.InfoAdditionalFragment
import su.priritia.pivnoidvor.fragments.info.InfoMainFragment

class MyPagerAdapter(context: Context?, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val reference: WeakReference<Context> = WeakReference(context)
    override fun getItem(position: Int): Fragment {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so a
        // new instance is created each time.
        return if (position == 0) InfoMainFragment() else InfoAdditionalFragment()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (position == 0) {
            return reference.get()?.getString(R.string.main_info) ?: DEFAULT_0_TITLE
        }
        return reference.get()?.getString(R.string.additional_info) ?: DEFAULT_ELSE_TITLE
    }

    override fun getCount(): Int {
        return COUNT
    }

    companion object {
        /**
         * Must match the positions getItem and getPageTitle handle.
         */
        private const val COUNT = 2
        private const val DEFAULT_0_TITLE = "Основная"
        private const val DEFAULT_ELSE_TITLE = "Дополнительная"
    }
}
