/*
 * Shows a teacher's profile screen (name, avatar, live-session and class counts, withdrawable
 * balance) and opens other screens from taps. When the activity is created it binds the click
 * handlers and then loads the teacher info; the info is loaded again on each resume and each time
 * the fragment is shown after being hidden. A successful info response stores teacherInfo and then
 * starts a second request for the counts, keyed by teacherInfo's id, so the counts request can
 * only follow the info request. The host must be a TeacherMainActivity, whose userPid picks the
 * teacher.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.ui.setting.UpdateLoginPassWordActivity
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.glideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.ShadowLayout

import de.hdodenhof.circleimageview.CircleImageView

class TeacherMyFragment : BaseFragment() {

    var teacherInfo: CeTeacherBank.TeacherInfo? = null
    /**
     * Assigned in onActivityCreated; getTeacherInfo_2 reads it, so it must not run before that
     * point.
     */
    lateinit var thisActivity: TeacherMainActivity


    companion object {
        fun newInstance() = TeacherMyFragment().apply {
            arguments = Bundle()
        }
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_my_teacher,null)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity type.
        thisActivity = activity!! as TeacherMainActivity
        // Handlers are bound before the fetch because the fetch and the handlers both use the
        // inflated view.
        initView()
        getTeacherInfo_2()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Reloads only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            getTeacherInfo_2()
        }
    }
    override fun onResume() {
        super.onResume()
        // On first display this runs right after onActivityCreated, so two info requests go out.
        getTeacherInfo_2()
    }

    fun initView() {
        view!!.findViewById<ShadowLayout>(R.id.line_teacher_class).setOnClickListener{onClickListener(it.id)}
        view!!.findViewById<ShadowLayout>(R.id.line_history_live).setOnClickListener{onClickListener(it.id)}

        view!!.findViewById<TextView>(R.id.update_password).setOnClickListener { onClickListener(it.id) }
        view!!.findViewById<LinearLayout>(R.id.teacher_wallet).setOnClickListener { onClickListener(it.id) }
        view!!.findViewById<CircleImageView>(R.id.imgHead).setOnClickListener { onClickListener(it.id) }
    }

    /**
     * Receives the id of the tapped view; an id with no branch does nothing.
     */
    fun onClickListener(id :Int){
        when(id){
            R.id.line_teacher_class -> startActivity(Intent(context, TeacherClassListActivity::class.java))
            R.id.line_history_live -> startActivity(Intent(context, HistoryLiveListActivity::class.java))
            R.id.update_password -> startActivity(Intent(context, UpdateLoginPassWordActivity::class.java))
            R.id.teacher_wallet -> teacherInfo?.let { info -> startActivity(Intent(context, TeacherWalletActivity::class.java).apply {
                // teacherInfo is null until the first successful info response, so a wallet tap
                // before then does nothing.
                putExtra("teacherId",info.id)
            }) }
            R.id.imgHead -> startActivity(Intent(context, TeacherInfoActivity::class.java))

        }
    }


    private fun getTeacherInfo_2() {
        ApiFactory.getApiService(thisActivity)
            .getTeacherInfo(thisActivity.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                Log.e("OkHttp", "---查询 教师信息" + it.data)
                // "000000" marks success; any other code shows resultMsg as a toast, and a failed
                // request goes to onError instead.
                if (it.resultCode == "000000") {

                    teacherInfo = it.data.teacherInfo
                    // Called after teacherInfo is set because getCountOfTeacher reads
                    // teacherInfo!!.id.
                    getCountOfTeacher()
                    view!!.findViewById<TextView>(R.id.tvUserName).text = teacherInfo!!.realName
                    // Loads the photo into the round avatar through glideRound1.
                    view!!.findViewById<CircleImageView>(R.id.imgHead).glideRound1(teacherInfo!!.teacherPhoto)

                } else
                    toast(it.resultMsg)
            }, {
                Log.e("OkHttp", "---onResult: getTeacherInfo" + it)
                onError(thisActivity, it)
            })
    }

    /**
     * Unlike the info request, a non-success result code here leaves the counts unchanged and
     * shows nothing.
     */
    private fun getCountOfTeacher() {
        ApiFactory.getApiService(activity!!)
            .getCountOfTeacher(teacherInfo!!.id)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    val teacherQuestionBankVO = it.data.bean
                    view!!.findViewById<TextView>(R.id.text_history_live).text = teacherQuestionBankVO.countTableSum.toString()
                    view!!.findViewById<TextView>(R.id.text_teacher_class).text = teacherQuestionBankVO.countClassSum.toString()
                    // The raw withdrawable amount is formatted by getMoneyStr before display.
                    view!!.findViewById<TextView>(R.id.teacher_money).text = getMoneyStr(teacherQuestionBankVO.teacherWithdrawMoney) // 提现可用余额
                }
            }, {
                Log.e("OkHttp", "---onResult: getCountOfTeacher" + it)
                onError(activity!!, it)
            })
    }

    /**
     * Each read begins a new transaction on childFragmentManager; nothing here commits it.
     */
    private val transaction: FragmentTransaction
        get() {

            val fragmentManager = childFragmentManager
            return fragmentManager.beginTransaction()

        }
}
