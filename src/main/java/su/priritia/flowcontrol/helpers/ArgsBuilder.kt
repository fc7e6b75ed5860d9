package su.priritia.flowcontrol.helpers

import android.os.Bundle

import java.io.Serializable

/**
 * Writes and reads a screen's arguments in one Bundle, one value of each kind. create(bundle)
 * works on the given Bundle itself, so writes reach it even when bundle() is not called.
 */
@Suppress("FunctionName", "PropertyName")
class ArgsBuilder private constructor(private val bundle: Bundle) {

    fun ID(id: Int): ArgsBuilder {
        bundle.putInt(KEY_ID, id)
        return this
    }

    fun text(text: String?): ArgsBuilder {
        bundle.putString(KEY_TEXT, text)
        return this
    }

    fun bool(bool: Boolean): ArgsBuilder {
        bundle.putBoolean(KEY_BOOLEAN, bool)
        return this
    }

    fun serializable(serializable: Serializable?): ArgsBuilder {
        bundle.putSerializable(KEY_SERIALIZABLE, serializable)
        return this
    }

    fun bundle(): Bundle = bundle

    /**
     * 0 when no ID was written. Kotlin callers read it both as ID and as getID().
     */
    val ID: Int
        @JvmName("readID") get() = bundle.getInt(KEY_ID)

    fun getID(): Int = ID

    fun text(): String? = bundle.getString(KEY_TEXT)

    fun bool(): Boolean = bundle.getBoolean(KEY_BOOLEAN)

    fun serializable(): Serializable? = bundle.getSerializable(KEY_SERIALIZABLE)

    companion object {
        // Deep links (DeepLinkUriHandler) write the first three keys directly.
        const val KEY_ID = "ArgsBuilder_ID"
        const val KEY_BOOLEAN = "ArgsBuilder_BOOLEAN"
        const val KEY_TEXT = "ArgsBuilder_TEXT"
        const val KEY_SERIALIZABLE = "ArgsBuilder_SERIALIZABLE"

        @JvmStatic
        fun create(): ArgsBuilder = ArgsBuilder(Bundle())

        /**
         * A null bundle gives a builder over a new, empty Bundle.
         */
        @JvmStatic
        fun create(bundle: Bundle?): ArgsBuilder = ArgsBuilder(bundle ?: Bundle())
    }
}
