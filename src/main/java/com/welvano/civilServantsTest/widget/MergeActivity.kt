/*
 * Shows a centred, content-sized confirmation window that carries validateType, phone and token
 * from its starting intent. Confirming sends these three values out as a broadcast with action
 * CONST.BAIND_MERGE, limited to this app's package, and then closes. The close button only
 * finishes, with no broadcast.
 */
package com.welvano.civilServantsTest.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.task.CONST

class MergeActivity : Activity() {
    var validateType = ""
    var phone = "" //手机号
    var token = "" //token
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_merge)
        val dm = window
        val lp = dm.attributes
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dm.setGravity(Gravity.CENTER)
        dm.attributes = lp
        // Clearing the decor padding lets the wrap-content layout reach the window's edges.
        dm.decorView.setPadding(0, 0, 0, 0)
        // All three extras must be supplied, because getStringExtra returns null for a missing key
        // and storing null into these non-null String fields throws.
        validateType = intent.getStringExtra("validateType")
        phone = intent.getStringExtra("phone")
        token = intent.getStringExtra("token")
        findViewById<Button>(R.id.btn_sure)!!.setOnClickListener { v -> onClickListener(v.id) }
        findViewById<Button>(R.id.btn_close)!!.setOnClickListener { v -> onClickListener(v.id) }
    }

    private fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_sure -> {
                val intent = Intent()
                intent.putExtra("validateType", validateType)
                intent.putExtra("token", token)
                intent.putExtra("phone", phone)
                intent.action = CONST.BAIND_MERGE
                // setPackage keeps the broadcast within this app's own receivers.
                intent.setPackage(packageName)
                sendBroadcast(intent)
                finish()
            }
            R.id.btn_close -> finish()
        }
    }
}
