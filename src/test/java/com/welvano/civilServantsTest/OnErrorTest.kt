/*
 * Calls onError directly with Robolectric's application context and reads the latest toast. A
 * socket time-out and a refused connection each map to their own string resource. A plain
 * IOException or an IllegalStateException leaves no toast.
 */
package com.welvano.civilServantsTest

import android.app.Application
import com.welvano.civilServantsTest.utils.onError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

/** onError tells a time-out from a refused connection and stays silent on other failures. */
@RunWith(RobolectricTestRunner::class)
class OnErrorTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun timeoutAndConnectionFailuresShowTheirMessages() {
        onError(context, SocketTimeoutException("timeout"))
        assertEquals(context.getString(R.string.text_timeout), ShadowToast.getTextOfLatestToast())

        onError(context, ConnectException("Failed to connect to /127.0.0.1:1"))
        assertEquals(context.getString(R.string.text_connection_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherFailuresShowNothing() {
        onError(context, IOException("unexpected end of stream"))
        onError(context, IllegalStateException())
        // Neither call above may show a toast, so the latest toast of this test stays null.
        assertNull(ShadowToast.getLatestToast())
    }
}
