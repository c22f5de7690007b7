/*
 * Property delegate that keeps one value in MainApp's SharedPreferences under a fixed key. Reads
 * choose the typed getter from the class captured at creation. Writes choose the putter from the
 * runtime type of the value, and any value that is not one of the listed types, including null,
 * removes the key.
 */
package com.drabefen

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Preference<T>(private val context: Context, private val cls: Class<*>, private val name: String, private val default: T?) :
    ReadWriteProperty<Any, T> {

    private val preferences: SharedPreferences by lazy {
        (context.applicationContext as MainApp).preferences
    }

    override operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        val obj: Any? = when (cls) {
            // Comparing against the boxed classes matches what reified T::class.java yields; a
            // null default falls back to 0, 0L, 0f or false.
            Int::class.javaObjectType -> preferences.getInt(name, default as Int? ?: 0)
            Long::class.javaObjectType -> preferences.getLong(name, default as Long? ?: 0L)
            Float::class.javaObjectType -> preferences.getFloat(name, default as Float? ?: 0f)
            Boolean::class.javaObjectType -> preferences.getBoolean(name, default as Boolean? ?: false)
            else -> preferences.getString(name, default as? String)
        }
        return obj as T
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        val editor: SharedPreferences.Editor = preferences.edit()
        // Store values
        when (value) {
            is Int -> editor.putInt(name, value)
            is Long -> editor.putLong(name, value)
            is Float -> editor.putFloat(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is String -> editor.putString(name, value)
            else -> editor.remove(name)
        }
        // Save
        if (Looper.myLooper() == Looper.getMainLooper()) {
            editor.apply()
        } else {
            editor.commit()
        }
    }
}
