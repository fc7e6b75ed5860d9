package su.priritia.pivnoidvor.network.model

/**
 * One entry of VkResponse's "response" array. The app reads no field of it.
 */
class VkInfo
