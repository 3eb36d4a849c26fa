/*
 * A single shared listener that takes clicks without doing anything else.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.view.View

object CourseBuyTipClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        //什么都不做，只是自个消费掉点击事件
    }
}
