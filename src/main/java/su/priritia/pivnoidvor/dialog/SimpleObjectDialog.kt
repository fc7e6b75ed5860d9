/*
 * Builds a list dialog whose entries are arbitrary objects, each shown through a label function
 * from the caller, and hands the tapped object itself to an ICommand<T>. Callers chain setTitle,
 * setData and setSelectCallback, then call make, which shows the dialog only once data is set.
 * Labels and objects are kept together as pairs in one list, so an item's position in the dialog
 * indexes straight back to its object.
 */
package su.priritia.pivnoidvor.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.core.content.ContextCompat
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform

/**
 *  Диалог со списком вариантов возвращающий объект при выборе
 */
class SimpleObjectDialog<T>(private val context: Context) {

    private var title: String? = null
    private var displayedValues: List<Pair<String, T>>? = null
    /**
     * Optional: when it is null, tapping an item just closes the dialog and nothing is reported.
     */
    private var selectCallback: ICommand<T>? = null

    fun setSelectCallback(selectCallback: ICommand<T>): SimpleObjectDialog<T> {
        this.selectCallback = selectCallback
        return this
    }

    fun setTitle(title: String): SimpleObjectDialog<T> {
        this.title = title
        return this
    }

    fun setData(displayedValues: Array<T>, toString: (T) -> String): SimpleObjectDialog<T> {
        this.displayedValues = asPairOfStringAndObjectList(displayedValues, toString)
        return this
    }

    fun setData(displayedValues: List<T>, toString: (T) -> String): SimpleObjectDialog<T> {
        this.displayedValues = asPairOfStringAndObjectList(displayedValues, toString)
        return this
    }

    fun make() {
        // Without setData this does nothing; setting only a title or a callback never shows a
        // dialog.
        if (displayedValues != null) show()
    }

    private fun show() {
        val builder = AlertDialog.Builder(context)
        if (title != null) builder.setTitle(title)
        val listener = createClickListener()
        val array = pairListAsString(displayedValues)
        builder.setItems(listAsArray(array), listener)
        builder.setNegativeButton(context.resources.getString(R.string.cancel), listener)

        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(context, R.color.black_11))
        }
        dialog.show()
    }

    /**
     * @return [DialogInterface.OnClickListener]
     */
    private fun createClickListener(): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialogInterface, i ->
                if (i == DialogInterface.BUTTON_NEGATIVE) {
                    dialogInterface.cancel()

                } else {
                    // i is the zero-based item position, so tapping the second label picks
                    // displayedValues[1].second. make shows the dialog only when displayedValues
                    // is non-null.
                    selectCallback?.exec(displayedValues!![i].second)
                }
            }

    /**
     * Maps each pair to its label for setItems.
     */
    private fun pairListAsString(l: List<Pair<String, T>>?): List<String> =
            UtilsTransform.asStringList(l) { pair -> pair.first }

    private fun listAsArray(l: List<String>): Array<String> = l.toTypedArray()

    companion object {

        // Pairs each element with its label in the same order, so [a, b] with toString = { it.name
        // } gives [(a.name, a), (b.name, b)]. An empty input gives an empty list.
        fun <T> asPairOfStringAndObjectList(array: Array<T>, toString: (T) -> String): List<Pair<String, T>> {
            val list = ArrayList<Pair<String, T>>()
            for (i in array.indices) {
                list.add(Pair(toString(array[i]), array[i]))
            }
            return list
        }

        fun <T> asPairOfStringAndObjectList(list: List<T>, toString: (T) -> String): List<Pair<String, T>> {
            val list1 = ArrayList<Pair<String, T>>()
            for (i in list.indices) {
                list1.add(Pair(toString(list[i]), list[i]))
            }
            return list1
        }

    }
}
