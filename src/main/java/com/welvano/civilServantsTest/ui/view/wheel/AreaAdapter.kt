package com.welvano.civilServantsTest.ui.view.wheel

import android.content.Context
import com.welvano.civilServantsTest.bean.RtCeRegionList

/**
 * Shows the region names of the list on a wheel.
 */
class AreaAdapter(context: Context, private val list: List<RtCeRegionList.CeRegion>) : WheelView.WheelAdapter {

    override fun getItemsCount(): Int {
        return list.size
    }

    override fun getItemText(index: Int): CharSequence {
        return list[index].regionName
    }
}
