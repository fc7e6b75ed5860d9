/*
 * Extends PhonePatternWatcher so that, after the parent handles each edit, it reports whether the
 * digit count reaches 11.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners

import android.text.Editable
import android.widget.EditText

import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.Utils

class PhoneWatcherWithListener(editText: EditText, var firstInput: Boolean = true, private val listener: ICommand<Boolean>?) :
    PhonePatternWatcher(editText, firstInput) {

    var lastState: Boolean = false
        private set

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)

        // Compares the length of Utils.onlyDigits's result with 11 and stores it before notifying
        // listener, which may be null.
        lastState = Utils.onlyDigits(s.toString()).length >= 11
        listener?.exec(lastState)
    }
}
