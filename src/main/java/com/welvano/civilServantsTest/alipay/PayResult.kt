package com.welvano.civilServantsTest.alipay

/**
 * The result map returned by the Alipay SDK's payV2, read into two of its fields. resultStatus
 * "9000" means paid and "6001" means cancelled by the user.
 */
class PayResult(rawResult: Map<out String?, String?>) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set

    init {
        for ((key, value) in rawResult) {
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
            }
        }
    }
}
