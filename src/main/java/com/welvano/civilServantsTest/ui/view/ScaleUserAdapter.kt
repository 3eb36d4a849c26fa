/*
 * Makes one plain text row per student from the base adapter's array, which is filled once from
 * list when the adapter is built.
 */
package com.welvano.civilServantsTest.ui.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtLivingroomUserList
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * One row per student in the live room, showing the nickname.
 */
class ScaleUserAdapter(context: Context, list: List<RtLivingroomUserList.LivingroomUserVo>) : BaseAdapter<RtLivingroomUserList.LivingroomUserVo>(context) {

    init {
        mArray.addAll(list)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and only its text changes. A new row gets 14 dp padding and 15
        // sp dark grey text.
        val view = convertView as TextView? ?: TextView(mContext).apply {
            val padding = ScreenRuler.dp2Px(mContext, 14f)
            setPadding(padding, padding, padding, padding)
            textSize = 15f
            setTextColor(Color.parseColor("#333333"))
        }
        view.text = getItem(position).nickname
        return view
    }
}
