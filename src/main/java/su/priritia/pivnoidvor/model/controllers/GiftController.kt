/*
 * Holds the gift list; calling getGifts before setGifts throws because gifts is lateinit.
 */
package su.priritia.pivnoidvor.model.controllers

import su.priritia.pivnoidvor.network.model.Gift

class GiftController {

    private lateinit var gifts : List<Gift>

    fun getGifts() = gifts

    fun setGifts(l: List<Gift>) {
        this.gifts = l
    }
}
