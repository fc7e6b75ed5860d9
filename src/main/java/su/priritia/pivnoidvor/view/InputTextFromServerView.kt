/*
 * Shows one server-described text field: a title and an edit box that reports each edit, tagged
 * with the field's id, through changeListener. build binds the two child views, so it must run
 * before setData, withArrow or isDataFilled touch them. setData fills the title from model.value,
 * pre-fills the box from model.currentValue when present, and installs the check that isDataFilled
 * hands out.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import kotlin.properties.Delegates
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTextWatcher
import su.priritia.pivnoidvor.model.ContentField

class InputTextFromServerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<ContentField>(context, attrs) {

    private lateinit var tvInputTextTitle: AppCompatTextView
    lateinit var etInputText: AppCompatEditText
    private var enabledListener: (() -> Boolean)? = null

    /**
     * Setting this redraws the end drawable at once, so etInputText must already be bound by
     * build.
     */
    var withArrow: Boolean by Delegates.observable(false) { _, _, newValue ->
        setupArrowVisibility(newValue)
    }

    var changeListener: ((Pair<Int, String>) -> Unit)? = null

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        tvInputTextTitle = v.findViewById(R.id.tvInputTextTitle)
        etInputText = v.findViewById(R.id.etInputText)
    }

    override fun setData(model: ContentField) {
        // Each edit sends model.id with the full current text, so for field id 5 and input "ab"
        // the listener gets Pair(5, "ab").
        etInputText.addTextChangedListener(LambdaTextWatcher { e -> changeListener?.invoke(Pair(model.id, e.toString())) })
        enabledListener = { etInputText.length() > 0 }
        tvInputTextTitle.text = model.value
        // A null currentValue leaves whatever text is already in the box.
        model.currentValue?.let { etInputText.setText(it) }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_input_text_from_server
    }

    /**
     * Returns the check itself, not its result. Before setData it is a lambda that always yields
     * false.
     */
    fun isDataFilled() = enabledListener ?: { false }

    private fun setupArrowVisibility(visible: Boolean) {
        val arrowId = if (visible) {
            R.drawable.ic_arrow_right_mini_yellow
        } else {
            0
        }
        // A resource id of 0 leaves no drawable on the right-hand side.
        etInputText.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowId, 0)
    }
}
