package su.priritia.pivnoidvor.events

import su.priritia.pivnoidvor.network.model.City

/**
 * Event when selected city action performed
 */
class CitySelectedEvent(val selectedCity: City?)
