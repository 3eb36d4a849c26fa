/*
 * Pins three helpers from utils: one formats a count of seconds as a clock string, one formats
 * money with two decimals, and one maps a channel name to its code.
 */
package com.welvano.civilServantsTest

import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.platformType
import org.junit.Assert.assertEquals
import org.junit.Test

/** The clock, money and channel rules of utils/ExtKt that the lesson and order screens show. */
class ExtKtTest {

    @Test
    fun timeChangePadsMinutesAndSecondsAndDropsZeroHours() {
        // 3725 s is 1 h 2 min 5 s, giving 01:02:05, while 125 s has no hours, so only 02:05 is
        // shown.
        assertEquals("01:02:05", ServantsTesttimeChange(3725L))
        assertEquals("02:05", ServantsTesttimeChange(125L))
        assertEquals("10:10", ServantsTesttimeChange(610L))
        // 360000 s is 100 hours, and the hour field grows past two digits.
        assertEquals("100:00:00", ServantsTesttimeChange(360000L))
    }

    @Test
    fun moneyAlwaysHasTwoDecimals() {
        assertEquals("0.50", ServantsTestgetMoneyStr(0.5))
        // 12.345 is rounded to the second decimal, and whole amounts still get .00.
        assertEquals("12.35", ServantsTestgetMoneyStr(12.345))
        assertEquals("100.00", ServantsTestgetMoneyStr(100.0))
    }

    @Test
    fun unknownChannelMapsToZero() {
        // A known channel name gives its code, and any unmatched name gives "0".
        assertEquals("6", platformType("华为"))
        assertEquals("0", platformType("other"))
    }
}
