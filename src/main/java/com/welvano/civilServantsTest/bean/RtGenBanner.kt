/*
 * Models a response whose data lists banner records, alongside a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGenBanner(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var genBannerList: List<GenBanner>
    )

    /**
     * Only GenBanner is Serializable; bannerType and bannerStatus are plain integer codes.
     */
    data class GenBanner(
        var id: String,
        var bannerImg: String,
        var bannerType: Int,
        var bannerStatus: Int,
        var linkId: String,
        var newsId: String,
    ) : Serializable
}
