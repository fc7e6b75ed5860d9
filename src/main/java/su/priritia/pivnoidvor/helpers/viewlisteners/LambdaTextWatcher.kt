/*
 * Adapts TextWatcher to a single lambda: afterTextChanged passes the edited Editable to the
 * replaceable after callback, and the other two callbacks do nothing.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners

import android.text.Editable
import android.text.TextWatcher

class LambdaTextWatcher(var after: (Editable) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        after(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

}
