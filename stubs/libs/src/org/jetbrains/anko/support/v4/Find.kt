// Stand-in for Anko's support Fragment.find: findViewById on the fragment's view, cast to the asked
// view type.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import android.view.View

inline fun <reified T : View> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T
