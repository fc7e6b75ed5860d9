/*
 * Two states that IndicatorModel's shapeListener turns into drawable resource ids.
 */
package su.priritia.pivnoidvor.model

enum class IndicatorState {
    DEFAULT,
    ACTIVE
}
