/*
 * Wraps one mutable integer img value for a splash entry.
 */
package su.priritia.pivnoidvor.model

class SplashModel(var img: Int)
