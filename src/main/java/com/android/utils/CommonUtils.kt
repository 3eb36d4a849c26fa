package com.android.utils

/**
 * A mainland mobile number: 11 digits starting with 1 and then 3 to 9.
 */
object CommonUtils {

    fun isPhoneNumber(phone: String?): Boolean {
        return phone != null && Regex("^1[3-9]\\d{9}$").matches(phone)
    }

    fun ServantsTestisPhoneNumber(phone: String?): Boolean {
        return isPhoneNumber(phone)
    }
}
