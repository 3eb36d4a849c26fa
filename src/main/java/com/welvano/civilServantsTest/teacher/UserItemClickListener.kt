/*
 * Turns list-item clicks into UserClickListener calls, passing itself as the owner whose activity,
 * list and dialog that listener reads.
 */
package com.welvano.civilServantsTest.teacher

import android.view.View
import android.widget.AdapterView

import com.welvano.civilServantsTest.bean.RtLivingroomUserList
import com.welvano.civilServantsTest.ui.view.ListViewDialog

class UserItemClickListener(val activity: CivilServantsTestLiveTeacherActivity,
                            val list: List<RtLivingroomUserList.LivingroomUserVo>,
                            val userListDialog: ListViewDialog) : AdapterView.OnItemClickListener {

    /**
     * position indexes list directly, so the adapter must show the same list in the same order, or
     * the wrong user is picked or the index is out of bounds.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        // Handles the tap on this position right away.
        UserClickListener(this, position).onClick(view)

    }
}
