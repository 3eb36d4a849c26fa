/*
 * Builds two-colour text for TextViews. Each method wraps the string in a SpannableStringBuilder
 * and colours the range from 0 to splitIndex with one ForegroundColorSpan. It colours the range
 * from splitIndex to the end with another. The four methods differ only in their colours, so they
 * share one rule: splitIndex must lie between 0 and the string's length.
 */
package com.welvano.civilServantsTest.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

object TextColorUtils {

    /**
     * splitIndex 之前为灰色(#999999)，之后为黑色(#010101)
     */
    fun getTextColor( str: String,splitIndex:Int): SpannableStringBuilder {
        val length = str.length
        val builder = SpannableStringBuilder(str)
        // Both ranges are half-open, so the character at splitIndex takes the second colour. For
        // "Price:12" with splitIndex 6, "Price:" is grey and "12" is black.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // An index outside 0 to length makes setSpan throw, because the span would fall outside
        // the text.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#010101")), splitIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
    /**
     * splitIndex 之前为黑色(#010101)，之后为蓝色(#212883)
     */
    fun getTextBlueColor( str: String,splitIndex:Int): SpannableStringBuilder {
        val length = str.length
        val builder = SpannableStringBuilder(str)
        // Same split rule and bounds as getTextColor; only the two colours differ.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#010101")), 0, splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#212883")), splitIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
    /**
     * splitIndex 之前为黑色(#010101)，之后为黄色(#f2b229)
     */
    fun getTextYellowColor( str: String,splitIndex:Int): SpannableStringBuilder {
        val length = str.length
        val builder = SpannableStringBuilder(str)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#010101")), 0, splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#f2b229")), splitIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
    /**
     * splitIndex 之前为黑色(#010101)，之后为红色(#F03F39)
     */
    fun getTextRedColor( str: String,splitIndex:Int): SpannableStringBuilder {
        val length = str.length
        val builder = SpannableStringBuilder(str)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#010101")), 0, splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#F03F39")), splitIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
}
