/*
 * Wraps a response whose data carries a list of date and price entries; only each Bean implements
 * Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestAtcPriceList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var weekPriceList: List<Bean>
    )

    data class Bean(
        var date: String,
        var price: Double
    ):Serializable
}
