/*
 * Drives the personal page hosted by MainActivity. When the activity is created, and each time the
 * fragment is shown again, it asks the server for profile, points and counts, then writes the
 * results into the views and into fields on the host activity. Every tap is routed by view id
 * through onClickListener, which mostly starts another activity, passing cached points or withdraw
 * amounts when they are loaded. The fragment shares state with MainActivity: it reads userPid and
 * nickname and writes profile fields back. Screens opened with request code 1 report back through
 * onActivityResult to trigger a refresh.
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
import com.welvano.civilServantsTest.bean.RtCeUserCurrency
import com.welvano.civilServantsTest.teacher.TeacherMainActivity
import com.welvano.civilServantsTest.ui.chat.ChatActivity
import com.welvano.civilServantsTest.ui.chat.ChatListActivity
import com.welvano.civilServantsTest.ui.chat.loginIMUser
import com.welvano.civilServantsTest.ui.main.MainActivity
import com.welvano.civilServantsTest.ui.my.ApplyTeacherActivity
import com.welvano.civilServantsTest.ui.my.InvitationCodeActivity
import com.welvano.civilServantsTest.ui.my.MyCouponsActivity
import com.welvano.civilServantsTest.ui.my.MyCourseActivity
import com.welvano.civilServantsTest.ui.my.MyDownloadActivity
import com.welvano.civilServantsTest.ui.my.MyGroupActivity
import com.welvano.civilServantsTest.ui.my.MyScoreActivity
import com.welvano.civilServantsTest.ui.my.UserOrderListActivity
import com.welvano.civilServantsTest.ui.my.collect.MyCollectActivity
import com.welvano.civilServantsTest.ui.my.user.UserInfoActivity
import com.welvano.civilServantsTest.ui.my.wallet.MyWalletActivity
import com.welvano.civilServantsTest.ui.setting.FeedBackActivity
import com.welvano.civilServantsTest.ui.setting.SettingActivity
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.glideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.fragment_my_personage.*

class PersonageMyFragment : BaseFragment() {

    // Attaches an empty arguments bundle; nothing in this class reads arguments back, so all data
    // comes from the host activity and the server.
    companion object {
        fun newInstance(): PersonageMyFragment {
            val fragment = PersonageMyFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    // Assigned in onActivityCreated; reading it earlier throws
    // UninitializedPropertyAccessException, so no request may start before that point.
    lateinit var thisActivity: MainActivity

    // Filled by getHotLineInfo and used as the number in the tel: URI when the hotline row is
    // tapped.
    var afterSalePhone = ""
    // Null until the first successful gerCurrency response; the score and wallet intents add their
    // extras only when it is set.
    var ceUserCurrency: RtCeUserCurrency.CeUserCurrency? = null

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_my_personage, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before getDate, because every request below reads thisActivity.userPid. Throws
        // if the fragment is detached or hosted by any activity other than MainActivity.
        thisActivity = activity!! as MainActivity
        // Starts asynchronous requests; their responses arrive after initView has already wired
        // the listeners.
        getDate()
        getHotLineInfo()
        initView()
    }

    // With show/hide transactions onResume is not called again, so this is where the page reloads
    // when it becomes visible.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // getHotLineInfo is not repeated here, so the hotline number is fetched once per
            // activity creation.
            getDate()
        }
    }

    // Fires four independent requests with no ordering between their responses. loginIMUser gets
    // the nickname currently stored on the activity, which may predate the getUserInfo reply
    // started on the line before.
    fun getDate() {
        getUserInfo()
        gerCurrency()
        getUserLabelCountByUserId()
        loginIMUser(thisActivity.userPid, thisActivity.nickname)
    }

    // Each listener forwards only the view id, so all behaviour lives in the single when block of
    // onClickListener.
    fun initView() {
        imgHead.setOnClickListener { onClickListener(it.id) }
        tvSignIn.setOnClickListener { onClickListener(it.id) }
        line_course.setOnClickListener { onClickListener(it.id) }
        line_download.setOnClickListener { onClickListener(it.id) }
        line_collection.setOnClickListener { onClickListener(it.id) }
        line_my_order.setOnClickListener { onClickListener(it.id) }
        line_my_wallet.setOnClickListener { onClickListener(it.id) }
        line_my_group.setOnClickListener { onClickListener(it.id) }
        line_coupons.setOnClickListener { onClickListener(it.id) }
        line_hot_line_information.setOnClickListener { onClickListener(it.id) }
        line_online_customer.setOnClickListener { onClickListener(it.id) }
        line_feedback.setOnClickListener { onClickListener(it.id) }
        line_setting_center.setOnClickListener { onClickListener(it.id) }
        btn_apply_teacher.setOnClickListener { onClickListener(it.id) }
        tvUserScore.setOnClickListener { onClickListener(it.id) }
        img_info.setOnClickListener { onClickListener(it.id) }
        btn_invitation.setOnClickListener { onClickListener(it.id) }
    }

    // The parameter is a view id; ids without a branch are ignored.
    fun onClickListener(it: Int) {
        when (it) {
            R.id.tvUserScore -> {
                // Request code 1 lets onActivityResult refresh this page when the score screen
                // returns result 100 or 200.
                startActivityForResult(Intent(context, MyScoreActivity::class.java).apply {
                    ceUserCurrency?.let {
                        putExtra("userConsumeIntegral", it.userConsumeIntegral)
                    }
                }, 1)
            }
            R.id.line_hot_line_information -> {
                // ACTION_CALL places the call directly and needs CALL_PHONE. Without the
                // permission it falls back to ACTION_DIAL, which only opens the dialer. This
                // fragment never requests the permission itself.
                val callAction = if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                startActivity(Intent(callAction, Uri.parse("tel:" + afterSalePhone)))
            }
            R.id.imgHead -> {
                startActivityForResult(Intent(context, UserInfoActivity::class.java), 1)
            }
            R.id.tvSignIn -> {
                userSingnin()
            }

            R.id.line_coupons -> {
                startActivity(Intent(context, MyCouponsActivity::class.java).putExtra("type", "my"))
            }

            R.id.line_collection -> {
                startActivity(Intent(context, MyCollectActivity::class.java))
            }
            R.id.line_course -> {
                startActivity(Intent(context, MyCourseActivity::class.java))
            }

            R.id.line_my_order -> {
                startActivity(Intent(context, UserOrderListActivity::class.java))
            }

            R.id.line_my_wallet -> {
                startActivity(Intent(context, MyWalletActivity::class.java).apply {
                    ceUserCurrency?.let {
                        putExtra("userWithdrawMoney", it.userWithdrawMoney)
                    }
                })
            }

            R.id.line_my_group -> {
                startActivity(Intent(context, MyGroupActivity::class.java))
            }

            R.id.btn_apply_teacher -> {
                // Fetches the user again instead of trusting the cached userCategory, so a
                // category changed on the server takes effect at once.
                ApiFactory.getApiService(thisActivity)
                        .getUserInfo(thisActivity.userPid)
                        .compose(RxJavaHelper.attach())
                        .subscribe({
                            if (it.resultCode == "000000") {
                                // Inside apply, the bare userCategory resolves to the ceUser
                                // property, so the server value is copied onto the activity. For
                                // example, category "1" opens ApplyTeacherActivity, while "2" or
                                // any other value goes on to getTeacherInfo.
                                it.data.ceUser.apply {
                                    thisActivity.userCategory = userCategory
                                    if (thisActivity.userCategory == "1") {
                                        startActivity(Intent(context, ApplyTeacherActivity::class.java))
                                    } else {
                                        getTeacherInfo()
                                    }
                                }
                            } else {
                                // A non-success result code shows the server message and opens
                                // nothing.
                                toast(it.resultMsg)
                            }
                        }, {
                            thisActivity.onError(it)
                        })

            }

            R.id.line_download -> {
                startActivity(Intent(context, MyDownloadActivity::class.java))
            }

            R.id.line_feedback -> {
                startActivity(Intent(context, FeedBackActivity::class.java))
            }

            R.id.line_setting_center -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }

            R.id.line_online_customer -> {
                startActivity(Intent(context, ChatActivity::class.java))
            }

            R.id.btn_invitation -> {
                startActivity(Intent(context, InvitationCodeActivity::class.java))
            }

            R.id.img_info -> {
                startActivity(Intent(context, ChatListActivity::class.java))
            }

        }
    }


    // Reads only the activity fields, so it shows whatever getUserInfo last stored there.
    fun updateUserInfo() {
        tvUserName.text = thisActivity.nickname
        imgHead.glideRound1(thisActivity.photoUrl)
    }

    /**
     * 投诉电话
     */
    private fun getHotLineInfo() {
        // Failure is logged and passed to onError, and the number keeps its previous value.
        ApiFactory.getApiService(thisActivity)
                .getHotLineInfo()
                .compose(RxJavaHelper.attach())
                .subscribe({
                    afterSalePhone = it.data.hotLine.afterSalePhone
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    thisActivity.onError(it)
                })
    }

    /**
     * 获取 教师信息
     */
    private fun getTeacherInfo() {
        ApiFactory.getApiService(thisActivity)
                .getTeacherInfo(thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    Log.e("OkHttp", "---查询 教师信息" + it.data)
                    // Only the success code opens the teacher home screen; any other code just
                    // shows the server message.
                    if (it.resultCode == "000000") {
                        //教师
                        startActivity(Intent(context, TeacherMainActivity::class.java))
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    thisActivity.onError(it)
                })
    }

    /**
     * 获取收藏、课程数量
     */
    private fun getUserLabelCountByUserId() {
        // Writes the collection and course counters. Unlike the other calls, it reads the counts
        // without checking a result code first.
        ApiFactory.getApiService(activity!!)
                .getUserLabelCountByUserId(thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    collection_num.text = it.collectNum.toString()
                    course_num.text = it.userLabelNum.toString()
                }, {
                    activity!!.onError(it)
                })
    }


    /**
     * 签到
     */
    private fun userSingnin() {
        ApiFactory.getApiService(activity!!)
                .userSingnin(thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    toast(it.resultMsg)
                    // On success the label is switched to the signed-in text, and gerCurrency runs
                    // again so the points label shows the balance after sign-in.
                    if (it.resultCode == "000000") {
                        tvSignIn.text = "已签到"
                        gerCurrency()
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    activity!!.onError(it)
                })
    }

    /**
     * 用户积分信息
     */
    private fun gerCurrency() {
        // Called from getDate, after sign-in and after a result of 100, so the points label and
        // the cached ceUserCurrency follow the server after each of these.
        ApiFactory.getApiService(activity!!)
                .gerCurrency(thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (it.resultCode == "000000") {
                        // Caches the currency object so the score and wallet screens can receive
                        // its values as extras.
                        ceUserCurrency = it.data.userCurrency
                        // The label is the userConsumeIntegral value formatted by getMoneyStr,
                        // followed by the points suffix.
                        tvUserScore.text = ceUserCurrency!!.userConsumeIntegral.getMoneyStr() + "积分"
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    activity!!.onError(it)
                })
    }


    /**
     * 获取 用户信息
     */
    fun getUserInfo() {
        // With no user id this request is skipped entirely, though the other calls in getDate
        // still run with the empty id.
        if (thisActivity.userPid == "") {
            return
        }
        ApiFactory.getApiService(thisActivity)
                .getUserInfo(thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (it.resultCode == "000000") {
                        val ceUser = it.data.ceUser
                        thisActivity.photoUrl = ceUser.photoUrl
                        thisActivity.nickname = ceUser.nickname
                        thisActivity.graduatedSchool = ceUser.graduatedSchool
                        thisActivity.learnObject = ceUser.learnObject
                        thisActivity.graduatedMajor = ceUser.graduatedMajor
                        thisActivity.userCategory = ceUser.userCategory
                        // A state other than "1" or "2" leaves the label text as it was.
                        when (it.singinState) {//签到状态 1-签到，2-已签到
                            "1" -> tvSignIn.text = "签到"
                            "2" -> tvSignIn.text = "已签到"
                        }
                        // Runs only after all profile fields are stored, so the name and avatar
                        // come from this response.
                        updateUserInfo()


                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    thisActivity.onError(it)
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from screens started with request code 1 are handled: 200 reloads the
        // profile and 100 reloads the points, and other codes do nothing.
        if (requestCode == 1) {
            if (resultCode == 200) {//刷新用户信息
                getUserInfo()
            }
            if (resultCode == 100) {//刷新用户积分
                gerCurrency()
            }
        }
    }

    // Begins a transaction on the child fragment manager; the caller must add operations and
    // commit it.
    private fun getTransaction(): FragmentTransaction {
        val transaction = childFragmentManager.beginTransaction()
        return transaction
    }

}
