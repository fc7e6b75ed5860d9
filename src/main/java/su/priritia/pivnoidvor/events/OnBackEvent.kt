package su.priritia.pivnoidvor.events

/**
 * Back event
 */
class OnBackEvent
