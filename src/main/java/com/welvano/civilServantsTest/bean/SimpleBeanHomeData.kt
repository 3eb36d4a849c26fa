/*
 * Result code and message plus four count values and a slogan, all kept as strings.
 */
package com.welvano.civilServantsTest.bean

data class SimpleBeanHomeData(var resultCode:String, var resultMsg:String,
                              var corpAllFaciCount:String, var pollFaciCount:String, var pollLogCount:String,var safeStudyCount:String,var sloganString:String)
