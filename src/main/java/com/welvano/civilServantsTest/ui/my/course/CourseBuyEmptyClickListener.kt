/*
 * A shared, stateless click listener whose onClick ignores the event entirely.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.view.View

object CourseBuyEmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}
}
