package su.priritia.pivnoidvor.helpers

import android.content.Context
import com.squareup.picasso.Cache
import com.squareup.picasso.LruCache

/**
 * Picasso's memory cache for the app: Picasso's own LruCache, sized by it for the device.
 */
class ImagesCache(context: Context) : Cache by LruCache(context)
