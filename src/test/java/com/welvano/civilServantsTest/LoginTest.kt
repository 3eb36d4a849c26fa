/*
 * Drives the app end to end against a stub server started once for the class. Each test goes home,
 * logs in by SMS with its own phone number, and follows screens through AppDriver. It checks the
 * stored user id and the My tab, then that a picture from the album is saved as the profile
 * picture.
 */
package com.welvano.civilServantsTest

import android.widget.RadioButton
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUserInfoActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A new user's SMS login through the exam type, and a profile picture from the album. */
@RunWith(JobsTestRunner::class)
class LoginTest {

    /**
     * The companion holds the server, so it starts before the first test, stops after the last,
     * and is shared by every test in the class.
     */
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

    @Test
    fun newUserPicksAnExamTypeAndReachesTheMainScreenLoggedIn() {
        driver.home()
        driver.loginBySms(server, "13900080001")
        val main = driver.front!!
        assertTrue(main is CivilServantsTestMainEnterActivity)
        // Read through Preference with an empty default, so a non-empty value shows the login
        // stored a user id.
        val userPid by Preference(main, "userPid", "")
        assertNotEquals("", userPid)
        driver.click(R.id.radioMenu3)
        // The identity check shows that tapping the tab switched pages inside the same main
        // activity instead of opening another.
        assertTrue(driver.front === main && main.findViewById<RadioButton>(R.id.radioMenu3).isChecked)
    }

    @Test
    fun profilePictureChosenFromTheAlbumIsUploaded() {
        driver.home()
        driver.loginBySms(server, "13900080002")
        driver.click(R.id.radioMenu3)
        driver.click(R.id.imgHead)
        val profile = driver.runUntilFront(CivilServantsTestUserInfoActivity::class.java) as CivilServantsTestUserInfoActivity
        driver.click(R.id.imgHead)
        driver.clickText("从相册选择")
        driver.answerAlbum()
        // The picked image must be written to headImg before saving. Saving with id_right_text
        // then returns to the main screen, and the toast is checked there.
        driver.run(5000) { File(profile.headImg).length() > 0 }
        assertTrue(driver.front === profile && File(profile.headImg).length() > 0)
        driver.click(R.id.id_right_text)
        driver.run(5000) { driver.front is CivilServantsTestMainEnterActivity }
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }
}
