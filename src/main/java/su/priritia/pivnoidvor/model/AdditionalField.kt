/*
 * A serializable field with a Type, title and description; getStringForType turns each Type into a
 * string resource id for its label.
 */
package su.priritia.pivnoidvor.model

import java.io.Serializable
import su.priritia.pivnoidvor.R

class AdditionalField(var type: Type, var title: String?, var desc: String?) : Serializable {
    enum class Type {
        UNDEFINED, STYLE, STRENGTH, DENSITY, BITTERNESS, MANUFACTURER, COUNTRY;

        companion object {
            @JvmStatic
            fun getStringForType(type: Type): Int {
                return when (type) {
                    // UNDEFINED still returns a resource id (the empty string), so an untyped
                    // field gets a label rather than no value; the when covers every Type.
                    UNDEFINED -> R.string.empty_string
                    STYLE -> R.string.field_style
                    STRENGTH -> R.string.field_strength
                    DENSITY -> R.string.field_density
                    BITTERNESS -> R.string.field_bitterness
                    MANUFACTURER -> R.string.manufacturer
                    COUNTRY -> R.string.country
                }
            }
        }
    }
}
