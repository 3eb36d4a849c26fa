/*
 * Calls the start-page request of the API service directly, with no screen involved, against one
 * stub server shared by all tests of the class. Each call blocks on the first value the request
 * emits, then checks the result code and either the pictures or the sort numbers of the returned
 * page list.
 */
package com.welvano.civilServantsTest

import com.android.task.ApiFactory
import com.welvano.civilServantsTest.stubserver.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** ApiService reached through ApiFactory gets what the server stand-in computes from its data file. */
@RunWith(JobsTestRunner::class)
class StartPageTest {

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

    private val api get() = ApiFactory.getApiService(RuntimeEnvironment.getApplication())

    @Test
    fun splashPictureComesFromTheDataFile() {
        val result = api.startPage(1, 1, "1").toBlocking().first()
        assertEquals("000000", result.resultCode)
        assertEquals(listOf("start/splash.png"), result.data.pageList.map { it.startPagePic })
    }

    @Test
    fun guidePagesAreSortedAndPaged() {
        // Page 2 at two per page holds one picture, so type "2" has three guide pages, and the
        // first page holds sorts 1 and 2 in order.
        val second = api.startPage(2, 2, "2").toBlocking().first()
        assertEquals(listOf("start/guide3.png"), second.data.pageList.map { it.startPagePic })
        val first = api.startPage(1, 2, "2").toBlocking().first()
        assertEquals(listOf(1, 2), first.data.pageList.map { it.sort })
    }
}
