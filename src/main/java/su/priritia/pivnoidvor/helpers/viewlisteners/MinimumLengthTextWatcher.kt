/*
 * Reports whether text reaches a minimum length: after each edit it compares the string length
 * with minLength, stores the result in lastState and passes it to listener.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners

import android.text.Editable
import android.widget.EditText

import su.priritia.pivnoidvor.helpers.icommand.ICommand

class MinimumLengthTextWatcher(
    editText: EditText,
    private val minLength: Int,
    private val listener: ICommand<Boolean>?
) : SimpleTextWatcher() {

    var lastState: Boolean = false
        private set

    override fun afterTextChanged(s: Editable) {
        // With a null listener, lastState is never updated and stays false.
        if (listener != null) {
            lastState = s.toString().length >= minLength
            listener.exec(lastState)
        }
    }
}
