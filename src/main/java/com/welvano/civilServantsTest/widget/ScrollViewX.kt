/*
 * A ScrollView that passes every scroll position change to one optional listener, after the base
 * class has handled it.
 */
package com.welvano.civilServantsTest.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ScrollViewX : ScrollView {

    var onScrollChangeListener: OnScrollChangeListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    interface OnScrollChangeListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
        // previous ones. When no listener is set, the change is not reported.
        onScrollChangeListener?.onScrollChanged(l, t, oldl, oldt)
    }

    fun setOnScrollChangeListenor(onScrollChangeListener: OnScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener
    }

}
