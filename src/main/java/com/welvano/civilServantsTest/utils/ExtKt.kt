/*
 * Top-level Kotlin helpers for toasts, network error messages, screen size and dp-to-pixel
 * conversion, Glide image loading, money and duration formatting, runtime permission requests and
 * channel-name codes. Most image helpers put CONST.IMAGE_HEAD in front of a relative path before
 * handing it to Glide. The @JvmName wrappers let Java callers reach those image helpers as plain
 * static functions of ExtKt. No state is shared: each function reads what it needs from the
 * Context, Activity, Fragment or view it is given.
 */
@file:JvmName("ExtKt")

package com.welvano.civilServantsTest.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.view.GlideCircleTransform
import com.welvano.civilServantsTest.view.GlideRoundTransform
import com.welvano.civilServantsTest.widget.ToastX
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun BaseActivity.toast(text:String, length:Int = 2){
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
fun BaseFragment.toast(text:String, length:Int = 2){
    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}

/**
 * Builds the toast from the view_toast layout instead of a stock system toast, and places it at
 * the bottom-right, 200 px up from the edge; length goes to ToastX.makeText.
 */
fun BaseActivity.toastOld(text:String, length:Int = 2){

    //自定义Toast文字和样式
    val toast = ToastX.makeText(this, length)
    val mView = this.layoutInflater.inflate(R.layout.view_toast, null)
    val  mContent = mView?.findViewById(R.id.toastText) as TextView
    mContent.text = text
    toast.setGravity(Gravity.BOTTOM or Gravity.RIGHT, 0, 200)
    toast.view = mView
    toast.show()

}
fun BaseFragment.toastOld(text:String, length:Int = 2){

    //自定义Toast文字和样式
    val toast = ToastX.makeText(activity, length)
    // The inflater comes from the host activity, so the fragment must be attached when this is
    // called.
    val mView = LayoutInflater.from(activity).inflate(R.layout.view_toast, null)
    val  mContent = mView?.findViewById(R.id.toastText) as TextView
    mContent.text = text
    toast.setGravity(Gravity.BOTTOM or Gravity.RIGHT, 0, 200)
    toast.view = mView
    toast.show()
}


fun Activity.toast(text:String, length:Int = 2){
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Delegates to the Context-based onError below.
 */
fun Activity.onError(t: Throwable) = onError(this as Context, t)

fun toast(context: Context, text:String, length:Int = 2){
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * Only two failures show a message: a socket timeout, and any throwable whose message contains the
 * connection-failure text. Every other throwable shows nothing, including one with a null message,
 * which toString turns into the text null.
 */
fun onError(context: Context, t: Throwable) {

    if (t is java.net.SocketTimeoutException) {
        //网络超时
        toast(context, context.getString(R.string.text_timeout))
    } else if (t.message.toString().contains("Failed to connect to")) {
        toast(context, context.getString(R.string.text_connection_error))
    }

}
/**
 * The pixel width from the current display metrics, so the value follows the current orientation.
 */
val BaseActivity.width: Int
    get() = this.resources.displayMetrics.widthPixels

val BaseFragment.width: Int
    get() = this.resources.displayMetrics.widthPixels


val BaseActivity.height: Int
    get() = this.resources.displayMetrics.heightPixels

fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

/**
 * Converts value, given in the unit TypedValue names, into pixels for this screen.
 */
fun BaseActivity.getTypedValue(unit:Int,value:Float): Float =TypedValue.applyDimension(unit,value,this.resources.displayMetrics)
fun BaseFragment.getTypedValue(unit:Int,value:Float): Float =TypedValue.applyDimension(unit,value,this.resources.displayMetrics)

/**
 * Converts pixels to dp by dividing by density, e.g. 300 px at density 3.0 gives 100. The fragment
 * must be attached, or activity!! throws.
 */
fun BaseFragment.getTypedValue(value:Float): Float =value/this.activity!!.resources.displayMetrics.density

/**
 * A null path is joined as the text null after CONST.IMAGE_HEAD; the error drawable covers a
 * failed load.
 */
fun ImageView.ServantsTestglide3(path:String?){
    Glide.with(this.context).load(CONST.IMAGE_HEAD+path).centerCrop()
            .crossFade()
            .error(R.drawable.morentu_1_gk)
            .into(this)
}
fun ImageView.ServantsTestglideRound(path:String?){
    Glide.with(this.context).load(CONST.IMAGE_HEAD+path).centerCrop()
            .crossFade()
            .bitmapTransform(GlideRoundTransform(this.context))
            .error(R.drawable.morentu_1_gk)
            .into(this)
}

fun ImageView.ServantsTestglide2(path:String?){
    Glide.with(this.context).load(CONST.IMAGE_HEAD+path).fitCenter()
            .error(R.drawable.morentu_1_gk)
            .into(this)
}

/**
 * Three cases, all cropped to a circle: an empty path shows the default drawable, a path
 * containing http: is loaded as is, and anything else is prefixed with CONST.IMAGE_HEAD.
 */
fun ImageView.ServantsTestglideRound1(path:String){

    if (path == "") {

        Glide.with(this.context).load(R.drawable.morentu_1_gk).centerCrop()
                .crossFade()
                .bitmapTransform(GlideCircleTransform(this.context))
                .into(this)
        return
    }

    if(path.contains("http:")) {
        Glide.with(this.context).load(path).centerCrop()
                .crossFade()
                .bitmapTransform(GlideCircleTransform(this.context))
                .error(R.drawable.xiugai_touxiang)
                .into(this)
    }else{
        Glide.with(this.context).load(CONST.IMAGE_HEAD+path).centerCrop()
                .crossFade()
                .bitmapTransform(GlideCircleTransform(this.context))
                .error(R.drawable.xiugai_touxiang)
                .into(this)
    }

}
@JvmName("ServantsTestglide3Into")
fun ServantsTestglide3(iv: ImageView, path: String?) = iv.ServantsTestglide3(path)
@JvmName("ServantsTestglideRoundInto")
fun ServantsTestglideRound(iv: ImageView, path: String?) = iv.ServantsTestglideRound(path)
@JvmName("ServantsTestglide2Into")
fun ServantsTestglide2(iv: ImageView, path: String?) = iv.ServantsTestglide2(path)
@JvmName("ServantsTestglideRound1Into")
fun ServantsTestglideRound1(iv: ImageView, path: String) = iv.ServantsTestglideRound1(path)
@JvmName("ServantsTestglideInto")
fun ServantsTestglide(iv: ImageView, path: String?) = iv.ServantsTestglide(path)
/**
 * Shares its JVM name with the wrapper above, which is allowed because the parameter lists differ.
 */
@JvmName("ServantsTestglideInto")
fun ServantsTestglide(iv: ImageView, path: String?, resId: Int) = iv.ServantsTestglide(path, resId)

fun ImageView.glideSplash(path:String?){
    Glide.with(this.context).load(CONST.IMAGE_HEAD+path).fitCenter()
            .error(R.drawable.image_splash2_gk)
            .into(this)
}

/**
 * Unlike the helpers above, the path goes to Glide unchanged, so it must already be a full
 * location.
 */
fun ImageView.ServantsTestglide(path:String?){
    Glide.with(this.context).load(path).centerCrop()
            .crossFade()
            .error(R.drawable.morentu_1_gk)
            .into(this)
}
fun ImageView.ServantsTestglide(path:String?,resId:Int){
    Glide.with(this.context).load(path).centerCrop()
            .crossFade()
            .error(resId)
            .into(this)
}



/**
 * #0.00 always gives two decimals and at least one integer digit, e.g. 5.0 gives 5.00 and 0.456
 * gives 0.46. The separator follows the default locale.
 */
fun ServantsTestgetMoneyStr(money:Double):String{
    return DecimalFormat("#0.00").format(money)
}
fun time():String{
    return if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }else{
        // Calendar.MONTH is zero-based, hence the +1. The fields are not zero-padded, so minute 7
        // prints as 7, unlike the padded format above.
        val calendar = Calendar.getInstance()
        "${calendar.get(Calendar.YEAR)}" +
                "-${calendar.get(Calendar.MONTH) + 1}" +
                "-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                " ${calendar.get(Calendar.HOUR_OF_DAY)}" +
                ":${calendar.get(Calendar.MINUTE)}" +
                ":${calendar.get(Calendar.SECOND)}"
    }

}

/**
 * Adds 0.5 to round to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5. If reading
 * the density throws, the dp value comes back unchanged.
 */
fun dp2Pix(context: Context, dp: Int): Int {
    var px = dp
    try {
        val scale = context.resources.displayMetrics.density
        px = (dp * scale + 0.5f).toInt()
    } catch (e: Exception) {

    }

    return px
}

fun getCornerRadii(context: Context, leftTop: Float, rightTop: Float, leftBottom: Float, rightBottom: Float): FloatArray {

    // Eight values, an x/y pair for each corner, running clockwise from top-left, which is the
    // layout GradientDrawable.setCornerRadii takes. Note that rightBottom comes before leftBottom.
    return floatArrayOf(dp2px(context, leftTop), dp2px(context, leftTop),
            dp2px(context, rightTop), dp2px(context, rightTop),
            dp2px(context, rightBottom), dp2px(context, rightBottom),
            dp2px(context, leftBottom), dp2px(context, leftBottom))

}

fun dp2px(context: Context, dpVal: Float): Float {
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpVal, context.resources.displayMetrics)
}


fun ServantsTesttimeChange (date:Long?):String{
    // Splits a second count, e.g. 3725 into hours 1, minute 3725/60 - 60 = 2 and second 3725 -
    // 3600 - 120 = 5, which gives 01:02:05. A null date throws here.
    val hours = date!! / 3600
    val minute = (date / 60 - hours*60)
    val second = date - hours*60*60 - minute*60

    var minute_str = ""
    var second_str = ""
    // The four checks cover every mix of minute and second below or at least ten, so both always
    // get two or more digits.
    if(minute < 10 && second >= 10){
        minute_str = "0"+minute
        second_str = "" + second.toString()
    }
    if(minute < 10 && second < 10){
        minute_str = "0"+minute
        second_str = "0" + second
    }
    if(minute >= 10 && second >= 10){
        minute_str = "" + minute.toString()
        second_str = "" + second.toString()
    }
    if(minute >= 10 && second < 10){
        minute_str = "" + minute.toString()
        second_str = "0" + second
    }

    // Hours of 100 or more print in full, e.g. 100:00:00.
    val hours_str = if(hours>=10) hours.toString() else "0"+hours

    // The hour part is dropped when it is 00, so 125 gives 02:05.
    val time_desc = if(hours_str!="00" && hours_str!=""){
        "$hours_str:$minute_str:$second_str"
    }else
        "$minute_str:$second_str"

    return time_desc
}
/**
 * Passes the non-null receiver to the nullable version, so the !! there cannot fail.
 */
fun Long.ServantsTesttimeChange(): String = ServantsTesttimeChange(this as Long?)

/**
 * Returns true only if all four permissions are already granted. Otherwise it requests just the
 * missing ones and returns false, and the answer arrives later in the activity's permission
 * callback.
 */
fun ServantsTestcustomCheckPermission(activity: Activity):Boolean{

    val permissionsList:MutableList<String> = ArrayList()
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        permissionsList.add(Manifest.permission.CAMERA)
    }
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        permissionsList.add(Manifest.permission.RECORD_AUDIO)
    }
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    if (permissionsList.size != 0) {
        // Request code 1 is the value the activity's permission callback receives for this
        // request.
        ActivityCompat.requestPermissions(activity,
                permissionsList.toTypedArray(), 1)
        return false
    } else {
        return true
    }

}

/**
 * Matches each of eight fixed channel names exactly and maps it to a code from 1 to 8. Any other
 * name, including a different case such as oppo, gives 0.
 */
fun platformType(devicetype:String):String{
    var devicetypekey = "0"
    when(devicetype){
        "小米"->{devicetypekey="1"}
        "魅族"->{devicetypekey="2"}
        "OPPO"->{devicetypekey="3"}
        "vivo"->{devicetypekey="4"}
        "应用宝"->{devicetypekey="5"}
        "华为"->{devicetypekey="6"}
        "360"->{devicetypekey="7"}
        "百度"->{devicetypekey="8"}
    }
    return devicetypekey
}
