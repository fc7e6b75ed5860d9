/*
 * Defines the fixed set of toolbar icons, each constant holding a drawable id that setLeftButton
 * and addRightButton pass to setIcon. Settings has two constants, default and active, for its two
 * states.
 */
package su.priritia.pivnoidvor.view.toolbar

import androidx.annotation.DrawableRes
import su.priritia.pivnoidvor.R

enum class ToolbarButton(@DrawableRes val icon : Int) {
    BACK(R.drawable.ic_arrow_left_yellow),
    ADD(R.drawable.ic_add_yellow),
    CART(R.drawable.ic_cart_yellow),
    CLOSE(R.drawable.ic_close_yellow),
    MENU(R.drawable.ic_menu_yellow),
    EXIT(R.drawable.ic_exit_yellow),
    SEARCH(R.drawable.ic_search_yellow),
    SETTINGS_DEFAULT(R.drawable.ic_settings_yellow_default),
    SETTINGS_ACTIVE(R.drawable.ic_settings_yellow_active),
    SHARE(R.drawable.ic_share_yellow),
    MORE(R.drawable.ic_more_vert),
    DELETE(R.drawable.ic_delete_yellow)
}
