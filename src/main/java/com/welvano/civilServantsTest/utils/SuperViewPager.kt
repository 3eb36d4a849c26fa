/*
 * A ViewPager that adds nothing of its own and is built only from XML attributes.
 */
package com.welvano.civilServantsTest.utils

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class SuperViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
