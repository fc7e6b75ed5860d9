/*
 * Yes/no dialog with a title that reports which button was tapped through buttonListener. Clicks
 * do not dismiss it; the listener receives the dialog and decides what to do with it.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates
import su.priritia.pivnoidvor.R

class ConfirmDialog : BaseAlertDialog {

    internal lateinit var tvTitle: AppCompatTextView
    private lateinit var llButtons: LinearLayoutCompat
    private lateinit var tvCancel: AppCompatTextView
    private lateinit var tvOK: AppCompatTextView

    var buttonListener: ((dialog: ConfirmDialog, positive: Boolean) -> Unit)? = null

    /**
     * The views are bound during the base constructor, so a title assigned afterwards, as make
     * does, reaches tvTitle at once; the guard keeps the setter from failing if tvTitle is not
     * bound.
     */
    var title: String? by Delegates.observable(null) { _, _, nv ->
        if (::tvTitle.isInitialized) {
            tvTitle.text = nv
        }
    }

    constructor(context: Context) : super(context) {

    }

    override fun getLayoutRes() = R.layout.dialog_confirm

    override fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        llButtons = findViewById(R.id.llButtons)
        tvCancel = findViewById(R.id.tvCancel)
        tvOK = findViewById(R.id.tvOK)

    }

    override fun onCreateView() {
        tvCancel.setOnClickListener {
            buttonListener?.invoke(this, false)
        }
        tvOK.setOnClickListener {
            buttonListener?.invoke(this, true)
        }
    }

    companion object {
        @JvmStatic
        fun make(context: Context, title: String?, buttonListener: ((dialog: ConfirmDialog, positive: Boolean) -> Unit)?): ConfirmDialog {
            // The dialog is already showing when the constructor returns, so title and listener
            // are set on a visible dialog; a tap before the listener is set does nothing.
            val dlg = ConfirmDialog(context)
            dlg.title = title
            dlg.buttonListener = buttonListener
            return dlg
        }
    }
}
