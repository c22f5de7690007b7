/*
 * Creates a Preference delegate, capturing T's class through reification.
 */
package com.drabefen

import android.content.Context

inline fun <reified T> Context.preference(key: String, default: T? = null) = Preference(this, T::class.java, key, default)
