/*
 * Maps each tick n to the shared count.element minus n, so count 60 and tick 5 give 55.
 */
package com.welvano.civilServantsTest.ui.main

import kotlin.jvm.internal.Ref
import rx.functions.Func1

internal class SendSmsCountdown(private val count: Ref.IntRef) : Func1<Long, Long> {

    override fun call(aLong: Long?): Long {
        return (count.element - aLong!!).toLong()
    }

}
