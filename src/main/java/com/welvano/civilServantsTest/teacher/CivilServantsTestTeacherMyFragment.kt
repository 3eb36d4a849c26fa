/*
 * Shows a teacher's profile (name, photo, live and class counts, withdrawable money) and opens
 * other screens when its rows are tapped. Teacher info is requested after the activity is created,
 * on every resume and whenever the fragment is shown again. A successful reply stores
 * teacherInfoCivilTest and then starts a second request for the counts, which needs that teacher's
 * id. thisActivity must be assigned before any load, because the request reads userPid from it.
 */
package com.welvano.civilServantsTest.teacher

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUpdateLoginPassWordActivity
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.ServantsTestglideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.fragment_my_teacher.*

//测试我的
class CivilServantsTestTeacherMyFragment : BaseFragment() {

    // Stays null until a teacher-info reply succeeds; the wallet click and the count request both
    // read it.
    var teacherInfoCivilTest: CeTeacherBank.TeacherInfo? = null

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_my_teacher, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before the first load, since reading the lateinit thisActivity earlier throws;
        // the cast fails if the host is any other activity.
        thisActivity = activity!! as CivilServantsTestTeacherMainActivity
        initViewCivilTest()
        // On first display, this call and onResume each fire a request, so the info is fetched
        // twice.
        loadTeacherInfoCivilTest()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a fragment through a hide/show transaction does not call onResume, so the reload
        // is done here.
        if (!hidden) {
            loadTeacherInfoCivilTest()
        }
    }

    override fun onResume() {
        super.onResume()
        loadTeacherInfoCivilTest()
    }

    fun initViewCivilTest() {
        line_teacher_class.setOnClickListener {
            onClickListener(it.id)
        }
        line_history_live.setOnClickListener {
            onClickListener(it.id)
        }
        update_password.setOnClickListener {
            onClickListener(it.id)
        }
        teacher_wallet.setOnClickListener {
            onClickListener(it.id)
        }
        imgHead.setOnClickListener {
            onClickListener(it.id)
        }
    }

    // Each of the five listeners passes its own view id here; an id not listed falls through and
    // does nothing.
    fun onClickListener(id: Int) {
        when (id) {
            R.id.line_teacher_class -> startActivity(Intent(context,CivilServantsTestTeacherClassListActivity::class.java))
            R.id.line_history_live -> startActivity(Intent(context,CivilServantsTestHistoryLiveListActivity::class.java))
            R.id.imgHead -> startActivity(Intent(context,CivilServantsTestTeacherInfoActivity::class.java))
            R.id.teacher_wallet -> {
                val intent = Intent(context,CivilServantsTestTeacherWalletActivity::class.java)
                // Does nothing until an earlier successful teacher-info load has set
                // teacherInfoCivilTest.
                val info = teacherInfoCivilTest ?: return
                intent.putExtra("teacherId", info.id)
                startActivity(intent)
            }
            R.id.update_password -> startActivity(Intent(context,CivilServantsTestUpdateLoginPassWordActivity::class.java))
        }
    }

    lateinit var thisActivity: CivilServantsTestTeacherMainActivity
    @SuppressLint("CheckResult")
    private fun loadTeacherInfoCivilTest() {
        ApiFactory.getApiService(thisActivity).getTeacherInfo(thisActivity.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                Log.e("OkHttp", "---查询 教师信息" + it.data)
                // Only the success code "000000" updates the fields; any other code shows
                // resultMsg as a toast and keeps the earlier values.
                if (it.resultCode == "000000") {
                    teacherInfoCivilTest = it.data.teacherInfo
                    // Runs after the assignment because the count request reads
                    // teacherInfoCivilTest!!.id; a reply without teacherInfo throws at that point.
                    getCountOfTeacherCivilTest()
                    tvUserName.text = teacherInfoCivilTest!!.realName
                    imgHead.ServantsTestglideRound1(teacherInfoCivilTest!!.teacherPhoto)
                } else {
                    toast(it.resultMsg)
                }
            }, { throwable ->
                Log.e("OkHttp", "---onResult: getTeacherInfo" + throwable)
                onError(thisActivity, throwable)
            })
    }

    @SuppressLint("CheckResult")
    private fun getCountOfTeacherCivilTest() {
        // activity!! throws if the fragment is detached by the time this runs.
        ApiFactory.getApiService(activity!!).getCountOfTeacher(teacherInfoCivilTest!!.id)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // Non-success replies are ignored without a message, so the counts and money keep
                // their previous text.
                if (it.resultCode == "000000") {
                    val data = it.data.bean
                    text_history_live.text = data.countTableSum.toString()
                    text_teacher_class.text = data.countClassSum.toString()
                    teacher_money.text = ServantsTestgetMoneyStr(data.teacherWithdrawMoney)
                }
            }, { throwable ->
                Log.e("OkHttp", "---onResult: getCountOfTeacher" + throwable)
                onError(activity!!, throwable)
            })
    }

    private fun getTransaction(): FragmentTransaction = childFragmentManager.beginTransaction()

    companion object {
        // Arguments are set to an empty bundle; the fragment reads no arguments.
        fun newInstance(): CivilServantsTestTeacherMyFragment {
            val args = Bundle()
            val fragment = CivilServantsTestTeacherMyFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
