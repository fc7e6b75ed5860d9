/*
 * Contract for a social sign-in provider: start delivers a SocialBody to the callback, and
 * activity results are forwarded through handleOnActivityResult.
 */
package su.priritia.pivnoidvor.helpers.social

import android.content.Intent
import androidx.fragment.app.Fragment

abstract class SocialManager {

    abstract fun start(fragment: Fragment, l: (SocialBody) -> Unit)
    abstract fun logout()
    abstract fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

}
