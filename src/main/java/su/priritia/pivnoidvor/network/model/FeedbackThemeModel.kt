package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import su.priritia.pivnoidvor.model.ITitle

/**
 * A feedback theme; the name is shown as its title.
 */
class FeedbackThemeModel : ITitle {
    @SerializedName("Id")
    var id = 0

    @SerializedName("Name")
    var name: String? = null

    override val modelTitle: String?
        get() = name
}
