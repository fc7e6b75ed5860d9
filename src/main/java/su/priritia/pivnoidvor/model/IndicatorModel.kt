/*
 * Serializable indicator state, holding the current state, a callback from state to a drawable
 * resource id, and an updater that update() runs. makeDefault starts in DEFAULT and maps both
 * states to the shape_oval_yellow_e9 drawable.
 */
package su.priritia.pivnoidvor.model

import java.io.Serializable
import su.priritia.pivnoidvor.R

class IndicatorModel : Serializable {
    var state: IndicatorState = IndicatorState.DEFAULT
    /**
     * By default every state maps to 0, until makeDefault or the caller replaces it.
     */
    var shapeListener: (state: IndicatorState) -> Int = { 0 }
    var updater = { }

    fun update() {
        updater()
    }

    companion object {
        fun makeDefault() = IndicatorModel().apply {
            state = IndicatorState.DEFAULT
            shapeListener = {
                when (it) {
                    IndicatorState.ACTIVE -> R.drawable.shape_oval_yellow_e9
                    IndicatorState.DEFAULT -> R.drawable.shape_oval_yellow_e9
                    else -> 0
                }
            }
        }
    }
}
