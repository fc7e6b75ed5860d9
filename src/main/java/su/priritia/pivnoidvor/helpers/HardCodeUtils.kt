/*
 * Supplies fixed content for the app: the ordered list of splash images and a pre-order model
 * filled with three contact entries.
 */
package su.priritia.pivnoidvor.helpers

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.PreOrderModel
import su.priritia.pivnoidvor.model.SplashModel

object HardCodeUtils {
    /**
     * Each call builds a new mutable list with the images in the order written.
     */
    @JvmStatic
    fun getSplashModels(): List<SplashModel> =
        mutableListOf(
            SplashModel(R.drawable.splash_1),
            SplashModel(R.drawable.splash_2),
            SplashModel(R.drawable.splash_3),
            SplashModel(R.drawable.splash_5),
            SplashModel(R.drawable.splash_6),
            SplashModel(R.drawable.splash_7),
            SplashModel(R.drawable.splash_8))

    @JvmStatic
    fun getPreOrderModel(): PreOrderModel =
        PreOrderModel().apply {
            // In each pair, the first value is the place label and the second is the phone number
            // shown for it.
            contacts.add(Pair("Калининградская область", "8 (0000) 000-001"))
            contacts.add(Pair("г. Кудрово (Санкт-Петербург)", "8-800-000-00-02"))
            contacts.add(Pair("г. Северобайкальск", "8-900-000-00-03"))
        }
}
