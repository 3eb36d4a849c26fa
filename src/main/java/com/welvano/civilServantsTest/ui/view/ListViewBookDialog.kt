package com.welvano.civilServantsTest.ui.view

import android.app.Dialog
import android.content.Context
import android.widget.ListView
import com.welvano.civilServantsTest.widget.setListContent

/**
 * The handout list of a course, with a close button. The caller sets the list's adapter.
 */
class ListViewBookDialog(context: Context) : Dialog(context) {
    private val mListView: ListView

    init {
        mListView = ListView(context)
        val tvClose = setListContent(context, "课程讲义", mListView, "关闭")
        tvClose.setOnClickListener { dismiss() }
    }

    fun getmListView(): ListView {
        return mListView
    }
}
