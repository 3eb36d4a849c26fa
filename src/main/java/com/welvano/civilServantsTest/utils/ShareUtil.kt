/*
 * Top-level helpers that hand content to the JShare SDK for four fixed platform names: QQ, QZone,
 * Wechat and WechatMoments. Each share function logs whether the SDK reports that platform's
 * client as valid. It then fills a fresh ShareParams with share type 3, the title, the text and
 * the page URL, and calls JShareInterface.share with the caller's listener, which receives the
 * outcome. The QQ pair sends the picture as a URL string, while the WeChat pair sends it as an
 * in-memory Bitmap. getList only writes the platforms the SDK reports to the log.
 */
package com.welvano.civilServantsTest.utils

import android.graphics.Bitmap
import android.util.Log

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.ShareParams

// 获取已集成的所有方向
fun getList() {
    Log.e("XXXXXX", "XXXXXXXXXXXXXXXXXXX====获取已集成的所有方向")
    val list = JShareInterface.getPlatformList()
    // Walks the SDK's platform list and logs each entry; nothing is returned, so the result can
    // only be seen in the log.
    val iterator = list.iterator()
    while (iterator.hasNext()) {
        val platform = iterator.next()
        Log.e("XXXXXX", "XXXX====$platform")
    }
}

// 分享QQ
fun ShareQQ(
        title: String,
        content: String,
        imgUrl: String,
        htmlUrl: String,
        mPlatActionListener: PlatActionListener
) {
    // The validity check feeds only the log message; the share below runs whether it reports true
    // or false.
    Log.e("XXX", "XX判断某平台分享是否有效API====QQ=" + JShareInterface.isClientValid("QQ"))
    val params = ShareParams()
    params.setShareType(3)
    params.title = title
    params.text = content
    params.url = htmlUrl
    params.imageUrl = imgUrl
    JShareInterface.share("QQ", params, mPlatActionListener)
}

// 分享QQ空间
fun ShareQZone(
        title: String,
        content: String,
        imgUrl: String,
        htmlUrl: String,
        mPlatActionListener: PlatActionListener
) {
    Log.e("XXX", "XX判断某平台分享是否有效API====QZone=" + JShareInterface.isClientValid("QZone"))
    val params = ShareParams()
    params.setShareType(3)
    params.title = title
    params.text = content
    params.url = htmlUrl
    params.imageUrl = imgUrl
    JShareInterface.share("QZone", params, mPlatActionListener)
}

// 分享微信
fun ShareWechat(
        title: String,
        content: String,
        bitmap: Bitmap,
        htmlUrl: String,
        mPlatActionListener: PlatActionListener
) {
    Log.e("XXX", "XX判断某平台分享是否有效API====Wechat=" + JShareInterface.isClientValid("Wechat"))
    val params = ShareParams()
    params.setShareType(3)
    params.title = title
    params.text = content
    params.url = htmlUrl
    params.imageData = bitmap
    JShareInterface.share("Wechat", params, mPlatActionListener)
}

// 分享微信朋友圈
fun ShareWechatMoments(
        title: String,
        content: String,
        bitmap: Bitmap,
        htmlUrl: String,
        mPlatActionListener: PlatActionListener
) {
    Log.e(
            "XXX",
            "XX判断某平台分享是否有效API====WechatMoments=" + JShareInterface.isClientValid("WechatMoments")
    )
    val params = ShareParams()
    params.setShareType(3)
    params.title = title
    params.text = content
    params.url = htmlUrl
    params.imageData = bitmap
    JShareInterface.share("WechatMoments", params, mPlatActionListener)
}
