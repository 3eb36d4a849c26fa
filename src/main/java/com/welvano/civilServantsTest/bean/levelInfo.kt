/*
 * Holds a level's identifiers, label description and product labels.
 */
package com.welvano.civilServantsTest.bean

data class levelInfo(
        var level:Int,
        var pid:String,
        var chooseId:String,
        var labelDesc:String,
        var ceProductLabelList:MutableList<CeProductLabelList.CeProductLabel>
){
    /**
     * Returns a shallow copy: the new object shares the same ceProductLabelList instance.
     */
    private fun getlevelInfo():levelInfo {
        return levelInfo(level,pid,chooseId,labelDesc,ceProductLabelList)
    }
}
