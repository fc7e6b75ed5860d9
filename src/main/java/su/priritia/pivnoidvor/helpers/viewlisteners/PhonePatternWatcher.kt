package su.priritia.pivnoidvor.helpers.viewlisteners

import android.text.Editable
import android.widget.EditText
import su.priritia.pivnoidvor.helpers.utils.Utils

/**
 * Keeps the field as "+7" followed by at most 10 more digits: "9123" typed gives "+79123", and
 * "79123456789" set from code gives "+79123456789". Other characters are dropped.
 *
 * With firstInput the field may start empty: it stays as typed until the first digit arrives and
 * gets the "+7" from then on. Without it the prefix is kept from the first change, so clearing the
 * field leaves "+7".
 */
open class PhonePatternWatcher(private val editText: EditText, firstInput: Boolean) : SimpleTextWatcher() {

    private var waitingFirstInput = firstInput
    // Set while this watcher rewrites the text, so the nested call does not rewrite it again.
    private var formatting = false

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val digits = Utils.onlyDigits(s.toString())
        if (waitingFirstInput) {
            if (digits.isEmpty()) return
            waitingFirstInput = false
        }
        val rest = (if (digits.startsWith("7")) digits.substring(1) else digits).take(10)
        val formatted = "+7$rest"
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
            editText.setSelection(s.length)
        }
    }
}
