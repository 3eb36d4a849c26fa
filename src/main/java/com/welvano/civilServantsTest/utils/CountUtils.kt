package com.welvano.civilServantsTest.utils

import java.math.BigDecimal
import java.text.DecimalFormat

object CountUtils {

    // Exact decimal subtraction, so 0.3 - 0.1 gives 0.2.
    fun sub(v1: Double, v2: Double): Double {
        return BigDecimal(v1.toString()).subtract(BigDecimal(v2.toString())).toDouble()
    }

    // Two decimal places, for example 12.5 gives "12.50".
    fun decimalFormat(value: Double): String {
        return DecimalFormat("0.00").format(value)
    }
}
