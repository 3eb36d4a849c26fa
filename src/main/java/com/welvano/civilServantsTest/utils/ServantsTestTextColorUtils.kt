/*
 * Builds two-colour spanned text: characters before splitIndex get one foreground colour and the
 * rest get another. The four methods differ only in their colour pairs, and each returns a new
 * builder the caller can set on a TextView.
 */
package com.welvano.civilServantsTest.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

object ServantsTestTextColorUtils {

    //灰字黑字上色
    fun getTextColor(str:String,splitIndex:Int):SpannableStringBuilder{
         // splitIndex must lie between 0 and str.length, or setSpan throws
         // IndexOutOfBoundsException. For example, "Score 90" with splitIndex 6 colours "Score "
         // in the first colour and "90" in the second.
         var spannerString:SpannableStringBuilder ;
        var colorS1:ForegroundColorSpan;
        var colorS2:ForegroundColorSpan;
        var lenth=str.length;
        spannerString=SpannableStringBuilder(str);
        // Grey for the leading part, near-black for the rest.
        colorS1=ForegroundColorSpan(Color.parseColor("#999999"));
        colorS2=ForegroundColorSpan(Color.parseColor("#010101"));
        // EXCLUSIVE_EXCLUSIVE means text inserted later at either boundary is not coloured by the
        // span.
        spannerString.setSpan(colorS1,0,splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannerString.setSpan(colorS2, splitIndex,lenth,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannerString;
    }

    //蓝字数字上色
    fun  getTextBlueColor (str:String,splitIndex:Int):SpannableStringBuilder{
        var spannerString:SpannableStringBuilder ;
        var colorS1:ForegroundColorSpan;
        var colorS2:ForegroundColorSpan;
        var lenth=str.length;
        spannerString=SpannableStringBuilder(str);
        // Near-black for the leading part, dark blue for the rest.
        colorS1=ForegroundColorSpan(Color.parseColor("#010101"));
        colorS2=ForegroundColorSpan(Color.parseColor("#212883"));
        spannerString.setSpan(colorS1,0,splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannerString.setSpan(colorS2, splitIndex,lenth,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannerString;
    }

    //黄字数字上色
    fun  getTextYellowColor (str:String,splitIndex:Int):SpannableStringBuilder{
        var spannerString:SpannableStringBuilder ;
        var colorS1:ForegroundColorSpan;
        var colorS2:ForegroundColorSpan;
        var lenth=str.length;
        spannerString=SpannableStringBuilder(str);
        // Near-black for the leading part, yellow for the rest.
        colorS1=ForegroundColorSpan(Color.parseColor("#010101"));
        colorS2=ForegroundColorSpan(Color.parseColor("#f2b229"));
        spannerString.setSpan(colorS1,0,splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannerString.setSpan(colorS2, splitIndex,lenth,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannerString;
    }

    //红字数字上色
    fun  getTextRedColor (str:String,splitIndex:Int):SpannableStringBuilder{
        var spannerString:SpannableStringBuilder ;
        var colorS1:ForegroundColorSpan;
        var colorS2:ForegroundColorSpan;
        var lenth=str.length;
        spannerString=SpannableStringBuilder(str);
        // Near-black for the leading part, red for the rest.
        colorS1=ForegroundColorSpan(Color.parseColor("#010101"));
        colorS2=ForegroundColorSpan(Color.parseColor("#F03F39"));
        spannerString.setSpan(colorS1,0,splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannerString.setSpan(colorS2, splitIndex,lenth,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannerString;
    }
}
