/*
 * Shows a teacher's profile screen. On create it sets the title and back button, then requests
 * teacher info for the stored userPid through ApiFactory's service. When the result code matches,
 * it copies text fields into TextViews and passes each non-empty image field, with its ImageView,
 * to ServantsTestglide2. teacherInfoCivilTest holds the last received info. The same request runs
 * again when onActivityResult gets request code 1 with result code 200, and stream errors go to
 * onError.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Intent
import android.view.View
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.android.bean.LoginInfo
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.ServantsTestglide2

class CivilServantsTestTeacherInfoActivity : BaseActivity() {

    var user: LoginInfo.User? =null
    /**
     * Starts with all twenty fields empty and is replaced by each response that has the matching
     * result code.
     */
    var teacherInfoCivilTest = CeTeacherBank.TeacherInfo("", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "")
    /**
     * Backed by Preference under key "userPid" with "" as default; this id is what
     * getUserInfoCivilTest sends, so with nothing stored the request goes out with "".
     */
    val userPid:String by Preference(this, "userPid", "")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_info)
        // The layout must be set before initViewCivilTest looks up its views.
        initViewCivilTest()
    }

    fun initViewCivilTest() {
        val fooText = findViewById(R.id.id_foo_text) as TextView
        fooText.text="教师信息"

        // Routes the click through onClickListener by view id, which finishes the activity for the
        // back button.
        findViewById<View>(R.id.id_left_back).setOnClickListener {onClickListener(it.id) }

        getUserInfoCivilTest()
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
        }
    }

    /**
     * Called from initViewCivilTest and again from onActivityResult; every successful call
     * rewrites the same views from the new response.
     */
    fun getUserInfoCivilTest() {
        ApiFactory.getApiService(this)
                .getTeacherInfo(this.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // Any other result code leaves the views as they were and shows nothing, while
                    // failures of the request itself go to the onError handler passed below.
                    if (it.resultCode == "000000") {
                        teacherInfoCivilTest=it.data.teacherInfo
                        (findViewById(R.id.tv_nick_name) as TextView).setText( teacherInfoCivilTest.realName )
                        (findViewById( R.id.tv_graduated_school) as TextView).setText( teacherInfoCivilTest.graduatedSchool)
                        (findViewById(R.id.tv_graduated_professional) as TextView).setText( teacherInfoCivilTest.education)
                        (findViewById(R.id.tv_target) as TextView).setText (teacherInfoCivilTest.jobYears)
                        (findViewById( R.id.tv_personal_elucidation) as TextView).setText( teacherInfoCivilTest.personTeachAdvantage)
                        // TextUtils.isEmpty is true for both null and "", so a missing image field
                        // skips the load and the ImageView keeps what it already showed, whether
                        // from the layout or an earlier response.
                        if (!TextUtils.isEmpty(teacherInfoCivilTest.graduatedCert)){
                            var xwzImg=findViewById(R.id.image_xwzImg) as ImageView
                            ServantsTestglide2(xwzImg,teacherInfoCivilTest.graduatedCert)
                        }
                        if (!TextUtils.isEmpty(teacherInfoCivilTest.titleCert)){
                            var teacherZGZImg=findViewById(R.id.image_teacherZGZImg) as ImageView
                            ServantsTestglide2(teacherZGZImg,teacherInfoCivilTest.titleCert)
                        }
                        if (!TextUtils.isEmpty(teacherInfoCivilTest.frontCert)){
                            var IDcardImg1=findViewById(R.id.image_IDcardImg1) as ImageView
                            ServantsTestglide2(IDcardImg1,teacherInfoCivilTest.frontCert)
                        }
                        if (!TextUtils.isEmpty(teacherInfoCivilTest.reverseCert)){
                            var IDcardImg2=findViewById(R.id.image_IDcardImg2) as ImageView
                            ServantsTestglide2(IDcardImg2,teacherInfoCivilTest.reverseCert)
                        }
                        if (!TextUtils.isEmpty(teacherInfoCivilTest.teacherPhoto)){
                            var teacherHeadImg=findViewById(R.id.image_headImage) as ImageView
                            ServantsTestglide2(teacherHeadImg,teacherInfoCivilTest.teacherPhoto)
                        }

                    }
                }, { onError(this, it) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the pair 1 and 200 reloads; for example requestCode 1 with resultCode 0 changes
        // nothing beyond the super call.
        if (requestCode == 1 && resultCode == 200) {
            getUserInfoCivilTest()

        }
    }

}
