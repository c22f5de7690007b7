@file:JvmName("RecyclerReelKt")

package com.drabefen

val Collection<RecyclerReel>.hasCombs: Boolean
    get() {
        if (this.isNotEmpty()) {
            for (rv in this) {
                if (0 in rv.comb) {
                    return false
                }
            }
        }
        return true
    }

fun List<RecyclerReel>.getWinLines(limit: Int): List<List<Int>> {
    val lines = mutableListOf(this.map { it.comb[1] })
    if (limit >= 3) {
        lines.add(this.map { it.comb[0] })
        lines.add(this.map { it.comb[2] })
        if (limit >= 5) {
            val downRight = listOf(
                this[0].comb[0], this[1].comb[1], this[2].comb[2], this[3].comb[1], this[4].comb[0]
            )
            lines.add(downRight)
            val downLeft = listOf(
                this[0].comb[2], this[1].comb[1], this[2].comb[0], this[3].comb[1], this[4].comb[2]
            )
            lines.add(downLeft)
        }
    }
    val filtered = mutableListOf<List<Int>>()
    lines.forEach {
        val subList: List<Int>? = when {
            it[0] == it[1] && it[0] == it[2] && it[0] == it[3] && it[0] == it[4] -> it

            it[0] == it[1] && it[0] == it[2] && it[0] == it[3] -> it.subList(0, 4)

            it[0] == it[1] && it[0] == it[2] -> it.subList(0, 3)

            else -> null
        }
        if (subList != null) {
            filtered.add(subList)
        }
    }
    return filtered
}
