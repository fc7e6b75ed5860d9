/*
 * Builds a one-shot AlertDialog that lists string variants and passes the index of the tapped item
 * to an ICommand<Int>. Every build overload constructs the object and shows it at once. The
 * secondary constructors turn List variants and resource-id titles into the String? and
 * Array<String> that the primary constructor holds. One listener serves both the item list and the
 * Cancel button, and it tells them apart by its index argument.
 */
package su.priritia.pivnoidvor.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.core.content.ContextCompat
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand

/**
 * Диалог со списком вариантов
 */
class SimpleListDialog private constructor(
        private val context: Context,
        private val title: String?,
        private val displayedValues: Array<String>) {

    companion object {

        /**
         * The overloads without l leave selectCallback unset, so setSelectCallback must be called
         * before the user taps an item, or the lateinit access throws.
         */
        fun build(context: Context, title: String?, variants: Array<String>, l: ICommand<Int>): SimpleListDialog =
                SimpleListDialog(context, title, variants)
                        .apply { selectCallback = l }
                        .apply { show() }

        fun build(context: Context, title: Int, variants: List<String>, l: ICommand<Int>): SimpleListDialog =
                SimpleListDialog(context, title, variants)
                        .apply { selectCallback = l }
                        .apply { show() }

        fun build(context: Context, title: String, variants: List<String>, l: ICommand<Int>): SimpleListDialog =
                SimpleListDialog(context, title, variants)
                        .apply { selectCallback = l }
                        .apply { show() }

        fun build(context: Context, title: String?, variants: Array<String>): SimpleListDialog =
                SimpleListDialog(context, title, variants)
                        .apply { show() }

        fun build(context: Context, title: Int, variants: List<String>): SimpleListDialog =
                SimpleListDialog(context, title, variants)
                        .apply { show() }

        fun build(context: Context, title: String, variants: List<String>): SimpleListDialog =
                SimpleListDialog(context, title, variants)
                        .apply { show() }
    }

    /**
     * Resolves the title from a string resource id. A List of two variants becomes an Array of
     * size two in the same order, so the indices still match.
     */
    private constructor(context: Context, title: Int, displayedValues: List<String>) : this(
            context = context,
            title = context.resources.getString(title),
            displayedValues = displayedValues.toTypedArray())

    private constructor(context: Context, title: String, displayedValues: List<String>) : this(
            context = context,
            title = title,
            displayedValues = displayedValues.toTypedArray())

    /**
     * Has no initial value and is read only in the click listener.
     */
    private lateinit var selectCallback: ICommand<Int>

    fun setSelectCallback(selectCallback: ICommand<Int>) {
        this.selectCallback = selectCallback
    }

    private fun show() {
        val builder = AlertDialog.Builder(context)
        if (title != null) builder.setTitle(title)
        val listener = createClickListener()
        builder.setItems(displayedValues, listener)
        builder.setNegativeButton(context.resources.getString(R.string.cancel), listener)

        val dialog = builder.create()
        // Recolors Cancel in the show listener because AlertDialog creates its buttons only when
        // shown, so getButton would return null before then.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(context, R.color.black_11))
        }
        dialog.show()
    }

    /**
     * @return [DialogInterface.OnClickListener]
     */
    private fun createClickListener(): DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialogInterface, i ->
        if (i == DialogInterface.BUTTON_NEGATIVE) {
            dialogInterface.cancel()

        } else {
            // An item tap passes its zero-based position, so the third variant gives 2. The Cancel
            // button passes BUTTON_NEGATIVE, which is negative and cannot clash with a position.
            selectCallback.exec(i)
        }
    }
}
