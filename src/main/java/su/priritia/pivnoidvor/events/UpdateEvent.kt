package su.priritia.pivnoidvor.events

/**
 * Update / refresh event
 */
class UpdateEvent
