/*
 * Receives point selections from the line chart set up in ChatViewUtils and logs the line index,
 * point index and y value; deselection does nothing.
 */
package com.welvano.civilServantsTest.utils

import android.util.Log

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener
import lecho.lib.hellocharts.model.PointValue

class OnValueTouchListener : LineChartOnValueSelectListener {

    override fun onValueDeselected() {

    }

    override fun onValueSelected(lineIndex: Int, pointIndex: Int, value: PointValue) {
        Log.e("BBB=", "XXXXXXXXX==lineIndex=" + lineIndex + "=====pointIndex=" + pointIndex + "====" + value.y)
    }
}
