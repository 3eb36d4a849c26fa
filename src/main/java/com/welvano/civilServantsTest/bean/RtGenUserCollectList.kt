/*
 * Has the same shape as the RtGenUserCollect response, but each record adds collectNum and
 * collectParentName fields.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGenUserCollectList(var data:Data,var resultCode:String,var resultMsg:String){

    data class Data(var collectList:List<GenUserCollectVo>)

    /**
     * Only these list items are Serializable; the outer response and Data are not.
     */
    data class GenUserCollectVo(var collectNum:String,var collectParentName:String,var collectType:String,var coorParentId:String,var corrId:String,var id:String,var recDate:String,var recUserId:String,var userId:String):Serializable

}
