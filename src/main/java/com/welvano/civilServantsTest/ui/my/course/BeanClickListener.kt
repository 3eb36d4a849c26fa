/*
 * Click handler that casts the element held in the Ref box to CeGroupbuyInfoVo and submits an
 * order with that group entry's id through the adapter's activity.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.view.View
import com.welvano.civilServantsTest.bean.RtCeLesson
import kotlin.jvm.internal.Ref

class BeanClickListener(private val adapter: CourseDetailsActivity.ListAdapter, private val bean: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The cast throws ClassCastException if the Ref holds any other type, and a null element
        // also makes it throw.
        adapter.activity.submitOrder("",  (bean.element as RtCeLesson.CeGroupbuyInfoVo).id,  "2","2")
    }
}
