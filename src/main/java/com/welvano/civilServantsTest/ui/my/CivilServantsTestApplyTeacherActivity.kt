/*
 * Runs the screen where a user applies to become a teacher or edits an existing application. On
 * startup it wires every clickable view to one dispatcher and asks the server for a saved record;
 * if one exists it fills the form and switches `type` from 0 (new) to 1 (edit). Tapping an image
 * slot stores its slot number in `code`, opens a camera/album dialog and a cropping picker, and
 * `onActivityResult` uses `code` to put the returned path into the matching field and preview.
 * Commit turns the form into a map of request bodies and posts it. The nested `MyInterface`,
 * `Child` and `main` only print text and do not touch the screen.
 */
package com.welvano.civilServantsTest.ui.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.AlertDialog
import kotlinx.android.synthetic.main.activity_apply_teacher.*
import okhttp3.RequestBody
import java.io.File
import java.util.HashMap

class CivilServantsTestApplyTeacherActivity : BaseActivity() {
    /**
     * Image slot that the next picker result fills: 0 ID back, 1 ID front, 2 degree, 3 teacher
     * qualification, 4 head image. `onClickListener` sets it before launching the picker, and
     * `onActivityResult` reads it.
     */
    var code = 0
    /**
     * Becomes 1 only after `getTeacherInfo_2` gets a success code. A commit made before that
     * response arrives, or after a failed load, takes the new-application path.
     */
    var type = 0
    /**
     * Stored through the `Preference` delegate under key "userPid", with "" as the default. It is
     * used in the info query and sent as both "id" and "userId".
     */
    var userPid: String by Preference(this, "userPid", "")
    var photoUrl: String by Preference(this, "photoUrl", "")
    /**
     * Local file paths of images picked during this visit. Empty means nothing has been picked,
     * even in edit mode, because loading a record only fills the previews.
     */
    private var IDcardImg2 = ""
    private var IDcardImg1 = ""
    private var xwzImg = ""
    private var teacherZGZImg = ""
    private var headImage = ""
    private var IDcardImg2Code = false
    private var IDcardImg1Code = false
    private var xwzImgCode = false
    private var teacherZGZImgCode = false
    private var headImageCode = false
    /**
     * Placeholder with twenty empty strings, replaced by the server's record on a successful load.
     */
    var teacherInfo = CeTeacherBank.TeacherInfo("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before `initView`, because the synthetic view references
        // resolve against it.
        setContentView(R.layout.activity_apply_teacher)
        initView()
    }

    /**
     * 初始化试图
     */
    fun initView() {
        id_foo_text.text = "应聘教师"
        // Every listener forwards the view id to `onClickListener`, so all click handling sits in
        // one place.
        id_left_back.setOnClickListener { v -> onClickListener(v.id) }
        btnCommit.setOnClickListener { v -> onClickListener(v.id) }
        image_IDcardImg2.setOnClickListener { v -> onClickListener(v.id) }
        image_IDcardImg1.setOnClickListener { v -> onClickListener(v.id) }
        image_xwzImg.setOnClickListener { v -> onClickListener(v.id) }
        image_teacherZGZImg.setOnClickListener { v -> onClickListener(v.id) }
        image_headImage.setOnClickListener { v -> onClickListener(v.id) }
        // Called last, after the listeners are set, so the record loads into views that are
        // already wired.
        getTeacherInfo_2()
    }

    /**
     * Dispatches by view id. In the dialog, the positive button maps to camera
     * (`getPhotoWithCrop(0)`) and the negative button maps to album (1).
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btnCommit -> {
                ceTeacherEditteacherInfoInfo(type)
            }
            R.id.image_IDcardImg2 -> {
                // The slot number must be set before the picker opens, or the result lands in the
                // previously chosen slot.
                code = 0;
                AlertDialog(this).builder().setMsg("请选择方式").setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }
                        .show()
            }
            R.id.image_IDcardImg1 -> {
                code = 1
                AlertDialog(this).builder().setMsg("请选择方式").setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }
                        .show()
            }
            R.id.image_xwzImg -> {
                code = 2;
                AlertDialog(this).builder().setMsg("请选择方式").setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }
                        .show()
            }
            R.id.image_teacherZGZImg -> {
                code = 3
                AlertDialog(this).builder().setMsg("请选择方式").setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }
                        .show()
            }
            R.id.image_headImage -> {
                code = 4
                AlertDialog(this).builder().setMsg("请选择方式").setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }
                        .show()
            }
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    /**
     * 查询教师申请信息
     */
    private fun getTeacherInfo_2() {
        // Only resultCode "000000" counts as an existing record. Any other result leaves the form
        // empty with `type` 0, and errors go to `onError`.
        ApiFactory.getApiService(this).getTeacherInfo(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (it.resultCode == "000000") {
                        teacherInfo = it.data.teacherInfo
                        btnCommit.text = "提交修改信息"
                        type = 1
                        //数据呈现
                        tv_nick_name.setText(teacherInfo.realName)//真实姓名
                        tv_graduated_school.setText(teacherInfo.graduatedSchool)//毕业院校
                        // `education` is shown in the major box and later sent back under
                        // "academic".
                        tv_graduated_professional.setText(teacherInfo.education)//毕业专业
                        // `jobYears` is shown here and later sent back as "workYear".
                        tv_target.setText(teacherInfo.jobYears)//工作年限
                        tv_personal_elucidation.setText(teacherInfo.personTeachAdvantage)//个人简介
                        // An image is loaded only when its URL is non-empty, so slots without a
                        // URL keep their default image.
                        if (!TextUtils.isEmpty(teacherInfo.graduatedCert)) {
                            ServantsTestglide2(image_xwzImg, teacherInfo.graduatedCert)//学位证图片
                        }
                        if (!TextUtils.isEmpty(teacherInfo.titleCert)) {
                            ServantsTestglide2(image_teacherZGZImg, teacherInfo.titleCert)//教师资格证
                        }
                        if (!TextUtils.isEmpty(teacherInfo.frontCert)) {
                            ServantsTestglide2(image_IDcardImg1, teacherInfo.frontCert)//身份证正面
                        }
                        if (!TextUtils.isEmpty(teacherInfo.reverseCert)) {
                            ServantsTestglide2(image_IDcardImg2, teacherInfo.reverseCert)//身份证反面
                        }
                        if (!TextUtils.isEmpty(teacherInfo.teacherPhoto)) {
                            ServantsTestglide2(image_headImage, teacherInfo.teacherPhoto)//头像
                        }
                    }
                }, {
                    onError(it)

                })
    }

    /**
     * 教师资质编辑
     */
    private fun ceTeacherEditteacherInfoInfo(type: Int) {
        // Disabled to block a double submit. The early return and both response callbacks turn it
        // back on.
        btnCommit.isEnabled = false
        val realName = tv_nick_name.text.toString().trim()//教师姓名
        val graduatedSchool = tv_graduated_school.text.toString().trim()//毕业院校
        val graduatedProfessional = tv_graduated_professional.text.toString().trim() //毕业专业
        val target = tv_target.text.toString().trim() //工作年限
        val personalElucidation = tv_personal_elucidation.text.toString().trim() //个人阐述
        // Each key is used as the multipart part name. If the service places a key inside
        // `name="..."`, the quote-and-filename text in file keys closes the name and adds a
        // filename attribute, so the part is sent as a file upload.
        val params = HashMap<String, RequestBody>()
        //type=0表示新增教师信息
        if (type == 0) {
            // New applications need all five images and all five texts. For example, if only the
            // head image is missing, the user sees a toast and the method returns with the button
            // re-enabled.
            if (TextUtils.isEmpty(IDcardImg1) || TextUtils.isEmpty(IDcardImg2) || TextUtils.isEmpty(graduatedProfessional) || TextUtils.isEmpty(personalElucidation) || TextUtils.isEmpty(realName) || TextUtils.isEmpty(graduatedSchool) || TextUtils.isEmpty(teacherZGZImg) || TextUtils.isEmpty(realName) || TextUtils.isEmpty(target) || TextUtils.isEmpty(xwzImg) || TextUtils.isEmpty(headImage)) {
                toast("请填写完整的信息")
                btnCommit.isEnabled = true
                return
            }
            // After the check above, every path here is non-empty, so all five images are attached
            // as files.
            if (!TextUtils.isEmpty(IDcardImg1)) {
                val IDcardImg1File = File(IDcardImg1)
                // The body is created with a null media type and carries the file's contents.
                val IDcardImg1Requestbody = RequestBody.create(null, IDcardImg1File)//身份证正面
                params.put("IDcardImg1\";filename=\"IDcardImg1.png", IDcardImg1Requestbody)
            }
            if (!TextUtils.isEmpty(IDcardImg2)) {
                val IDcardImg2File = File(IDcardImg2)
                val IDcardImg2Requestbody = RequestBody.create(null, IDcardImg2File)//身份证反面
                params.put("IDcardImg2\";filename=\"IDcardImg2.png", IDcardImg2Requestbody)
            }
            if (!TextUtils.isEmpty(teacherZGZImg)) {
                val teacherZGZImgFile = File(teacherZGZImg)
                val teacherZGZImgRequestbody = RequestBody.create(null, teacherZGZImgFile)//教师资格证
                params.put("teacherZgzImg\";filename=\"teacherZgzImg.png", teacherZGZImgRequestbody)
            }
            if (!TextUtils.isEmpty(xwzImg)) {
                val xwzImgFile = File(xwzImg)
                val xwzImgRequestbody = RequestBody.create(null, xwzImgFile)//学位证书
                params.put("xwzImg\";filename=\"xwzImg.png", xwzImgRequestbody)
            }
            if (!TextUtils.isEmpty(headImage)) {
                val headImageFile = File(headImage)
                val headImageckRequestbody = RequestBody.create(null, headImageFile)//头像
                params.put("teacherImg\";filename=\"teacherImg.png", headImageckRequestbody)
            }
        } else if (type == 1) {
            // In edit mode, a newly picked image goes as a file part. Otherwise a part with the
            // bare name and an empty value is sent. For example, if only the head image changes,
            // "teacherImg" goes as a file and the other four go as empty text parts.
            if (!TextUtils.isEmpty(IDcardImg1)) {
                val IDcardImg1File = File(IDcardImg1)
                var IDcardImg1Requestbody = RequestBody.create(null, IDcardImg1File)//身份证正面
                params.put("IDcardImg1\";filename=\"IDcardImg1.png", IDcardImg1Requestbody)
            } else {
                var IDcardImg1Requestbody = RequestBody.create(null, IDcardImg1)//身份证正面
                params.put("IDcardImg1", IDcardImg1Requestbody)
            }

            if (!TextUtils.isEmpty(IDcardImg2)) {
                val IDcardImg2File = File(IDcardImg2)
                val IDcardImg2Requestbody = RequestBody.create(null, IDcardImg2File)//身份证反面
                params.put("IDcardImg2\";filename=\"IDcardImg2.png", IDcardImg2Requestbody)
            } else {
                val IDcardImg2Requestbody = RequestBody.create(null, IDcardImg2)//身份证反面
                params.put("IDcardImg2", IDcardImg2Requestbody)
            }

            if (!TextUtils.isEmpty(teacherZGZImg)) {
                val teacherZGZImgFile = File(teacherZGZImg)
                val teacherZGZImgRequestbody = RequestBody.create(null, teacherZGZImgFile)//教师资格证
                params.put("teacherZgzImg\";filename=\"teacherZgzImg.png", teacherZGZImgRequestbody)
            } else {
                val teacherZGZImgRequestbody = RequestBody.create(null, teacherZGZImg)//教师资格证
                params.put("teacherZgzImg", teacherZGZImgRequestbody)
            }

            if (!TextUtils.isEmpty(xwzImg)) {
                val xwzImgFile = File(xwzImg)
                val xwzImgRequestbody = RequestBody.create(null, xwzImgFile)//学位证书
                params.put("xwzImg\";filename=\"xwzImg.png", xwzImgRequestbody)
            } else {
                val xwzImgRequestbody = RequestBody.create(null, xwzImg)//学位证书
                params.put("xwzImg", xwzImgRequestbody)
            }

            if (!TextUtils.isEmpty(headImage)) {
                val headImageFile = File(headImage)
                val headImageckRequestbody = RequestBody.create(null, headImageFile)//头像
                params.put("teacherImg\";filename=\"teacherImg.png", headImageckRequestbody)
            } else {
                val headImageckRequestbody = RequestBody.create(null, headImage)//头像
                params.put("teacherImg", headImageckRequestbody)
            }
        }
        //毕业专业
        val realName2 = RequestBody.create(null, graduatedProfessional)
        params.put("academic", realName2)
        //申请描述
        val graduatedSchool2 = RequestBody.create(null, personalElucidation)
        params.put("desc", graduatedSchool2)
        //userPid
        val userPid2 = RequestBody.create(null, userPid)
        // The same `userPid` is sent twice, under "id" here and under "userId" below.
        params.put("id", userPid2)
        //真实姓名
        val graduatedProfessional2 = RequestBody.create(null, realName)
        params.put("realName", graduatedProfessional2)
        //毕业院校
        val personalElucidation2 = RequestBody.create(null, graduatedSchool)
        params.put("schoolName", personalElucidation2)
        //userId
        val userId = RequestBody.create(null, userPid)
        params.put("userId", userId)
        //工作年限
        val target2 = RequestBody.create(null, target)
        params.put("workYear", target2)
        ApiFactory.getApiService(this).ceTeacherEditBankInfo(params)
                .compose(RxJavaHelper.attach(this))
                .subscribe({
                    // The server message is shown whatever the result. Only "000000" closes the
                    // screen, so otherwise the user can edit and retry.
                    toast(it.resultMsg)
                    btnCommit.isEnabled = true
                    if (it.resultCode == "000000") {
                        finish()
                    }

                }, {
                    // On a network or parsing error, the error is logged, the button is re-enabled
                    // and the error is handed to `onError`.
                    Log.e("okhttp", it.toString() + "----")
                    btnCommit.isEnabled = true
                    onError(it)
                })
    }

    /**
     * 拍照或从相册选取并裁剪
     */
    private fun getPhotoWithCrop(type: Int) {
        // Type 0 opens the camera and type 1 opens the album for a single photo with no preview.
        // Both crop to a 1:1 ratio, and any other value does nothing.
        if (type == 0) {
            PhotoPicker.builder().setOpenCamera(true).setCrop(true).setCropXY(1, 1).setCropColors(
                    R.color.colorPrimary, R.color.colorPrimaryDark).start(this)
        } else {
            if (1 == type) {
                PhotoPicker.builder().setPhotoCount(1).setPreviewEnabled(false).setCrop(true)
                        .setCropXY(1, 1).setCropColors(R.color.colorPrimary,
                                R.color.colorPrimaryDark).start(this)
            }


        }
    }

    /**
     * 获取回传照片信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 101 is handled. `data` must be non-null here, because
        // `!!` throws otherwise.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                101 -> {
                    val camearPath = data!!.getStringExtra("CAMEAR_PATH")
                    // The path goes to the field chosen by `code`. For example, with code 3 it
                    // becomes `teacherZGZImg` and is previewed in the qualification view.
                    when (code) {
                        0 -> {
                            IDcardImg2 = camearPath
                            Glide.with(this).load(camearPath).into(image_IDcardImg2)
                        }
                        1 -> {
                            IDcardImg1 = camearPath
                            Glide.with(this).load(camearPath).into(image_IDcardImg1)
                        }
                        2 -> {
                            xwzImg = camearPath
                            Glide.with(this).load(camearPath).into(image_xwzImg)
                        }
                        3 -> {
                            teacherZGZImg = camearPath
                            Glide.with(this).load(camearPath).into(image_teacherZGZImg)
                        }
                        4 -> {
                            headImage = camearPath
                            Glide.with(this).load(camearPath).into(image_headImage)

                        }
                    }
                    Log.e("123", File(camearPath).toString() + "--------" + camearPath)
                }
            }
        }
    }

    /**
     * `bar` must be implemented. `foo` has a default body that prints "foo".
     */
    interface MyInterface {
        var name: String
        fun bar()
        fun foo() {
            //可选的方法体
            println("foo")
        }
    }

    /**
     * Overrides both members, and its `foo` calls the interface default through
     * `super<MyInterface>`.
     */
    class Child : MyInterface {
        override var name: String = "runoob"
        override fun bar() {
            println("bar")
        }

        override fun foo() {
            super<MyInterface>.foo()
        }
    }

    /**
     * This is a member of the activity, not a program entry point. When called, it prints "foo",
     * "bar" and "runoob" in that order.
     */
    fun main(args: Array<String>) {
        var child = Child() ;
        child.foo();
        child.bar();
        println(child.name);
    }


}
