package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context

/**
 * The live screen only declares a field of this type; nothing is shown through it.
 */
class WheatDialog(context: Context) : Dialog(context)
