/*
 * Gives the device's connectivity both as a one-off check and as a stream of changes. The stream
 * comes from a default-network callback registered at construction. It is a plain Observable, so
 * an observer added later hears only later changes, and isConnected answers separately from the
 * stream.
 */
package com.talsano.surveys.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Wraps ConnectivityManager (needs ACCESS_NETWORK_STATE): the current state and its changes.
 */
class NetworkStateProvider private constructor(
    private val connectivityManager: ConnectivityManager,
) {
    private val networkStateObservable = Observable<Boolean>()

    init {
        // Emits true when a default network becomes available and false when it is lost.
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networkStateObservable.notifyObservers(true)
            }

            override fun onLost(network: Network) {
                networkStateObservable.notifyObservers(false)
            }
        })
    }

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    fun observeNetworkState(): Observable<Boolean> = networkStateObservable

    companion object {
        @JvmStatic
        fun create(context: Context): NetworkStateProvider {
            // The application context is used, so the system service is not obtained through an
            // Activity.
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return NetworkStateProvider(connectivityManager)
        }
    }
}
