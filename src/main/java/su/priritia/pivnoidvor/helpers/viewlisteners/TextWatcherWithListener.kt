package su.priritia.pivnoidvor.helpers.viewlisteners

import android.text.Editable
import android.widget.EditText
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.Utils

class TextWatcherWithListener(
        editText: EditText,
        private val listener: ICommand<Boolean>?
) : SimpleTextWatcher() {
    /**
     * False until the first edit, then the latest check result, kept even without a listener.
     */
    var lastState = false
        private set

    override fun afterTextChanged(s: Editable) {
        // The input counts as complete once it holds at least five digits
        val length = Utils.onlyDigits(s.toString()).length
        lastState = length >= 5
        listener?.exec(lastState)
    }
}
