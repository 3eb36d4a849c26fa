// Stand-in for Anko's Activity.find: findViewById cast to the asked view type.
package org.jetbrains.anko

import android.app.Activity
import android.view.View

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
