/*
 * Entry screen of the feedback section, with three text rows and a toolbar whose left button opens
 * the menu. Each row gets the same clickable colour and its own click action. Only the first row
 * switches to another screen, FEEDBACK_COMMENT; the other two call toastDev.
 */
package su.priritia.pivnoidvor.fragments.feedback

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.utils.addClickable
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class FeedbackFragment : BaseFragment() {

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tvFeedback1 = v.findViewById(R.id.tvFeedback1)
        tvFeedback2 = v.findViewById(R.id.tvFeedback2)
        tvFeedback3 = v.findViewById(R.id.tvFeedback3)
    }

    override fun onCreateView(v: View) {
        setListeners()
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.MENU) { openMenu() }
        // All three rows share CLICKABLE_COLOR, and the click listener is set on the value
        // addClickable returns.
        tvFeedback1.addClickable(CLICKABLE_COLOR).setOnClickListener { toFeedbackComment() }
        tvFeedback2.addClickable(CLICKABLE_COLOR).setOnClickListener { toPoll() }
        tvFeedback3.addClickable(CLICKABLE_COLOR).setOnClickListener { toMysteryShopper() }
    }

    private fun toMysteryShopper() {
        toastDev("toMysteryShopper()")
    }

    private fun toPoll() {
        toastDev("toPoll()")
    }

    /**
     * No arguments are passed; the comment screen reads the selected theme id from the shared
     * mainViewModel instead.
     */
    private fun toFeedbackComment() {
        switchFragment(Fragments.FEEDBACK_COMMENT)
    }

    override fun getFragmentType() = Fragments.FEEDBACK

    override fun getLayout() = R.layout.fragment_feedback


    companion object {
        private const val CLICKABLE_COLOR = R.color.yellow_ea
    }

    private lateinit var toolbar: Toolbar
    private lateinit var tvFeedback1: AppCompatTextView
    private lateinit var tvFeedback2: AppCompatTextView
    private lateinit var tvFeedback3: AppCompatTextView

}
