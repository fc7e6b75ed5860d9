/*
 * Plain holder of a nullable name and country, with no behaviour.
 */
package su.priritia.pivnoidvor.test

class Manufacturer {
    var name: String? = null
    var country: String? = null
}
