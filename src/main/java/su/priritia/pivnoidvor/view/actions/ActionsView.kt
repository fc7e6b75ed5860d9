/*
 * Renders a list of bottom-sheet actions as stacked ActionItemView rows inside llRoot, and reports
 * which row was tapped through actionListener.
 */
package su.priritia.pivnoidvor.view.actions

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.LinearLayoutCompat

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.IBottomSheetAction
import su.priritia.pivnoidvor.view.CustomListItemView

class ActionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<List<IBottomSheetAction>>(context, attrs) {

    private lateinit var llRoot: LinearLayoutCompat
    /**
     * Read at click time, so it can be set before or after setData; while it is null, taps do
     * nothing.
     */
    var actionListener: ((IBottomSheetAction) -> Unit)? = null

    init {
        setMatchWrap()
    }

    override fun setData(model: List<IBottomSheetAction>) {
        // Clears the previous rows so that binding a new list replaces them rather than appending;
        // an empty list leaves the container empty.
        llRoot.removeAllViews()
        model.forEach { action ->
            val v = ActionItemView(context)
            v.setOnClickListener {
                actionListener?.invoke(action)
            }
            v.setData(action)
            llRoot.addView(v)
        }
    }

    override fun build(v: FrameLayout) {
        llRoot = v.findViewById(R.id.llRoot)
    }

    override fun getLayoutRes(): Int = R.layout.view_actions
}
