package com.drabefen

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val symbols = mapOf('A' to R.drawable.ic_crown, 'B' to R.drawable.ic_diamond, 'C' to R.drawable.ic_chips,
        'D' to R.drawable.ic_dollar, 'E' to R.drawable.ic_pouch)

    /** Five reels showing the three rows given, one letter a reel. */
    private fun reels(top: String, middle: String, bottom: String) = (0 until 5).map { i ->
        RecyclerReel(i, RecyclerView(RuntimeEnvironment.getApplication()), 300f).apply {
            comb[0] = symbols.getValue(top[i])
            comb[1] = symbols.getValue(middle[i])
            comb[2] = symbols.getValue(bottom[i])
        }
    }

    private fun line(text: String) = text.map { symbols.getValue(it) }

    @Test
    fun winLinesCountEqualSymbolsFromTheLeftOnTheActiveLines() {
        // Middle: three A; top: four B; bottom broken before its third reel.
        val rows = reels("BBBBC", "AAABC", "CCDDE")
        assertEquals(listOf(line("AAA")), rows.getWinLines(1))
        assertEquals(listOf(line("AAA"), line("BBBB")), rows.getWinLines(3))
        assertEquals(listOf(line("AAA"), line("BBBB")), rows.getWinLines(5))
        // The V down to the right: five A; the one up from the bottom left: four A.
        val diagonals = reels("ABACA", "CADAE", "ADAEB")
        assertEquals(emptyList<List<Int>>(), diagonals.getWinLines(3))
        assertEquals(listOf(line("AAAAA"), line("AAAA")), diagonals.getWinLines(5))
    }

    @Test
    fun reelsHaveCombsOnlyWhenEveryReelHasStopped() {
        val rows = reels("ABACA", "CADAE", "ADAEB")
        assertTrue(rows.hasCombs)
        rows[4].comb[2] = 0
        assertFalse(rows.hasCombs)
        assertTrue(emptyList<RecyclerReel>().hasCombs)
    }
}
