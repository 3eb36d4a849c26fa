package com.welvano.civilServantsTest.ui.view.wheel

interface OnWheelChangedListener {
    /**
     * Called when the wheel's current item changes from oldValue to newValue.
     */
    fun onChanged(wheel: WheelView?, oldValue: Int, newValue: Int)
}
