package su.priritia.pivnoidvor.helpers.social

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKScope
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError
import com.vk.sdk.dialogs.VKShareDialog
import su.priritia.pivnoidvor.activity.SplashActivity

/**
 * VK login and sharing. A VK login runs in VK's own activity; its result must be passed in
 * through [handleOnActivityResult], which then finishes the action that asked for the login.
 */
class VkSocialManager : SocialManager() {

    // What to do once the VK login started by start or tryShare succeeds.
    private var afterLogin: ((VKAccessToken) -> Unit)? = null

    override fun start(fragment: Fragment, l: (SocialBody) -> Unit) {
        login(fragment) { token ->
            l(SocialBody.builder().email(token.email).socialId(token.userId).build())
        }
    }

    override fun logout() {
        VKSdk.logout()
    }

    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        VKSdk.onActivityResult(requestCode, resultCode, data, object : VKCallback<VKAccessToken> {
            override fun onResult(res: VKAccessToken) {
                val action = afterLogin
                afterLogin = null
                action?.invoke(res)
            }

            override fun onError(error: VKError?) {
                afterLogin = null
            }
        })
    }

    /**
     * Builds VK's share dialog with the text and the link (title, url) and hands it to show,
     * which sets its listener and shows it. Without a VK session the user logs in first and the
     * dialog comes after a successful login.
     */
    fun tryShare(
        fragment: Fragment,
        text: String?,
        linkTitle: String?,
        link: String?,
        show: (VKShareDialog) -> Unit
    ) {
        val share = {
            val dialog = VKShareDialog().setText(text ?: "")
            if (link != null) dialog.setAttachmentLink(linkTitle ?: link, link)
            show(dialog)
        }
        if (VKSdk.isLoggedIn()) share()
        else login(fragment) { share() }
    }

    private fun login(fragment: Fragment, then: (VKAccessToken) -> Unit) {
        afterLogin = then
        VKSdk.login(fragment.requireActivity(), VKScope.WALL, VKScope.EMAIL)
    }

    companion object {
        /**
         * The app's start screen in a new task, for when the VK session ends outside any screen.
         */
        fun getIntentToLogin(context: Context): Intent =
            Intent(context, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
