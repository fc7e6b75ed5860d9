/*
 * Shows a sharing dialog with Facebook, VK and an extra option, and reports the chosen
 * Consts.SharingType to a listener supplied by the caller. socialSharingEnabled picks the icons
 * through updateSocialEnabled. It also decides whether a Facebook or VK tap reaches the listener
 * or only shows the repost_limit toast. The setters return the same dialog so they can be chained.
 * setSocialSharingEnabled redraws the icons at once, so the image views from initViews must
 * already be assigned.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.R

class SharingDialog(context: Context, cancelable: Boolean) : BaseAlertDialog(context, cancelable) {

    companion object {
        const val VK_DEFAULT = R.drawable.vk_sharing_default
        const val VK_ACTIVE = R.drawable.vk_sharing
        const val FB_DEFAULT = R.drawable.fb_sharing_default
        const val FB_ACTIVE = R.drawable.fb_sharing
    }

    private lateinit var ivFb: ImageView
    private lateinit var ivVk: ImageView
    private lateinit var ivOther: ImageView

    /**
     * Starts false, so until setSocialSharingEnabled(true) is called the social icons show their
     * default images and taps only show a toast.
     */
    private var socialSharingEnabled = false

    /**
     * The default does nothing, so a tap before setSocialListener is dropped.
     */
    private var sharingListener: (Consts.SharingType) -> Unit = { _ -> }

    override fun getLayoutRes(): Int = R.layout.dialog_sharing

    override fun initViews() {
        ivFb = findViewById<ImageView>(R.id.ivFb)
        ivVk = findViewById<ImageView>(R.id.ivVk)
        ivOther = findViewById<ImageView>(R.id.ivOther)
    }

    override fun onCreateView() {
        updateSocialEnabled()
        ivFb.setOnClickListener {
            if (socialSharingEnabled) {
                sharingListener(Consts.SharingType.FB)
            } else {
                toast(context.getString(R.string.repost_limit))
            }
            // Dismisses whether or not sharing was allowed.
            dismiss()
        }

        ivVk.setOnClickListener {
            if (socialSharingEnabled) {
                sharingListener(Consts.SharingType.VK)
            } else {
                toast(context.getString(R.string.repost_limit))
            }
            dismiss()
        }

        // The extra option is hidden, so its listener below can only fire if the view is made
        // visible again.
        ivOther.visibility = View.GONE
        ivOther.setOnClickListener{
            sharingListener(Consts.SharingType.OTHER)
            dismiss()
        }
    }

    /**
     * Reads ivVk and ivFb, which are lateinit, so calling this before initViews throws
     * UninitializedPropertyAccessException.
     */
    private fun updateSocialEnabled() {
        if (socialSharingEnabled) {
            ivVk.setImageResource(VK_ACTIVE)
            ivFb.setImageResource(FB_ACTIVE)
        } else {
            ivVk.setImageResource(VK_DEFAULT)
            ivFb.setImageResource(FB_DEFAULT)
        }
    }

    private fun toast(@StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    private fun toast(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun setSocialListener(l: (Consts.SharingType) -> Unit): SharingDialog {
        sharingListener = l
        return this
    }

    fun setSocialSharingEnabled(enabled: Boolean): SharingDialog {
        socialSharingEnabled = enabled
        updateSocialEnabled()
        return this
    }

}
