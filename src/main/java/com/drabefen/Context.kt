/*
 * Reads a dimension resource's raw float value, resolving references first.
 */
package com.drabefen

import android.content.Context
import android.util.TypedValue

fun Context.getDimension(id: Int): Float {
    val value = TypedValue()
    resources.getValue(id, value, true)
    return value.float
}
