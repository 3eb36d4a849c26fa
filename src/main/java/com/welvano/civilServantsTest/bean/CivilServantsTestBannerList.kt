/*
 * Wraps a response whose data carries a list of Serializable BannerInfo entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestBannerList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var genBannerList: List<BannerInfo>
    )

    /**
     * type is the only field with a default, so callers may leave it out when constructing a
     * banner.
     */
    data class BannerInfo(
        var id: String,
        var newsId: String,
        var type: String ="",
        var bannerImg: String,
        var content: String

    ):Serializable
}
