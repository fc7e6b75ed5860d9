package su.priritia.pivnoidvor.model.controllers

/**
 * Marks an Int that is a city id.
 */
@Target(AnnotationTarget.TYPE)
annotation class CityId
