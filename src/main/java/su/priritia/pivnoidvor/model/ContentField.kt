/*
 * Gson-mapped form or content node with a type name string, display value, optional current value,
 * selected flag, extra info and child nodes. parseType and typeAsType turn the type string into
 * the Type enum, and each falls back to ILLEGAL_CONTENT for names it does not find. addViews
 * renders a list: it asks a callback for a view for each mapped type, fills that view with setData
 * and appends it to a ViewGroup.
 */
package su.priritia.pivnoidvor.model

import android.view.View
import android.view.ViewGroup
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.view.CustomListItemView

class ContentField : Serializable {

    /**
     * Leaves type uninitialized, so reading type or mapping it before setType throws.
     */
    constructor(id:Int) {
        this.id = id
    }

    constructor(id:Int, type:String, value:String){
        this.id = id
        this.type = type
        this.value = value
    }

    constructor(type: Type, value: String){
        this.type = type.name
        this.value = value
    }

    enum class Type {
        TEXT_INPUT,
        TEXT_ANSWER,
        RADIO_GROUP,
        RADIO_BUTTON,
        TEXT_HEADER,
        TEXT_SIMPLE,
        IMAGE,
        ANNOUNCEMENT_IMAGE,
        ANNOUNCEMENT_HEADER,
        ANNOUNCEMENT_TEXT,
        CHIPS,
        INPUT,
        TITLE,
        HINT,
        RADIO_VALUE,
        CHECK_BOX,
        ILLEGAL_CONTENT // fallback for type names that are not known
    }

    /**
     * Uppercases type and looks it up by enum name: "radio_group" gives RADIO_GROUP, while an
     * unknown name prints the caught exception and gives ILLEGAL_CONTENT.
     */
    fun parseType() :Type{
        try {
            return enumValueOf(this.type.uppercase())
        }catch (e:IllegalArgumentException){
            e.printStackTrace()
        }
        return Type.ILLEGAL_CONTENT
    }



    companion object{
        fun asListOfValues(l:List<ContentField>) : List<String>{
            val out = arrayListOf<String>()
            for(i in 0 until l.size ) out.add(l[i].value)
            return out;
        }

        fun illegaType() :ContentField{
            return ContentField(type = Type.ILLEGAL_CONTENT, value = "illegal_content");
        }

        /**
         * Fields whose callback returns null are skipped, and any item returned must be a View or
         * the cast throws.
         */
        fun addViews(list:List<ContentField>, vg:ViewGroup, viewListener: (type: Type)-> CustomListItemView<ContentField>?){
            list.forEach { contentField ->
                viewListener(contentField.typeAsType)?.also {
                    it.setData(contentField)
                    vg.addView(it as View)
                }
            }
        }
    }

    /**
     * Gives the same mapping as parseType by searching the enum names, so it never throws for
     * unknown names.
     */
    val typeAsType get() = Type.values().find { type.uppercase()==it.name } ?: Type.ILLEGAL_CONTENT

    @SerializedName( value = "Id" ) var id:Int = 0
    @SerializedName( alternate = ["TypeName"],  value = "Type" ) lateinit var type: String

    @SerializedName( alternate = ["Value"],  value = "DisplayName" ) var value: String = ""
    @SerializedName("CurrentValue") var currentValue: String? = null
    @SerializedName("AdditionalInfo") var additionalInfo: List<NewsItem.AdditionalInfo>? = null

    @SerializedName( alternate = ["ChildrenConentFields","ChildrenContentFields"], value = "Children" ) private var children0:ArrayList<ContentField>? = null
    // the list is created on first access
    val children: List<ContentField> get() {
        if(children0==null) children0 = arrayListOf()
        return children0!!
    }


    /**
     * Creates the list if it is absent, then appends; duplicates are kept.
     */
    fun addChild(cf: ContentField){ if(children0==null) children0 = arrayListOf(); children0!!.add(cf) }
    @SerializedName("Selected") var selected:Boolean = false

    fun setType(t:Type) { type = t.name  }
}
