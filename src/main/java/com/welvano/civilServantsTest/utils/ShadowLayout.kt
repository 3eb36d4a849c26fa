package com.welvano.civilServantsTest.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A plain container for the card-like blocks of the layouts.
 */
class ShadowLayout : FrameLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
