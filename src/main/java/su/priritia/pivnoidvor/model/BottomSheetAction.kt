package su.priritia.pivnoidvor.model

/**
 * Immutable action type with its label; the label may be null.
 */
class BottomSheetAction(val type: ActionType, val text: String?) : IBottomSheetAction {
    override fun getActionType(): ActionType {
        return type
    }

    override fun getActionText(): String? {
        return text
    }
}
