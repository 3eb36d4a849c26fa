/*
 * Loads the teacher profile for the user id kept in preferences and fills this screen's text
 * fields and certificate images. onCreate sets the layout, then initView sets the title and back
 * button and starts getUserInfo. The request runs through RxJavaHelper.attach(); on a success
 * code, the response's teacherInfo replaces the local copy and is written into the views.
 * onActivityResult runs the same fetch again for one specific request and result code pair.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Intent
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
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError

class TeacherInfoActivity : BaseActivity(){
    /**
     * Read through the Preference delegate under the key "userPid"; it falls back to an empty
     * string when nothing is stored, and that value is sent to getTeacherInfo as it is.
     */
    val userPid:String by Preference(this,"userPid", "")
    var user:LoginInfo.User? = null
    /**
     * All twenty fields start as empty strings, so the object is never null before the first
     * response; it is replaced only when a request succeeds.
     */
    var teacherInfo = CeTeacherBank.TeacherInfo("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_info)
        initView()
    }
    fun initView(){
        val bar = findViewById(R.id.id_foo_text) as TextView
        bar.text = "教师信息"
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener { v -> onClickListener(v.id) }
        getUserInfo()
    }
    fun onClickListener(id:Int){
        when(id){
            R.id.id_left_back->finish()
        }
    }
    /**
     * Each call sends a new request, and every success overwrites teacherInfo and the views, so
     * calling it repeatedly is how the screen refreshes.
     */
    fun getUserInfo(){
        ApiFactory.getApiService(this@TeacherInfoActivity)
                .getTeacherInfo(userPid)
                .compose<CeTeacherBank>(RxJavaHelper.attach())
                .subscribe({
                    // Any other result code is ignored without a message and leaves the views
                    // unchanged; only stream errors go to onError.
                    if(it.resultCode=="000000"){
                        teacherInfo = it.data.teacherInfo
                        (findViewById(R.id.tv_nick_name) as TextView).text = teacherInfo.realName
                        (findViewById(R.id.tv_graduated_school) as TextView).text = teacherInfo.graduatedSchool
                        (findViewById(R.id.tv_graduated_professional) as TextView).text = teacherInfo.education
                        (findViewById(R.id.tv_target) as TextView).text = teacherInfo.jobYears
                        (findViewById(R.id.tv_personal_elucidation) as TextView).text = teacherInfo.personTeachAdvantage
                        // Each image is loaded only when its URL field is non-empty, so a missing
                        // certificate leaves that ImageView with whatever the layout gives it.
                        if(!TextUtils.isEmpty(teacherInfo.graduatedCert)){//学位证
                            glide2(findViewById(R.id.image_xwzImg) as ImageView, teacherInfo.graduatedCert)
                        }
                        if(!TextUtils.isEmpty(teacherInfo.titleCert)){//教师资格证
                            glide2(findViewById(R.id.image_teacherZGZImg) as ImageView, teacherInfo.titleCert)
                        }
                        if(!TextUtils.isEmpty(teacherInfo.frontCert)){//正面照
                            glide2(findViewById(R.id.image_IDcardImg1) as ImageView, teacherInfo.frontCert)
                        }
                        if(!TextUtils.isEmpty(teacherInfo.reverseCert)){//反面照
                            glide2(findViewById(R.id.image_IDcardImg2) as ImageView, teacherInfo.reverseCert)
                        }
                        if(!TextUtils.isEmpty(teacherInfo.teacherPhoto)){//头像
                            glide2(findViewById(R.id.image_headImage) as ImageView, teacherInfo.teacherPhoto)
                        }
                    }
                },{onError(this@TeacherInfoActivity, it)})
    }
    /**
     * Only request code 1 together with result code 200 triggers a reload; 200 is not
     * Activity.RESULT_OK (-1), so a caller must set exactly 200.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            1->when(resultCode){
                200->getUserInfo()
            }
        }
    }
}
