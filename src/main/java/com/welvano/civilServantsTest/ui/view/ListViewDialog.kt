package com.welvano.civilServantsTest.ui.view

import android.app.Dialog
import android.content.Context
import android.widget.ListView
import android.widget.TextView
import com.welvano.civilServantsTest.widget.setListContent

/**
 * The list of students in the live room, with a cancel button under it. The caller fills the
 * list and wires the button.
 */
class ListViewDialog(context: Context) : Dialog(context) {
    val tvCancle: TextView
    private val mListView: ListView

    init {
        mListView = ListView(context)
        tvCancle = setListContent(context, "选择连麦学员", mListView, "取消")
    }

    fun getmListView(): ListView {
        return mListView
    }
}
