/*
 * Lists the kinds of action a BottomSheetAction can carry.
 */
package su.priritia.pivnoidvor.model

enum class ActionType {
    SHARE_PROMOCODE, SEND_POINTS, INVITES, ADD_FRIEND
}
