package com.welvano.civilServantsTest.utils

object FirstPinYinHelper {
    // GB2312 area-position codes where each initial letter starts, for the first-level (common)
    // characters, which GB2312 orders by pinyin. The last value is the end of that level.
    private val letterStarts = intArrayOf(1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590)
    private const val letters = "ABCDEFGHJKLMNOPQRSTWXYZ"

    /**
     * The upper-case initial of the first character's pinyin, or the letter itself for a Latin
     * letter. Characters outside the common set give '#'.
     */
    fun getFirstChar(text: String): Char {
        if (text.isEmpty()) return '#'
        val first = text[0]
        if (first in 'a'..'z' || first in 'A'..'Z') return first.uppercaseChar()
        val bytes = first.toString().toByteArray(charset("GB2312"))
        if (bytes.size < 2) return '#'
        val code = ((bytes[0].toInt() and 0xFF) - 160) * 100 + ((bytes[1].toInt() and 0xFF) - 160)
        for (i in 0 until letterStarts.size - 1) {
            if (code >= letterStarts[i] && code < letterStarts[i + 1]) return letters[i]
        }
        return '#'
    }
}
