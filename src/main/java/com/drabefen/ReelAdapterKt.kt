@file:JvmName("ReelAdapterKt")

package com.drabefen

val winLine = IntArray(5)
