package su.priritia.pivnoidvor.network.model

/**
 * CatalogItem's properties are CatalogItemProperty objects ({Id, Name, Value}).
 */
typealias Property = CatalogItemProperty
