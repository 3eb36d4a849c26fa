/*
 * Shows the signed-in user's "my" page inside CivilServantsTestMainEnterActivity, which it reads
 * as shared state: the user id, nickname, photo and category live on that activity, and this
 * fragment both reads and overwrites them. Once the host is captured in onActivityCreated, getDate
 * fires independent Rx requests for profile, currency and label counts plus an IM login, and again
 * each time the fragment is unhidden. Each request's success callback writes straight into views
 * or fields. Clicks on every row funnel through one id switch that opens a screen, signs in, dials
 * the hotline or checks teacher status. Screens started with request code 1 report back through
 * onActivityResult to trigger targeted reloads.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.CivilServantsTestCeUserCurrency
import com.welvano.civilServantsTest.teacher.CivilServantsTestTeacherMainActivity
import com.welvano.civilServantsTest.ui.chat.CivilServantsTestChatActivity
import com.welvano.civilServantsTest.ui.chat.CivilServantsTestChatListActivity
import com.welvano.civilServantsTest.ui.chat.loginIMUser
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestApplyTeacherActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestInvitationCodeActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCouponsActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCourseActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyDownloadActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyGroupActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyScoreActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestUserOrderListActivity
import com.welvano.civilServantsTest.ui.my.collect.CivilServantsTestMyCollectActivity
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUserInfoActivity
import com.welvano.civilServantsTest.ui.my.wallet.CivilServantsTestMyWalletActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestFeedBackActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestSettingActivity
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.ServantsTestglideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.fragment_my_personage.*

class CivilServantsTestPersonageMyFragment : BaseFragment() {
    // Last currency snapshot from gerCurrency; stays null until the first request whose resultCode
    // is "000000", and the score and wallet clicks then start their screens without the extra.
    var ceUserCurrency: CivilServantsTestCeUserCurrency.CeUserCurrency? =
        null
    var x = 5
    // Assigned in onActivityCreated; getDate, the request methods and most click handlers read it,
    // so reaching them earlier throws UninitializedPropertyAccessException.
    lateinit var thisEnterActivityCivilServantsTest: CivilServantsTestMainEnterActivity
    // Filled by getHotLineInfo's success callback and read only when the hotline row is tapped.
    var afterSalePhone = ""
    // Inflates with no parent, so the layout is returned unattached and the fragment machinery
    // adds it later.
    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_my_personage, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if this fragment is hosted by any other activity; it
        // must run before getDate, because every request reads userPid from it.
        thisEnterActivityCivilServantsTest = activity!! as CivilServantsTestMainEnterActivity
        // By this callback the view from inflateRootView exists, so the synthetic view references
        // used by the request callbacks and by initView resolve.
        getDate()
        getHotLineInfo()
        initView()
    }



    // Runs when a show or hide transaction flips visibility; only onActivityCreated and this
    // method call getDate.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Refreshes on each reveal so edits made on other screens show up; hiding triggers
        // nothing.
        if (!hidden){
            getDate()
        }

    }
    // The three requests are fired without waiting on each other, so their callbacks may update
    // the views in any order. getUserInfo alone returns early on an empty userPid; gerCurrency,
    // the label count and the IM login still run with it.
    fun getDate(){
        getUserInfo()
        gerCurrency()
        getUserLabelCountByUserId()
        // IM 登录
        loginIMUser(thisEnterActivityCivilServantsTest.userPid, thisEnterActivityCivilServantsTest.nickname)
    }

     //初始化控件 注册监听器
    fun initView(){
        // Every listener forwards only the view id, so adding a row means a listener here plus a
        // branch in onClickListener.
        imgHead.setOnClickListener { onClickListener(it.id) }
        tvSignIn.setOnClickListener { onClickListener(it.id) }
        //我的课程
        line_course.setOnClickListener { onClickListener(it.id) }
        //我的下载
        line_download.setOnClickListener { onClickListener(it.id) }
        //我的收藏
        line_collection.setOnClickListener { onClickListener(it.id) }
        //我的订单
        line_my_order.setOnClickListener { onClickListener(it.id) }
        //我的钱包
        line_my_wallet.setOnClickListener { onClickListener(it.id) }
        //我的群组
        line_my_group.setOnClickListener { onClickListener(it.id) }
        //我的优惠券
        line_coupons.setOnClickListener { onClickListener(it.id) }
        //热线咨询信息
        line_hot_line_information.setOnClickListener { onClickListener(it.id) }
        //在线客服
        line_online_customer.setOnClickListener { onClickListener(it.id) }
        //反馈信息
        line_feedback.setOnClickListener { onClickListener(it.id) }
        //设置中心
        line_setting_center.setOnClickListener { onClickListener(it.id) }
        btn_apply_teacher.setOnClickListener { onClickListener(it.id) }
        tvUserScore.setOnClickListener { onClickListener(it.id) }
        //消息列表
        img_info.setOnClickListener { onClickListener(it.id) }
        btn_invitation.setOnClickListener { onClickListener(it.id) }
    }
    //控件 监听器事件 统一处理
    fun onClickListener(id:Int){
            // Ids with no branch fall through silently. Only imgHead and tvUserScore use request
            // code 1, so only their screens can report back to onActivityResult.
            when(id){
                //基本信息界面
                R.id.imgHead ->{
                    startActivityForResult(Intent(context,CivilServantsTestUserInfoActivity::class.java),1)
                }
                //消息列表
                R.id.img_info ->{
                    startActivity(Intent(context,CivilServantsTestChatListActivity::class.java))
                }
                //签到
                R.id.tvSignIn ->{
                    userSingnin()
                }
                //我的积分
                R.id.tvUserScore ->{
                    // Passes the cached integral only when a currency snapshot exists; before the
                    // first successful gerCurrency the score screen gets no "userConsumeIntegral"
                    // extra.
                    var mIntent =Intent(context,CivilServantsTestMyScoreActivity::class.java)
                    ceUserCurrency?.let {
                        mIntent.putExtra("userConsumeIntegral",it.userConsumeIntegral)
                    }
                    startActivityForResult(mIntent,1)
                }
                //我的报名（课程）
                R.id.line_course ->{
                    startActivity(Intent(context,CivilServantsTestMyCourseActivity::class.java))
                }
                 //我的下载
                R.id.line_download -> {
                     startActivity(Intent(context,CivilServantsTestMyDownloadActivity::class.java))
                 }
                //我的收藏
                R.id.line_collection ->{
                    startActivity(Intent(context,CivilServantsTestMyCollectActivity::class.java))
                }
                 //我的订单
                 R.id.line_my_order -> {
                     startActivity(Intent(context,CivilServantsTestUserOrderListActivity::class.java))
                 }
                 //我的钱包
                 R.id.line_my_wallet ->{
                     // Same pattern as the score row: "userWithdrawMoney" is attached only once
                     // ceUserCurrency is loaded.
                     var mIntent=Intent(context,CivilServantsTestMyWalletActivity::class.java)
                     ceUserCurrency?.let {
                         mIntent.putExtra("userWithdrawMoney",it.userWithdrawMoney)
                     }
                     startActivity(mIntent)
                 }
                 //我的群组
                 R.id.line_my_group ->{
                     startActivity(Intent(context,CivilServantsTestMyGroupActivity::class.java))
                 }
                 //我的优惠券
                 R.id.line_coupons ->{
                     // The coupons screen receives the "type" extra with the value "my".
                     startActivity(Intent(context,CivilServantsTestMyCouponsActivity::class.java)
                         .putExtra("type","my"))
                 }
                 //热线咨询信息
                 R.id.line_hot_line_information ->{
                     // ACTION_CALL places the call directly, so it needs the CALL_PHONE
                     // permission. Without that permission the dialer is opened with the number instead.
                     // Until getHotLineInfo succeeds, afterSalePhone is empty and the
                     // URI carries no number.
                     val callAction = if (ContextCompat.checkSelfPermission(thisEnterActivityCivilServantsTest, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) "android.intent.action.CALL" else Intent.ACTION_DIAL
                     startActivity(Intent(callAction, Uri.parse("tel:$afterSalePhone")))
                 }
                 //在线客服
                 R.id.line_online_customer ->{
                     startActivity(Intent(context,CivilServantsTestChatActivity::class.java))
                 }
                 //意见反馈
                 R.id.line_feedback -> {
                     startActivity(Intent(context,CivilServantsTestFeedBackActivity::class.java))
                 }
                 //设置中心
                 R.id.line_setting_center ->{
                     startActivity(Intent(context,CivilServantsTestSettingActivity::class.java))
                 }
                 R.id.btn_apply_teacher ->{
                     // Fetches the user afresh instead of trusting the cached userCategory, and
                     // writes the new value back onto the host before branching on it.
                     ApiFactory.getApiService(thisEnterActivityCivilServantsTest).getUserInfo(thisEnterActivityCivilServantsTest.userPid)
                         .compose(RxJavaHelper.attach())
                         .subscribe({
                             //请求接口成功
                             it.apply {
                                 if (resultCode == "000000") {
                                     thisEnterActivityCivilServantsTest.userCategory = it.data.ceUser.userCategory
                                     // A category of "1" opens the apply-teacher screen. Any other
                                     // value goes on to the teacher-info request, which decides
                                     // whether the teacher main screen opens.
                                     if (thisEnterActivityCivilServantsTest.userCategory =="1") {
                                         startActivity(Intent(context,CivilServantsTestApplyTeacherActivity::class.java))
                                     }else{
                                         getTeacherInfo()
                                     }
                                 } else {
                                     // A non-"000000" resultCode only shows the server's message;
                                     // the request error itself goes to the host's onError.
                                     toast(it.resultMsg)
                                 }
                             }
                         }, { t ->
                             //接口失败
                             thisEnterActivityCivilServantsTest.onError(t)

                         })
                 }
                 //分享邀请码
                 R.id.btn_invitation ->{
                     startActivity(Intent(context,CivilServantsTestInvitationCodeActivity::class.java))
                 }

            }

    }
    // Reads nickname and photo from the host, not from a response, so it shows fresh data only
    // after getUserInfo has copied them over.
    fun updateUserInfo(){
        tvUserName.text = thisEnterActivityCivilServantsTest.nickname
        ServantsTestglideRound1(imgHead, thisEnterActivityCivilServantsTest.photoUrl)
    }
    /**
     * 获取热线电话
     */
    private fun getHotLineInfo(){
        // Runs once per onActivityCreated; on failure afterSalePhone keeps its previous value,
        // which is empty on the first load.
        ApiFactory.getApiService(thisEnterActivityCivilServantsTest).getHotLineInfo()
            .compose(RxJavaHelper.attach())
            .subscribe({
                //请求接口成功
                afterSalePhone= it.data.hotLine.afterSalePhone
            }, { t ->
                //接口失败
                Log.e("OkHttp", "---onResult: t$t")
                // Logs the throwable under the "OkHttp" tag before handing it to the host's
                // onError.
                thisEnterActivityCivilServantsTest.onError(t)
            })
    }
    // 获取教师信息
    private fun getTeacherInfo(){
        // Only a resultCode of "000000" opens CivilServantsTestTeacherMainActivity; any other code
        // shows resultMsg and leaves the user on this page.
        ApiFactory.getApiService(thisEnterActivityCivilServantsTest).getTeacherInfo(thisEnterActivityCivilServantsTest.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                //请求接口成功
                Log.e("OkHttp", "---查询 教师信息${it.data}")
                if (it.resultCode=="000000"){
                    startActivity(Intent(context,CivilServantsTestTeacherMainActivity::class.java))
                }else{
                    toast(it.resultMsg)

                }
            }, { t ->
                //接口失败
                Log.e("OkHttp", "---onResult: t$t")
                thisEnterActivityCivilServantsTest.onError(t)
            })
    }

    /**
     * 获取收藏和课程数量
     */
    private fun getUserLabelCountByUserId(){
        // Unlike the other requests, no resultCode is checked here: collectNum and userLabelNum
        // are written to the two counters whenever the call succeeds.
        ApiFactory.getApiService(activity!!).getUserLabelCountByUserId(thisEnterActivityCivilServantsTest.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                //请求接口成功
                it.apply {
                    collection_num.text=it.collectNum.toString()
                    course_num.text= it.userLabelNum.toString()
                }
            }, { t ->
                //接口失败
                onError(activity!!, t)
            })
    }
    //签到
    private  fun userSingnin(){
        // The server message is toasted whatever the result. Only on "000000" is the label
        // switched to "已签到" and the currency reloaded, so the points text reflects the sign-in.
        ApiFactory.getApiService(activity!!).userSingnin(thisEnterActivityCivilServantsTest.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                //请求接口成功
                it.apply {
                    toast(resultMsg)
                    if (resultCode== "000000"){
                        tvSignIn.text="已签到"
                        gerCurrency()
                    }
                }
            }, { t ->
                //接口失败
                Log.e("OkHttp", "---onResult: t$t")
                onError(activity!!, t)
            })
    }
    //获取用户货币
    private  fun gerCurrency(){
        // Called from getDate, after a successful sign-in and on result code 100; each success
        // replaces ceUserCurrency and the points label.
        ApiFactory.getApiService(activity!!).gerCurrency(thisEnterActivityCivilServantsTest.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                //请求接口成功
                it.apply {
                    if (resultCode== "000000"){
                        ceUserCurrency=it.data.userCurrency
                        // The integral is formatted by ServantsTestgetMoneyStr and given the "积分"
                        // suffix.
                        tvUserScore.text=ServantsTestgetMoneyStr(ceUserCurrency!!.userConsumeIntegral)+"积分"
                    }else{
                        toast(resultMsg)
                    }
                }
            }, { t ->
                //接口失败
                Log.e("OkHttp", "---onResult: t$t")
                onError(activity!!, t)
            })
    }
    //获取用户信息
    fun getUserInfo(){
        //未登陆
        if (thisEnterActivityCivilServantsTest.userPid==""){
           // An empty userPid skips the request, so profile fields and the sign-in label keep
           // whatever they showed before.
           return
        }
        ApiFactory.getApiService(thisEnterActivityCivilServantsTest).getUserInfo(thisEnterActivityCivilServantsTest.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                //请求接口成功
                it.apply {
                    if (resultCode == "000000") {
                       it.data.ceUser.apply {
                           // Copies the profile fields onto the host so that updateUserInfo and
                           // other screens reading the activity see the same values.
                           thisEnterActivityCivilServantsTest.photoUrl = photoUrl
                           thisEnterActivityCivilServantsTest.nickname = nickname
                           //学校
                           thisEnterActivityCivilServantsTest.graduatedSchool = graduatedSchool
                           //报考目标
                           thisEnterActivityCivilServantsTest.learnObject = learnObject
                           //专业
                           thisEnterActivityCivilServantsTest.graduatedMajor = graduatedMajor
                           thisEnterActivityCivilServantsTest.userCategory = userCategory
                       }
                        // singinState "1" shows "签到" and "2" shows "已签到"; any other value leaves
                        // the label as it was.
                        if (it.singinState=="1"){
                            //未签到
                            tvSignIn.text="签到"
                        }else if (it.singinState=="2"){
                            //已签到
                            tvSignIn.text="已签到"
                        }
                        // Runs only after the host fields are copied, so the name and avatar match
                        // this response.
                        updateUserInfo()
                    }else{
                        toast(resultMsg)
                    }
                }
            }, { t ->
                //接口失败
                thisEnterActivityCivilServantsTest.onError(t)
            })
    }
    companion object {
        /**
         * Attaches an empty Bundle as arguments; nothing in this class reads them back.
         */
        fun newInstance(): CivilServantsTestPersonageMyFragment {
            val fragment = CivilServantsTestPersonageMyFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    // Request code 1 comes from the avatar and score rows. A result code of 200 reloads the
    // profile and 100 reloads the currency; any other code, or another request code, triggers no
    // reload.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==1) {
            if (resultCode==200){
                //用户信息
                getUserInfo()
            }
            if (resultCode==100){
                //货币信息
                gerCurrency()
            }
        }
    }
    // Returns a new transaction on the child fragment manager; nothing happens until the caller
    // adds operations and commits it.
    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }
}
