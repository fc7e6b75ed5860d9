/*
 * Shows one bottom-sheet action as a single text row: build looks up the title view in the
 * inflated layout, and setData copies the action's text into it.
 */
package su.priritia.pivnoidvor.view.actions

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.IBottomSheetAction
import su.priritia.pivnoidvor.view.CustomListItemView

class ActionItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<IBottomSheetAction>(context, attrs) {

    /**
     * Assigned only in build; as a lateinit property it throws if setData reads it before build
     * has run.
     */
    private lateinit var tvTitle: AppCompatTextView

    init {
        setMatchWrap()
    }

    override fun setData(model: IBottomSheetAction) {
        tvTitle.setText(model.actionText)
    }

    override fun build(v: FrameLayout) {
        tvTitle =
            v.findViewById(R.id.tvTitle)
    }

    override fun getLayoutRes(): Int = R.layout.view_action_item
}
