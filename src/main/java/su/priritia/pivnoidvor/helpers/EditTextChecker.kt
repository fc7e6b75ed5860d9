package su.priritia.pivnoidvor.helpers

import android.text.Editable
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher

/**
 * Marks fields as right (normal text colour and background) or wrong (wrong text colour and
 * background).
 */
class EditTextChecker(
    @ColorRes private val normalText: Int,
    @ColorRes private val wrongText: Int,
    @DrawableRes private val normalBg: Int,
    @DrawableRes private val wrongBg: Int
) {

    /**
     * The field is marked by check each time it loses focus. The field's focus listener is
     * replaced.
     */
    fun set(et: EditText, check: () -> Boolean): EditTextChecker {
        et.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) updateEditText(et, check())
        }
        return this
    }

    /**
     * Like [set]; with onTextChange the field is also marked after every edit.
     */
    fun set2(et: EditText, onTextChange: Boolean = false, check: () -> Boolean): EditTextChecker {
        set(et, check)
        if (onTextChange) setByTextWatcher(et) { updateEditText(et, check()) }
        return this
    }

    /**
     * Runs f after every edit of the field; f decides what to mark.
     */
    fun setByTextWatcher(et: EditText, f: () -> Unit): EditTextChecker {
        et.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                f()
            }
        })
        return this
    }

    fun updateEditText(et: EditText, right: Boolean) {
        et.setTextColor(ContextCompat.getColor(et.context, if (right) normalText else wrongText))
        et.setBackgroundResource(if (right) normalBg else wrongBg)
    }
}
