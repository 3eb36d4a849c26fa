package com.welvano.civilServantsTest.ui.main

import kotlin.jvm.internal.Ref

import rx.functions.Func1

/**
 * Remaining countdown: count minus the elapsed ticks.
 */
internal class SmsCountdownFunc(val count: Ref.IntRef) : Func1<Long, Long> {
    override fun call(aLong: Long): Long {
        // With count 60, tick 0 gives 60 and tick 60 gives 0.
        return count.element - aLong
    }
}
