package com.drabefen

import android.util.SparseIntArray
import androidx.collection.ArrayMap

/**
 * Payout table mapping each symbol drawable to multipliers for 3, 4 and 5 matches. A
 * SparseIntArray lookup for any other count, such as 2, returns 0.
 */
val slots = ArrayMap<Int, SparseIntArray>().apply {
    put(R.drawable.ic_crown, SparseIntArray().apply { put(5, 100); put(4, 85); put(3, 70); }) // ic_crown, 100x, 85x, 70x
    put(R.drawable.ic_crown2, SparseIntArray().apply { put(5, 70); put(4, 60); put(3, 50); }) // ic_crown2, 70x, 60x, 50x
    put(R.drawable.ic_horseshoe, SparseIntArray().apply { put(5, 40); put(4, 30); put(3, 20); }) // ic_horseshoe, 40x, 30x, 20x
    put(R.drawable.ic_diamond, SparseIntArray().apply { put(5, 20); put(4, 15); put(3, 10); }) // ic_diamond, 20x, 15x, 10x
    put(R.drawable.ic_pouch, SparseIntArray().apply { put(5, 15); put(4, 10); put(3, 5); }) // ic_pouch, 15x, 10x, 5x
    put(R.drawable.ic_dollars, SparseIntArray().apply { put(5, 10); put(4, 5); put(3, 4); }) // ic_dollars, 10x, 5x, 4x
    put(R.drawable.ic_chips, SparseIntArray().apply { put(5, 5); put(4, 4); put(3, 3); }) // ic_chips, 5x, 4x, 3x
    put(R.drawable.ic_dollar, SparseIntArray().apply { put(5, 4); put(4, 3); put(3, 2); }) // ic_dollar, 4x, 3x, 2x
}
