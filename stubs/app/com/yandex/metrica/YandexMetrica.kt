// Plain stand-in for the AppMetrica analytics service (com.yandex.metrica), with just what MainApp
// calls. The served SDK refuses MainApp's key, so nothing is sent anywhere: it only logs.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import android.util.Log

class YandexMetricaConfig private constructor(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        Log.i("YandexMetrica", "activated for ${context.packageName}")
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        Log.i("YandexMetrica", "activity tracking on for ${application.packageName}")
    }
}
