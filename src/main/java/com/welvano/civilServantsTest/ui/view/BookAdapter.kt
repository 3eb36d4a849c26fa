/*
 * Shows one text row per attachment, showing its attachName. The constructor copies the given list
 * into the base adapter's mArray. getView reuses a recycled TextView or builds one with 14dp
 * padding, 15sp text and dark gray color.
 */
package com.welvano.civilServantsTest.ui.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeLesson
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * One row per handout, showing its name.
 */
class BookAdapter(context: Context, list: List<RtCeLesson.CeProductLabelAttach>) : BaseAdapter<RtCeLesson.CeProductLabelAttach>(context) {

    init {
        mArray.addAll(list)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new TextView is styled only when no recycled view is passed in.
        val view = convertView as TextView? ?: TextView(mContext).apply {
            val padding = ScreenRuler.dp2Px(mContext, 14f)
            setPadding(padding, padding, padding, padding)
            textSize = 15f
            setTextColor(Color.parseColor("#333333"))
        }
        view.text = getItem(position).attachName
        return view
    }
}
