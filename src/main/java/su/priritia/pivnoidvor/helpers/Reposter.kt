/*
 * Drives sharing from a fragment. tryRepost asks the server whether reposting is allowed and
 * builds a SharingDialog with social sharing turned on or off to match. A picked VK type opens the
 * VK share dialog with the stored text and link. Any other type opens the system chooser with the
 * text. A completed VK share calls the repost endpoint. Text and link are set through the setters
 * before tryRepost.
 */
package su.priritia.pivnoidvor.helpers

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import com.vk.sdk.api.VKError
import com.vk.sdk.dialogs.VKShareDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.dialog.SharingDialog
import su.priritia.pivnoidvor.helpers.social.VkSocialManager
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.utils.tag
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.observers.LambdaSingle

class Reposter(var fragment: Fragment, var vkManager: VkSocialManager) {

    private var text: String? = null
    private var image: String? = null
    private var link: String? = null

    fun setLink(l: String) {
        link = l
    }

    fun setText(t: String?) {
        text = t
    }

    fun setImage(url: String?) {
        image = url
    }

    private fun makeSharingDialog(context: Context, canRepost: Boolean) {
        SharingDialog(context, true)
                .setSocialSharingEnabled(canRepost)
                .setSocialListener { t ->
                    repost(t)
                }
    }

    fun tryRepost() {
        Api.getInstance().mobile()
                .canRepost()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ canRepost: Boolean ->
                    makeSharingDialog(fragment.context!!, canRepost)
                }, { it.printStackTrace() }))
    }

    private fun repost(type: Consts.SharingType) {
        when (type) {
            Consts.SharingType.VK -> vkRepost(link)
            else -> otherRepost()
        }
    }

    private fun otherRepost() {
        // Only the text is shared here; the link is not added.
        fragment.startActivity(Intent.createChooser(Utils.shareIntent(text), null))
    }

    private fun vkRepost(link: String?) {
        // The same link is given for both link arguments of tryShare.
        vkManager.tryShare(fragment, text, link, link) { vkShareDialog ->
            vkShareDialog.setShareDialogListener(object : VKShareDialog.VKShareDialogListener {
                override fun onVkShareError(error: VKError?) {
                    val mess = error?.errorMessage
                            ?: "error code is ${error?.errorCode} | ${error?.toString()}"
                    Log.w(">>>>>", mess)
                }

                override fun onVkShareComplete(postId: Int) {
                    addBonuses()
                }

                override fun onVkShareCancel() {
                    Log.w(tag(), "share canceled")
                }
            })
                .show(fragment.childFragmentManager, this@Reposter.tag())
        }
    }

    private fun addBonuses() {
        Api.getInstance().Mobile().repost()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaSingle({ bonus: Double ->
                }, {
                    it.printStackTrace()
                }))
    }

}
