/*
 * List row of FAVORITE type holding an id, text, optional color and liked flag, with liker and
 * likeUpdater defaulting to no-op callbacks.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class FavoriteModel: ListItem {
    override val itemType get() = Consts.ViewType.FAVORITE
    var id: Int = 0
    var text: String? = null
    var textColor: Int? = null
    var liked: Boolean = false
    var liker: (like: Boolean, id: Int) -> Unit = { l, i -> }
    var likeUpdater = { model: FavoriteModel -> }

    /**
     * Passes this model to whichever likeUpdater was last assigned.
     */
    fun updateLike() {
        likeUpdater(this)
    }
}
