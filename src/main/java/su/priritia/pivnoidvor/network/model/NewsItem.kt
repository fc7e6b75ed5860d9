/*
 * Models a news entry read by Gson, whose body is a list of typed ContentField children. The
 * announcement image, text and header are each found by scanning that list for the first child of
 * the matching type. The class is open to subclassing and appears in lists as a NEWS_ITEM.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.model.ListItem

open class NewsItem : ListItem
{
    @SerializedName("Id")
    var id : Int = 0

    @SerializedName("Value")
    var value : String? = null

    @SerializedName("TypeDisplayName")
    var typeDisplayName : String? = null

    @SerializedName("TypeName")
    var typeName : String? = null

    @SerializedName("TypeId")
    var typeId : Int = 0

    @SerializedName("Order")
    var order : Int = 0

    @SerializedName("ParentContentId")
    var parentContentId : Int? = null

    // Typed Any, so Gson keeps whatever JSON value arrives, such as a string, a nested object or
    // null.
    @SerializedName("PicturePath")
    var picturePath : Any? = null

    // Gson fills this list from either the first named key or the alternate one.
    @SerializedName(value = "ChildrenConentFields", alternate = arrayOf("ChildrenContentFields"))
    var content : MutableList<ContentField>? = null

    @SerializedName("AdditionalInfo")
    var additionalInfo : MutableList<AdditionalInfo>? = null

    override val itemType get() = Consts.ViewType.NEWS_ITEM

    // Returns null while id is still 0, the unset default; otherwise appends the id to the news
    // page address, so id 42 ends in newsId=42.
    fun tryGetLink() : String?
    {
        return if(id == 0) null
        else "http://news.example/BonusWebApi/Mobile/News?newsId=" + id
    }

    // Null when content is null or no child has this type; the first match wins.
    val image get() = content?.firstOrNull { it.typeAsType == ContentField.Type.ANNOUNCEMENT_IMAGE }?.value
    val previewText get() = content?.firstOrNull { it.typeAsType == ContentField.Type.ANNOUNCEMENT_TEXT }?.value
    val previewHeader get() = content?.firstOrNull { it.typeAsType == ContentField.Type.ANNOUNCEMENT_HEADER }?.value

    data class AdditionalInfo(
            @SerializedName("Name")
            val name: String? = null,
            @SerializedName("Description")
            val Description: String? = null,
            @SerializedName("Value")
            val value: String? = null,
            @SerializedName("SmartValue")
            val smartValue: String? = null
    )
}
