/*
 * Base for dialogs that build and show themselves as soon as they are constructed. The constructor
 * removes the title bar, makes the window background transparent, then calls getLayoutRes,
 * initViews and onCreateView before show. All of this runs before any subclass constructor body or
 * property initializer.
 */
package su.priritia.pivnoidvor.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager

abstract class BaseAlertDialog : Dialog {

    private var _cancelable: Boolean = true

    constructor(context: Context) : super(context) {
        build()
    }

    constructor(context: Context, cancelable: Boolean) : this(context) {
        _cancelable = cancelable
        // build() already ran with the default value, so apply the requested one here
        setCancelable(cancelable)
    }

    private fun build() {
        backg()
        buildUI()
    }

    private fun backg() {
        // Must come before setContentView, because Android accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setCancelable(_cancelable)
    }

    private fun buildUI() {
        setContentView(getLayoutRes())
        initViews()
        onCreateView()
        show()
    }

    protected abstract fun getLayoutRes(): Int

    protected abstract fun initViews()

    protected abstract fun onCreateView()

    protected fun fullScreen() {
        this.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

}
