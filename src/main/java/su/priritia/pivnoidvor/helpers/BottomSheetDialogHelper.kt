/*
 * Builds a Material bottom sheet dialog around a content view and shows it at once. The view is
 * either passed in, with its own context used for the dialog, or produced by a callback that gets
 * the new dialog.
 */
package su.priritia.pivnoidvor.helpers

import android.content.Context
import android.content.DialogInterface
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

object BottomSheetDialogHelper {

    @JvmStatic
    fun make(
        customView: View,
        dismissListener: DialogInterface.OnDismissListener? = null
    ): BottomSheetDialog =
        BottomSheetDialog(customView.context).apply {
            setContentView(customView)
            if (dismissListener != null) setOnDismissListener(dismissListener) else setOnDismissListener { dismiss() }
            show()
        }

    @JvmStatic
    fun make(context: Context, block: (BottomSheetDialog) -> View) =
        BottomSheetDialog(context).apply {
            // The block gets the dialog before any content is set, so the view it returns can keep
            // the dialog, for example to close it from a button.
            setContentView(block(this))
            show()
        }
}
