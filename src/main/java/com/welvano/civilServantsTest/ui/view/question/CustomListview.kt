package com.welvano.civilServantsTest.ui.view.question

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The option list of a question: a ListView as tall as all its rows, so it scrolls with the page.
 */
class CustomListview : ListView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
