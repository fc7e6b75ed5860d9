/*
 * An IBottomSheetAction that gives back the type and text it was built with.
 */
package su.priritia.pivnoidvor.model

class BottomSheetAction(val type: ActionType, val text: String?) : IBottomSheetAction {
    override val actionType: ActionType
        get() = type

    override val actionText: String?
        get() = text
}
