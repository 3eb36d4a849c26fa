/*
 * Starts the app from its launcher against the StubServer and checks three ways in. On a first run
 * the guide appears, and the agreement is stored before home loads. On a later run the guide is
 * skipped after a splash wait. A guest who taps a home entry or the course tab is sent to
 * phone-code login. One server is shared by the whole class through the companion hooks, and each
 * test drives the app through its own AppDriver.
 */
package com.welvano.civilServantsTest

import android.widget.GridView
import android.widget.RadioButton
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.ui.main.CivilServantsTestGuideActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestPhoneCodeLoginActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The start through the launcher, on a first and a later run, and a guest's taps on the main screen. */
@RunWith(JobsTestRunner::class)
class LaunchTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppDriver.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            AppDriver.stopServer(server)
        }
    }

    private val driver = AppDriver()

    /**
     * A replay lesson title from the server's home data marks the home list as loaded.
     */
    private fun homeLoaded() = driver.visibleTexts().contains("资料分析入门（回放）")

    @Test
    fun firstRunAsksForTheAgreementThenShowsHomeFromTheServer() {
        driver.launch()
        assertTrue(driver.runUntilFront(CivilServantsTestGuideActivity::class.java) is CivilServantsTestGuideActivity)
        driver.finishGuide()
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        val home = listOf("行测必刷题库", "申论基础题库", "国考备考指南（直播）", "[title_grid: 4 entries]")
        driver.run(5000) { driver.visibleTexts().containsAll(home) }
        assertTrue(driver.visibleTexts().containsAll(home))
        // Finishing the guide must have stored agree_enter as true.
        val agreed by Preference(driver.front!!, "agree_enter", false)
        assertTrue(agreed)
        // The permission dialog is interrupted: the system answers with empty arrays, which grant nothing.
        val request = shadowOf(driver.front!!).lastRequestedPermission
        driver.front!!.onRequestPermissionsResult(request.requestCode, arrayOf(), IntArray(0))
        assertFalse(ShadowLog.getLogsForTag("XXXXX").any { it.msg.contains("所有权限授权成功") })
    }

    @Test
    fun laterRunGoesStraightToHomeAfterTheSplashDelay() {
        // A separate driver first completes a first run, so the agreement is already stored when
        // this test launches the app.
        AppDriver().home()
        val start = System.currentTimeMillis()
        driver.launch()
        // The wait ends on either screen, so a wrong turn into the guide stops it early and fails
        // the next assertion.
        val front = driver.run(10000) { driver.front is CivilServantsTestMainEnterActivity || driver.front is CivilServantsTestGuideActivity }
        assertTrue(front is CivilServantsTestMainEnterActivity)
        // At least two seconds must pass between the launch and the main screen.
        assertTrue(System.currentTimeMillis() - start >= 2000)
        driver.run(5000) { homeLoaded() }
        assertTrue(homeLoaded())
    }

    @Test
    fun guestIsSentToLoginFromAHomeEntryAndTheCourseTab() {
        val main = driver.home()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        val grid = main.findViewById<GridView>(R.id.title_grid)
        grid.getChildAt(0).performClick()
        // nextStartedActivity takes the oldest started intent off the queue, so each check sees
        // the intent from the tap just before it.
        assertEquals(CivilServantsTestPhoneCodeLoginActivity::class.java.name, app.nextStartedActivity.component!!.className)

        main.findViewById<RadioButton>(R.id.radioMenu2).performClick()
        assertEquals(CivilServantsTestPhoneCodeLoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // For a guest, the tab choice falls back to the first tab.
        assertTrue(main.findViewById<RadioButton>(R.id.radioMenu1).isChecked)
        assertFalse(main.findViewById<RadioButton>(R.id.radioMenu2).isChecked)
    }
}
