/*
 * Request body pairing a mobile phone number with an avatar id, sent under PhoneMobile and
 * AvatarId.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import su.priritia.pivnoidvor.helpers.utils.tryAddPlusToStart

class SetAvatarBody() {
    @SerializedName("PhoneMobile")
    lateinit var phone: String
    @SerializedName("AvatarId")
    var avatarId = 0

    /**
     * The phone passes through tryAddPlusToStart before it is stored. After the no-arg
     * constructor, phone stays uninitialized.
     */
    constructor(phone: String, imageId: Int) : this() {
        this.phone = phone.tryAddPlusToStart()
        avatarId = imageId
    }
}
