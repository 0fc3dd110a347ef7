/*
 * Loads an image from a URL into an ImageView.
 */
package com.talsano.surveys.infrastructure.network.image

import android.widget.ImageView

interface TalsanoImageLoader {
    fun loadImage(url: String, imageView: ImageView)
}
