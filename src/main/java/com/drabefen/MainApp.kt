/*
 * Application class that creates the shared preferences store at startup, forces dark mode for all
 * activities, and starts AppMetrica analytics with automatic activity tracking.
 */
package com.drabefen

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatDelegate
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MainApp : Application() {

    /**
     * Preference delegates cast applicationContext to MainApp and read this field, so it must be
     * set here before any delegate is accessed.
     */
    lateinit var preferences: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        YandexMetrica.activate(applicationContext, YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build())
        YandexMetrica.enableActivityAutoTracking(this)
    }

}
