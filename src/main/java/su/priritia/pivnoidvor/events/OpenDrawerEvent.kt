package su.priritia.pivnoidvor.events

/**
 * Menu open event
 */
class OpenDrawerEvent
