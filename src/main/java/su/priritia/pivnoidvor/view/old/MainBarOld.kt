/*
 * Draws a bar of section buttons and tracks which one is highlighted. build binds the frames and
 * icons, then wires the clicks. Each click first highlights its section through setSection and
 * then reports it to the ICommand set by setSectionListener. Highlighting dims four icons to 0.6
 * alpha and raises the chosen one to 1, and the main icon's alpha is never changed here.
 * setSectionListener must be called before the first click, because listener is lateinit.
 */
package su.priritia.pivnoidvor.view.old

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.Section
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.view.CustomView

class MainBarOld : CustomView {

    private lateinit var frameContacts: FrameLayout
    private lateinit var frameNewsPromos: FrameLayout
    private lateinit var frameMain: FrameLayout
    private lateinit var frameFriends: FrameLayout
    private lateinit var frameMenu: FrameLayout
    private lateinit var ivToolbarContacts: ImageView
    private lateinit var ivToolbarNewsPromos: ImageView
    private lateinit var ivToolbarFriends: ImageView
    private lateinit var ivToolbarMenu: ImageView
    private lateinit var ivToolbarMain: ImageView
    private lateinit var listener: ICommand<Section>

    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        frameContacts = v.findViewById(R.id.frameContacts)
        frameNewsPromos = v.findViewById(R.id.frameNewsPromos)
        frameMain = v.findViewById(R.id.frameMain)
        frameFriends = v.findViewById(R.id.frameFriends)
        frameMenu = v.findViewById(R.id.frameMenu)
        ivToolbarContacts = v.findViewById(R.id.ivToolbarContacts)
        ivToolbarNewsPromos = v.findViewById(R.id.ivToolbarNewsPromos)
        ivToolbarFriends = v.findViewById(R.id.ivToolbarFriends)
        ivToolbarMenu = v.findViewById(R.id.ivToolbarMenu)
        ivToolbarMain = v.findViewById(R.id.ivToolbarMain)
        setListeners()
    }

    /**
     * Sections other than the four matched ones, such as MAIN, leave every icon dimmed.
     */
    fun setSection(s: Section) {
        when (s) {
            Section.CONTACTS -> setCheck(ivToolbarContacts)
            Section.PROMOS -> setCheck(ivToolbarNewsPromos)
            Section.FRIENDS -> setCheck(ivToolbarFriends)
            Section.MENU -> setCheck(ivToolbarMenu)
            else -> muteAll()
        }
    }

    /**
     * Dims everything first so only one icon is ever at alpha 1. For example, moving from CONTACTS
     * to MENU returns the contacts icon to 0.6.
     */
    private fun setCheck(iv: ImageView) {
        muteAll()
        iv.alpha = 1f
    }

    fun muteAll() {
        ivToolbarContacts.alpha = 0.6f
        ivToolbarFriends.alpha = 0.6f
        ivToolbarMenu.alpha = 0.6f
        ivToolbarNewsPromos.alpha = 0.6f
    }

    /**
     * The main entry listens on its icon, while the other four listen on their surrounding frames.
     */
    private fun setListeners() {
        frameContacts.setOnClickListener { click(Section.CONTACTS) }
        frameFriends.setOnClickListener { click(Section.FRIENDS) }
        frameMenu.setOnClickListener { click(Section.MENU) }
        frameNewsPromos.setOnClickListener { click(Section.PROMOS) }
        ivToolbarMain.setOnClickListener { click(Section.MAIN) }
    }

    fun setSectionListener(l: ICommand<Section>) {
        listener = l
    }

    /**
     * The highlight is updated before the listener runs, so the bar already shows the new section
     * when the callback fires.
     */
    private fun click(s: Section) {
        setSection(s)
        listener.exec(s)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_main_bar_old
    }
}
