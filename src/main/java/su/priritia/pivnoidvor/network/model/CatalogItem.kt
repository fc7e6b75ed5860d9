/*
 * Holds one catalog product parsed by Gson and exposes it to the cart through CartItem. Most
 * descriptive values live in the properties list and are found by matching a PropertyType's text
 * against each Property name. makeAdditionalFields turns four of those entries into
 * AdditionalField records. style and getCartAddDesc rebuild that list on every call and pick one
 * entry from it.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.DecimalFormat
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.utils.isNotNullNotEmptyNotBlank
import su.priritia.pivnoidvor.model.AdditionalField
import su.priritia.pivnoidvor.model.CartItem
import su.priritia.pivnoidvor.model.ITitle

class CatalogItem : Serializable, CartItem, ITitle {
    /**
     * findByType compares text to Property.name with plain equality, so each text must match the
     * server's property name exactly, including case.
     */
    enum class PropertyType(var text: String) {
        NAME ("Наименование"), PRODUCT_TYPE ("Вид товара"), BITTERNESS ("Горечь"),
        STRENGTH ("Крепость"), MARK ("Марка"), VOLUME ("Объём"), DESC ("Описание"),
        DENSITY ("Плотность"), MANUFACTURER ("Производитель"), GRADE ("Сорт"),
        COUNTRY ("Страна"), TYPE ("Тип"), PACKAGE ("Упаковка"), COLOR ("Цвет")
        ;
    }

    @SerializedName("Description")
    var description: String? = null
    @SerializedName("Id")
    var id = 0
    @SerializedName("IsActive")
    var isActive: Boolean? = null
    @SerializedName("Label")
    var label: Label? = null
    @SerializedName("LabelId")
    var labelId: Int? = null
    @SerializedName("MultiplicityToBuy")
    var multiplicityToBuy: Number? = null
    @SerializedName("UnitCode")
    var unitCode: String? = null
    @SerializedName("Name")
    var name: String? = null
    @SerializedName("Picture")
    var picture: String? = null
    @SerializedName("Price")
    var price = 0.0
    @SerializedName("Products")
    var products: List<Product>? = null
    @SerializedName("Properties")
    var properties: List<Property>? = null
    @SerializedName("SubCategory")
    var subCategory: String? = null
    @SerializedName("SubjectCode")
    var subjectCode: Any? = null
    @SerializedName("SubjectId")
    var subjectId = 0
    @SerializedName("SubjectName")
    var subjectName: String? = null

    fun multiplicityFormatted(): String? = doubleFormatted(multiplicityToBuy)

    fun findByType(type: PropertyType): Property? {
        return findByPropertyName(type.text)
    }

    /**
     * Returns the first property with that name, or null when none matches or properties is null.
     */
    fun findByPropertyName(type: String): Property? {
        return properties?.firstOrNull {
            it.name == type
        }
    }

    /**
     * Comes from the TYPE property through the STYLE field; gives an empty string, not null, when
     * that field or its desc is missing.
     */
    val style: String
        get() {
            val l = makeAdditionalFields(this)
            val f = l.firstOrNull {
                it.type == AdditionalField.Type.STYLE
            }
            return if (f == null) "" else f.desc ?: ""
        }

    override val modelTitle: String?
        get() = name

    override fun getCartId(): Int {
        return id
    }

    override fun getCartImage(): String? {
        return picture
    }

    override fun getCartImageRes() = 0

    override fun getCartTitle(): String? {
        return modelTitle
    }

    /**
     * Sets no upper limit on the cart count.
     */
    override fun getCartMaxCount() = Int.MAX_VALUE

    /**
     * Joins the TYPE value if it is not blank with "multiplicity unit", separated by ", ", and
     * skips missing parts. For example, TYPE Lager with multiplicity 2.0 and unit L gives "Lager,
     * 2 L"; with nothing set the result is "".
     */
    override fun getCartDesc(): String {
        return listOfNotNull(
                findByType(PropertyType.TYPE)?.value?.takeIf(String::isNotNullNotEmptyNotBlank),
                listOfNotNull(doubleFormatted(multiplicityToBuy), unitCode).joinToString(" ").takeIf(String::isNotEmpty)
        )
                .joinToString()
    }

    /**
     * Returns the STRENGTH field's desc, or null when there is no strength property.
     */
    override fun getCartAddDesc(): String? {
        val l = makeAdditionalFields(this)
        val f = l.firstOrNull {
            it.type == AdditionalField.Type.STRENGTH
        }
        return if (f == null) {
            null
        } else f.desc
    }

    override fun getCartPrice(): Double {
        return price
    }

    override fun getCartOldPrice() = 0

    override fun getCartUnit(): String? {
        return unitCode
    }

    override fun getCartItemType(): Consts.CartItemType {
        return Consts.CartItemType.PRODUCT
    }



    companion object {

        /**
         * Builds a new list in the fixed order STYLE, STRENGTH, DENSITY, BITTERNESS; a null item
         * gives an empty list. STYLE, taken from TYPE, needs a value that
         * isNotNullNotEmptyNotBlank accepts, while the other three are added whenever their
         * property exists.
         */
        @JvmStatic
        fun makeAdditionalFields(item: CatalogItem?): MutableList<AdditionalField> {
            return mutableListOf<AdditionalField>().also { list ->
                item?.let {
                    val styleProp = it.findByType(PropertyType.TYPE)
                    if(styleProp?.value?.isNotNullNotEmptyNotBlank() == true) {
                        list.add(AdditionalField(AdditionalField.Type.STYLE,
                                styleProp?.name,
                                styleProp?.value))
                    }
                    it.findByType(PropertyType.STRENGTH)?.let {  prop ->
                        list.add(AdditionalField(AdditionalField.Type.STRENGTH,
                                prop.name,
                                prop.value))
                    }
                    it.findByType(PropertyType.DENSITY)?.let {  prop ->
                        list.add(AdditionalField(AdditionalField.Type.DENSITY,
                                prop.name,
                                prop.value))
                    }
                    it.findByType(PropertyType.BITTERNESS)?.let {  prop ->
                        list.add(AdditionalField(AdditionalField.Type.BITTERNESS,
                                prop.name,
                                prop.value))
                    }
                }
            }
        }

        @JvmStatic
        fun doubleFormatted(number: Number?): String? {
            // Keeps at most one fraction digit with half-even rounding and drops a trailing zero:
            // 2.0 gives "2", 1.5 gives "1.5", 1.25 gives "1.2".
            val df = DecimalFormat("#.#")
            return try {
                df.format(number)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

    }
}
