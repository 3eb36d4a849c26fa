/*
 * Models a response with resultCode, resultMsg and a data list of collect records; only the nested
 * record class implements Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGenUserCollect(var data:Data,var resultCode:String,var resultMsg:String){

    data class Data(var genUserCollect:List<GenUserCollect>)

    data class GenUserCollect(var collectType:String,var coorParentId:String,var corrId:String,var id:String,var recDate:String,var recUserId:String,var userId:String):Serializable
}
