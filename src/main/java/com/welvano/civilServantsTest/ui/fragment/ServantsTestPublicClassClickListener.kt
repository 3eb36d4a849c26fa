/*
 * Passes the tapped open lesson's id and the stored view to the fragment, which handles the lesson
 * detail.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.view.View

import com.welvano.civilServantsTest.bean.RtCeOpenLessonList

internal class ServantsTestPublicClassClickListener(private val fragment: CivilServantsTestHomeFragment, private val bean: RtCeOpenLessonList.CeOpenLesson, private val targetView: View?) : View.OnClickListener {

    override fun onClick(v: View) {
        val id = bean.id
        // Throws if the listener was built with a null view.
        fragment.ceOpenLessondetail(id, targetView!!)


    }
}
