/*
 * Maps a server subject group id to a shop category, and a category to its drawable icon.
 */
package su.priritia.pivnoidvor.model

import androidx.annotation.DrawableRes
import su.priritia.pivnoidvor.R

enum class ShopType {
  UNDEFINED, NORMAL, DISCOUNT, FAVORITE;

  companion object {
    @JvmStatic
    fun find(subjectGroupId: Int?): ShopType {
      // Only 7 and 6 are recognised: null or any other id gives UNDEFINED, and find never yields
      // FAVORITE.
      return when (subjectGroupId) {
        7 -> {
          DISCOUNT
        }
        6 -> {
          NORMAL
        }
        else -> {
          UNDEFINED
        }
      }
    }

    @JvmStatic
    @DrawableRes
    fun getIconForType(type: ShopType): Int {
      // NORMAL and UNDEFINED share the default icon; only DISCOUNT and FAVORITE get their own.
      return when (type) {
        DISCOUNT -> {
          R.drawable.ic_shop_type_discount
        }
        FAVORITE -> {
          R.drawable.ic_favorite_shop
        }
        else -> {
          R.drawable.ic_shop_type_default
        }
      }
    }
  }
}
