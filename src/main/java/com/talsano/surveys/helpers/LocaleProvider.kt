/*
 * Reports the primary locale of an application's configuration and tells observers when a
 * configuration change brings a different one. A component callback compares each new
 * configuration's locale with the last one seen. Without an application no callback is registered,
 * so observers are never told anything.
 */
package com.talsano.surveys.helpers

import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/**
 * The locale of the app's configuration, or the default locale without an application. Observers
 * are told when a configuration change brings another locale.
 */
class LocaleProvider(private val application: Application?) {

    private val localeObservable = Observable<Locale>()

    @Volatile
    private var lastLocale: Locale = getCurrentLocale()

    init {
        application?.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val locale = newConfig.primaryLocale() ?: return
                // Only a changed locale notifies, so a rotation that keeps the same locale stays
                // silent.
                if (locale != lastLocale) {
                    lastLocale = locale
                    localeObservable.notifyObservers(locale)
                }
            }

            override fun onLowMemory() {}
        })
    }

    fun getCurrentLocale(): Locale =
        application?.resources?.configuration?.primaryLocale() ?: Locale.getDefault()

    fun observeLocale(): Observable<Locale> = localeObservable

    private fun Configuration.primaryLocale(): Locale? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty LocaleList yields null, which getCurrentLocale turns into the default
            // locale.
            locales.takeIf { !it.isEmpty }?.get(0)
        } else {
            @Suppress("DEPRECATION")
            locale
        }
}
