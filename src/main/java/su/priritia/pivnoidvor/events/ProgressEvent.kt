/*
 * Carries a single isShow flag for listeners of this event.
 */
package su.priritia.pivnoidvor.events

class ProgressEvent(val isShow: Boolean)
