/*
 * Checks, through a minimal adapter of nullable strings, where app/BaseAdapter puts items added at
 * the back, added at the front in a batch, and added after a clear.
 */
package com.welvano.civilServantsTest

import android.view.View
import android.view.ViewGroup
import com.welvano.civilServantsTest.app.BaseAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The ordering rules of app/BaseAdapter that the lists, chats and paging screens rest on. */
@RunWith(RobolectricTestRunner::class)
class BaseAdapterTest {

    private class Names : BaseAdapter<String?>(RuntimeEnvironment.getApplication()) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = View(mContext)
    }

    private fun Names.items() = (0 until count).map { getItem(it) }

    @Test
    fun insertsAtTheFrontKeepOrReverseTheirOrderAsDocumented() {
        val adapter = Names()
        adapter.addDataAndNotify(listOf("x"))
        // Each item of a front batch goes to the front in turn, so a, b, c ends reversed as c, b,
        // a ahead of the earlier x.
        adapter.addDataFirstAndNotify(mutableListOf("a", "b", "c"))
        assertEquals(listOf("c", "b", "a", "x"), adapter.items())

        // oneAddDataAndNotify puts its whole batch at the front in its own order, so p, q come
        // before c.
        adapter.oneAddDataAndNotify(listOf("p", "q"))
        assertEquals(listOf("p", "q", "c", "b", "a", "x"), adapter.items())

        // The clear empties the list before adding n, and the null item added next leaves the list
        // unchanged.
        adapter.addDataAndNotifyClear(listOf("n"))
        adapter.addDataAndNotify(null as String?)
        assertEquals(listOf("n"), adapter.getAllArray())
    }
}
