/*
 * Reads each entry of an archive in the app assets, in archive order, and decodes each entry's
 * bytes into a bitmap, returning them as a list.
 */
package su.priritia.pivnoidvor.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.BufferedInputStream
import java.util.zip.ZipInputStream

object ZipOpenHelper {

    private const val ZIP_FILE = "splash_animation.zip"

    fun loadPhotos(context: Context): MutableList<Bitmap> {
        var bitmap: Bitmap
        val bitmapList = mutableListOf<Bitmap>()

        val assetManager = context.assets.open(ZIP_FILE)
        val zipInputStream = ZipInputStream(assetManager)

        // Any exception stops the loop and is only logged, so the caller gets the bitmaps decoded
        // before the failure, possibly an empty list. The finally block closes the zip stream.
        try {
            var zipEntry = zipInputStream.nextEntry
            var i = 0
            while (zipEntry != null) {
                bitmap = BitmapFactory.decodeStream(BufferedInputStream(zipInputStream))
                Log.d(
                    "tag ",
                    "loadPhotos() called with: bitmap = $bitmap , i=$i"
                )
                bitmapList.add(bitmap)
                zipEntry = zipInputStream.nextEntry
                i++
            }
        } catch (e: Exception) {
            Log.e("Decompress", "unzip", e)
        } finally {
            zipInputStream.close()
        }

        return bitmapList
    }
}
