/*
 * Marker event with no fields, so listeners react to its type alone.
 */
package su.priritia.pivnoidvor.events

class LogOutEvent
