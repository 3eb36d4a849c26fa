package com.welvano.civilServantsTest.bean

/**
 * @Description: 公务员题库解析对象数据
 */
data class SimpleBeanData(var simpleBean: CivilServantsTestSimpleBean, var resultCode: String, var resultMsg:String)
