/*
 * Contract for a bottom sheet action, with optional display text and an ActionType.
 */
package su.priritia.pivnoidvor.model

interface IBottomSheetAction {
    val actionText: String?
    val actionType: ActionType
}
