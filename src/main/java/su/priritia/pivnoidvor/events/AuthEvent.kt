/*
 * Marker event with no data, so only its type carries meaning.
 */
package su.priritia.pivnoidvor.events

class AuthEvent
