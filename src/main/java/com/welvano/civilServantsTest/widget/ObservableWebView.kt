/*
 * A WebView that adds nothing of its own and is built only from XML attributes.
 */
package com.welvano.civilServantsTest.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ObservableWebView : WebView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
