package com.welvano.civilServantsTest

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The start command (see README): runs the server stand-in and the app under Robolectric from its
 * launcher to the main screen as a new user does, printing each screen in front and its texts.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val driver = AppDriver()
        driver.home { println(it) }
        println(driver.describe())
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AppDriver.startServer(if (args.isNotEmpty()) args[0].toInt() else 0)
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            AppDriver.stopServer(server)
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
