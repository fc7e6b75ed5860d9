/*
 * Provides the search panel placed inside Toolbar: an input field plus a close button, both bound
 * in build. The close button works in two steps, first clearing any text and then collapsing the
 * panel. collapse hides the keyboard, drops focus and animates the panel shut over 350 ms.
 */
package su.priritia.pivnoidvor.view.toolbar

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.AnimationUtils
import su.priritia.pivnoidvor.view.Button
import su.priritia.pivnoidvor.view.CustomView

class ToolbarSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CustomView(context, attrs, defStyleAttr) {
    private lateinit var etToolbarSearch: EditText
    private lateinit var bToolbarClose: Button

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        etToolbarSearch = v.findViewById(R.id.etToolbarSearch)
        bToolbarClose = v.findViewById(R.id.bToolbarClose)
        // With text present, a tap only clears it; a second tap on the now-empty field collapses
        // the panel.
        bToolbarClose.setOnClickListener {
            if (etToolbarSearch.text.isNotEmpty()) etToolbarSearch.text.clear()
            else collapse()
        }
    }

    val editText: EditText
        get() = etToolbarSearch

    fun setTextWatcher(tw : TextWatcher) {
        // Adds the watcher without removing earlier ones, so watchers accumulate across calls.
        etToolbarSearch.addTextChangedListener(tw)
    }

    fun collapse() {
        hideKeyBoard()
        AnimationUtils.collapse(this, 350)
    }

    private fun hideKeyBoard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden using the field's window token before focus is cleared.
        imm.hideSoftInputFromWindow(etToolbarSearch.windowToken, 0)
        etToolbarSearch.clearFocus()
    }


    override fun getLayoutRes(): Int {
        return R.layout.view_toolbar_search
    }


}
