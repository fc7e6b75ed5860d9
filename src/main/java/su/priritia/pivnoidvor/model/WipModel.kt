/*
 * List entry with an optional title whose view type is always WORK_IN_PROGRESS.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class WipModel(
  val title: String? = null
) : ListItem {

  override val itemType: Consts.ViewType
    get() = Consts.ViewType.WORK_IN_PROGRESS
}
