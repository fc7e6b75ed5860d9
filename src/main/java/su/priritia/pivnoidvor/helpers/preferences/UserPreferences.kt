/*
 * Persists the signed-in user's login data, token and barcode as string preferences through the
 * inherited putString and getString, and reads them back. Login data and barcode are stored as
 * Gson JSON and parsed on read, with any parse failure reported as null. haveUser and haveToken
 * derive presence from those reads, and clear overwrites all three entries.
 */
package su.priritia.pivnoidvor.helpers.preferences

import android.content.Context
import com.google.gson.Gson
import su.priritia.pivnoidvor.helpers.utils.toJson
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.model.LoginData

object UserPreferences : Preferences() {
    private const val PREF_LOGIN_DATA = "PREF_LOGIN_DATA"
    private const val PREF_USER_TOKEN = "PREF_USER_TOKEN"
    private const val PREF_USER_BAR_CODE = "PREF_USER_BAR_CODE"

    @JvmStatic
    fun saveUserData(context: Context?, ld: LoginData?) {
        // Gson serializes a null LoginData to the text null, which getUserData parses back to
        // null, so clear leaves haveUser false.
        putString(context, PREF_LOGIN_DATA, Gson().toJson(ld))
    }

    @JvmStatic
    fun saveUserToken(context: Context?, token: String?) {
        putString(context, PREF_USER_TOKEN, token)
    }

    @JvmStatic
    fun saveUserBarcode(context: Context?, barCodeModel: BarCodeModel?) {
        putString(context, PREF_USER_BAR_CODE, barCodeModel?.toJson())
    }

    @JvmStatic
    fun getUserBarCode(context: Context?): BarCodeModel? {
        return getString(context, PREF_USER_BAR_CODE)?.let {
            try {
                Gson().fromJson(it, BarCodeModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    @JvmStatic
    fun clear(context: Context?) {
        saveUserData(context, null)
        saveUserToken(context, null)
        saveUserBarcode(context, null)
    }

    @JvmStatic
    fun getUserData(context: Context?): LoginData? {
        val json = getString(context, PREF_LOGIN_DATA)
        return try {
            // Gson returns null for a null JSON string and throws on malformed text; both end as
            // null here.
            Gson().fromJson(json, LoginData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getUserToken(context: Context?): String? {
        return getString(context, PREF_USER_TOKEN, null)
    }

    @JvmStatic
    fun haveUser(context: Context?): Boolean = getUserData(context) != null

    @JvmStatic
    fun haveToken(context: Context?): Boolean = getUserToken(context) != null
}
