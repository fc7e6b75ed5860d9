/*
 * Bottom bar of section icons that highlights the chosen section and reports taps. build binds
 * five image views and wires their clicks. Each click first redraws the icons through setSection
 * and only then passes the section to sectionListener. Highlighting resets the four section icons
 * to their default drawables and then sets the active drawable on the one picked, so at most one
 * icon is active at a time. The main button has no icon swap of its own, and tapping it mutes the
 * other four.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.Section
import su.priritia.pivnoidvor.helpers.icommand.ICommand

class MainBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomView(context, attrs, defStyleAttr) {

    companion object {
        private val PROMO_DEFAULT = R.drawable.ic_mainbar_promo_default
        private val PROMO_ACTIVE = R.drawable.ic_mainbar_promo_active
        private val PIN_DEFAULT = R.drawable.ic_mainbar_pin_default
        private val PIN_ACTIVE = R.drawable.ic_mainbar_pin_active
        private val MENU_DEFAULT = R.drawable.ic_mainbar_menu_default
        private val MENU_ACTIVE = R.drawable.ic_mainbar_menu_active
        private val CART_DEFAULT = R.drawable.ic_mainbar_cart_default
        private val CART_ACTIVE = R.drawable.ic_mainbar_cart_active

        @JvmStatic
        private fun backgForSection(section: Section, active: Boolean) : Int {
            return when(section) {
                Section.CONTACTS -> if (active) PIN_ACTIVE else PIN_DEFAULT
                Section.PROMOS -> if (active) PROMO_ACTIVE else PROMO_DEFAULT
                Section.CART -> if (active) CART_ACTIVE else CART_DEFAULT
                Section.MENU -> if (active) MENU_ACTIVE else MENU_DEFAULT
                else -> 0
            }

        }
    }

    lateinit private var ivToolbarContacts: AppCompatImageView
    lateinit private var ivToolbarNewsPromos: AppCompatImageView
    lateinit private var ivToolbarCart: AppCompatImageView
    lateinit private var ivToolbarMenu: AppCompatImageView
    lateinit private var ivToolbarMain: AppCompatImageView

    var sectionListener: ICommand<Section>? = null

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        ivToolbarContacts = v.findViewById(R.id.ivToolbarContacts)
        ivToolbarNewsPromos = v.findViewById(R.id.ivToolbarNewsPromos)
        ivToolbarCart = v.findViewById(R.id.ivToolbarCart)
        ivToolbarMenu = v.findViewById(R.id.ivToolbarMenu)
        ivToolbarMain = v.findViewById(R.id.ivToolbarMain)
        // Listeners are attached only once the views are bound, because they reference the
        // lateinit fields.
        setListeners()
    }

    /**
     * Can be called from outside to match the bar to the shown screen without firing
     * sectionListener. Any section outside the four, such as MAIN, leaves all icons muted.
     */
    fun setSection(s: Section) {
        when (s) {
            Section.CONTACTS -> setCheck(ivToolbarContacts, Section.CONTACTS)
            Section.CART -> setCheck(ivToolbarCart, Section.CART)
            Section.MENU -> setCheck(ivToolbarMenu, Section.MENU)
            Section.PROMOS -> setCheck(ivToolbarNewsPromos, Section.PROMOS)
            else -> muteAll()
        }
    }

    private fun setCheck(iv: ImageView, section: Section) {
        // Muting first keeps only one icon active. For example, going from CART to MENU resets the
        // cart icon to CART_DEFAULT and then sets MENU_ACTIVE.
        muteAll()
        iv.setImageResource(backgForSection(section, true))
    }

    /**
     * ivToolbarMain is left out, so its image is never changed here.
     */
    private fun muteAll() {
        ivToolbarContacts.setImageResource(backgForSection(Section.CONTACTS, false))
        ivToolbarCart.setImageResource(backgForSection(Section.CART, false))
        ivToolbarMenu.setImageResource(backgForSection(Section.MENU, false))
        ivToolbarNewsPromos.setImageResource(backgForSection(Section.PROMOS, false))
    }

    private fun setListeners() {
        ivToolbarContacts.setOnClickListener { click(Section.CONTACTS) }
        ivToolbarCart.setOnClickListener { click(Section.CART) }
        ivToolbarMenu.setOnClickListener { click(Section.MENU) }
        ivToolbarNewsPromos.setOnClickListener { click(Section.PROMOS) }
        // MAIN has no highlighted state, so this tap only mutes the section icons before notifying
        // the listener.
        ivToolbarMain.setOnClickListener { click(Section.MAIN) }
    }

    private fun click(s: Section) {
        // The icons update before the listener runs, so the bar already shows s when the listener
        // is called.
        setSection(s)
        sectionListener?.exec(s)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_main_bar
    }

}
