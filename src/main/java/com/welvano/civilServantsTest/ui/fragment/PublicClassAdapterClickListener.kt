/*
 * Sends the click to the fragment's ceOpenLessondetail with the lesson id and the view given at
 * construction; that view must be non-null at click time.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.view.View

import com.welvano.civilServantsTest.bean.RtCeOpenLessonList

class PublicClassAdapterClickListener(
    private val fragment: HomeFragment,
    private val bean: RtCeOpenLessonList.CeOpenLesson,
    private val targetView: View?
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.ceOpenLessondetail(bean.id, targetView!!)
    }
}
