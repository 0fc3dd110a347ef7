package com.talsano.surveys.infrastructure.network.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private const val TIMEOUT_MILLIS = 15_000

/**
 * Fetches and decodes on a background thread, then sets the image on the main thread. A failed
 * load leaves the view as it was. The view is held weakly, so a closed screen is not kept alive.
 */
class TalsanoImageLoaderImpl(context: Context?) : TalsanoImageLoader {

    // Null resources keep the bitmap's own density.
    private val resources = context?.resources
    private val mainHandler = Handler(Looper.getMainLooper())
    // A daemon thread, so a pending load never keeps the process alive.
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "talsano-image-loader").apply { isDaemon = true }
    }

    override fun loadImage(url: String, imageView: ImageView) {
        val viewReference = WeakReference(imageView)
        executor.execute {
            val bitmap = try {
                fetchBitmap(url)
            } catch (e: IOException) {
                null
            } ?: return@execute
            mainHandler.post {
                viewReference.get()?.setImageDrawable(BitmapDrawable(resources, bitmap))
            }
        }
    }

    private fun fetchBitmap(url: String): Bitmap? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            if (connection.responseCode !in 200..299) return null
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
    }
}
