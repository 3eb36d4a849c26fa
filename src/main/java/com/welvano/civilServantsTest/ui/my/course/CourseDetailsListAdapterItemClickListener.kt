/*
 * On click, reads a group-buy entry from the shared Ref and asks the adapter's activity to submit
 * an order with that entry's id.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.view.View

import com.welvano.civilServantsTest.bean.RtCeLesson

import kotlin.jvm.internal.Ref

class CourseDetailsListAdapterItemClickListener(private val adapter: CivilServantsTestCourseDetailsActivity.CourseDetailsListAdapter,
                                       private val bean:  Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The cast throws if the Ref holds anything but CeGroupbuyInfoVo; the other arguments are
        // fixed values passed through unchanged.
        adapter.activity.submitCourseOrder("", (bean.element as RtCeLesson.CeGroupbuyInfoVo).id, "2", "2")

    }

}
