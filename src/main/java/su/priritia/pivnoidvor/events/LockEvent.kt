package su.priritia.pivnoidvor.events

/**
 * Locking event
 * Pass lock state as bool like (true - app locked, false - app unlocked)
 */
class LockEvent(val lock: Boolean)
