package su.priritia.pivnoidvor.network.model

/**
 * Promos entry that reuses NewsItem as is, adding and overriding nothing.
 */
class PromosItem : NewsItem()
