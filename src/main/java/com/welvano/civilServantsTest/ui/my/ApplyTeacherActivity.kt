/*
 * Lets a user apply to be a teacher, or edit their teacher record if the server already holds one,
 * by collecting five text fields and five photos and sending them as one multipart request. On
 * start the activity asks the API for the stored teacher info of userPid. A success code switches
 * type from 0 to 1, relabels the button and pre-fills the fields and image views. Tapping a photo
 * slot sets code, and a dialog then opens PhotoPicker by camera or album. onActivityResult stores
 * the returned path in the field that code selects and shows a preview, and submit builds the part
 * map according to type.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.AlertDialog

import java.io.File
import java.util.HashMap

import okhttp3.RequestBody

/**
 * Screen state lives in plain fields. The five path strings hold only local files picked in this
 * session, so they stay empty for slots whose images came from the server, which are only
 * displayed through glide2.
 */
class ApplyTeacherActivity : BaseActivity() {

    /**
     * Read and written through the Preference delegate under the key shown, with an empty string
     * as default. userPid keys the info lookup and is sent as both id and userId on submit.
     */
    var userPid: String by Preference(this, "userPid", "")
    var photoUrl: String by Preference(this, "photoUrl", "")

    private var xwzImgCode = false//学位证上传
    private var teacherZGZImgCode = false//教师资格证上传
    private var IDcardImg1Code = false//身份证正面
    private var IDcardImg2Code = false//身份证反面
    private var headImageCode = false//教师头像上传

    var code = 0 //0身份证反面；1身份证正面；2学位证；3教师资格证照片 ;4头像
    /**
     * 0 means a new application and 1 an edit. It becomes 1 only after getTeacherInfo_2 gets a
     * success code, so a submit made before that response arrives is checked as a new application.
     */
    var type = 0
    /**
     * Local file paths from the camera result, empty until a photo is taken for that slot.
     * IDcardImg2 is the back of the ID card (code 0) and IDcardImg1 the front (code 1).
     */
    private var IDcardImg2 = ""
    private var IDcardImg1 = ""
    private var xwzImg = ""
    private var teacherZGZImg = ""
    private var headImage = ""


    /**
     * All twenty fields start empty and stay so until a successful server reply replaces the whole
     * object.
     */
    var teacherInfo = CeTeacherBank.TeacherInfo("", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_teacher)
        initView()
    }

    /**
     * Every clickable view forwards its id to onClickListener. The lookup of existing teacher info
     * starts right after, so its reply can overwrite text the user has already typed.
     */
    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "应聘教师"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<Button>(R.id.btnCommit).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.image_IDcardImg2).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.image_IDcardImg1).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.image_xwzImg).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.image_teacherZGZImg).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.image_headImage).setOnClickListener { v -> onClickListener(v.id) }
        getTeacherInfo_2()
    }

    /**
     * Photo slots share one flow. code is set before the dialog opens because the picker result
     * arrives later in onActivityResult, which relies only on code to know the slot. The positive
     * button passes 0 (camera) and the negative button passes 1 (album).
     */
    fun onClickListener(id: Int) {
        when (id) {
            //返回
            R.id.id_left_back -> finish()

            //提交 或者修改教师信息
            R.id.btnCommit -> ceTeacherEditteacherInfoInfo(type)

            //身份证
            R.id.image_IDcardImg1 -> {
                code = 1
                AlertDialog(this@ApplyTeacherActivity).builder().setMsg("请选择方式")
                        .setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }.show()
            }

            //身份证
            R.id.image_IDcardImg2 -> {
                // The back-side slot uses code 0, so the result lands in IDcardImg2 and its
                // ImageView.
                code = 0
                AlertDialog(this@ApplyTeacherActivity).builder().setMsg("请选择方式")
                        .setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }.show()
            }

            //学位证
            R.id.image_xwzImg -> {
                code = 2
                AlertDialog(this@ApplyTeacherActivity).builder().setMsg("请选择方式")
                        .setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }.show()
            }
            //教师资格证
            R.id.image_teacherZGZImg -> {

                code = 3
                AlertDialog(this@ApplyTeacherActivity).builder().setMsg("请选择方式")
                        .setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }.show()

            }
            //个人头像
            R.id.image_headImage -> {

                code = 4
                AlertDialog(this@ApplyTeacherActivity).builder().setMsg("请选择方式")
                        .setTitle("温馨提示")
                        .setPositiveButton("相机") { getPhotoWithCrop(0) }
                        .setNegativeButton("相册") { getPhotoWithCrop(1) }.show()

            }

        }
    }

    /**
     * 已经成为教师的人,修改信息
     *
     * 返回用户成为教师所填的个人信息
     *
     */
    private fun getTeacherInfo_2() {
        // Uses the RxJavaHelper.attach() transformer. Only a resultCode of "000000" counts as an
        // existing teacher. Any other code leaves type at 0 and the form empty, and a stream error
        // goes to onError.
        ApiFactory.getApiService(this).getTeacherInfo(userPid)
                .compose(RxJavaHelper.attach()).subscribe({ teacherInfoBack ->
            if (teacherInfoBack.resultCode == "000000") {
                teacherInfo = teacherInfoBack.data.teacherInfo

                findViewById<Button>(R.id.btnCommit).text = "提交修改信息"
                type = 1

                //显示原來的信息
                findViewById<EditText>(R.id.tv_nick_name).setText(teacherInfo.realName)
                findViewById<EditText>(R.id.tv_graduated_school).setText(teacherInfo.graduatedSchool)
                // The education value fills the field that submit sends as academic, and jobYears
                // fills the one sent as workYear.
                findViewById<EditText>(R.id.tv_graduated_professional).setText(teacherInfo.education)
                findViewById<EditText>(R.id.tv_target).setText(teacherInfo.jobYears)
                findViewById<EditText>(R.id.tv_personal_elucidation).setText(teacherInfo.personTeachAdvantage)

                // A server image is shown only when its URL is non-empty. These URLs are never
                // copied into the path fields, so an edit submitted without a new photo sends that
                // slot as a plain part with an empty value.
                if (!TextUtils.isEmpty(teacherInfo.graduatedCert)) {
                    findViewById<ImageView>(R.id.image_xwzImg).glide2(teacherInfo.graduatedCert)
                }
                if (!TextUtils.isEmpty(teacherInfo.titleCert)) {
                    findViewById<ImageView>(R.id.image_teacherZGZImg).glide2(teacherInfo.titleCert)
                }
                if (!TextUtils.isEmpty(teacherInfo.frontCert)) {
                    findViewById<ImageView>(R.id.image_IDcardImg1).glide2(teacherInfo.frontCert)
                }
                if (!TextUtils.isEmpty(teacherInfo.reverseCert)) {
                    findViewById<ImageView>(R.id.image_IDcardImg2).glide2(teacherInfo.reverseCert)
                }
                if (!TextUtils.isEmpty(teacherInfo.teacherPhoto)) {
                    findViewById<ImageView>(R.id.image_headImage).glide2(teacherInfo.teacherPhoto)
                }
            }

        }, {
            onError(this, it)
        })

    }

    /**
     * Builds a map from part name to body. Example: in edit mode with only a new head photo, the
     * map gets a teacherImg file part, four plain photo parts with empty values, and the seven
     * text parts.
     */
    private fun ceTeacherEditteacherInfoInfo(type: Int) {
        val btn = findViewById<Button>(R.id.btnCommit)
        // Blocks repeat taps while a submission is in progress; it is turned back on after a
        // failed check or after a response or an error arrives.
        btn.isEnabled = false
        val realName = findViewById<EditText>(R.id.tv_nick_name).text.toString().trim()
        val school = findViewById<EditText>(R.id.tv_graduated_school).text.toString().trim()
        val academic = findViewById<EditText>(R.id.tv_graduated_professional).text.toString().trim()
        val jobYears = findViewById<EditText>(R.id.tv_target).text.toString().trim()
        val desc = findViewById<EditText>(R.id.tv_personal_elucidation).text.toString().trim()

        val paramMap: HashMap<String, RequestBody> = hashMapOf()
        //增加
        if (type == 0) {
            // For a new application every text field and all five photos are required. One empty
            // value shows a toast, re-enables the button and returns before any request is built.
            if (TextUtils.isEmpty(IDcardImg1) ||
                    TextUtils.isEmpty(IDcardImg2) ||
                    TextUtils.isEmpty(academic) ||
                    TextUtils.isEmpty(desc) ||
                    TextUtils.isEmpty(realName) ||
                    TextUtils.isEmpty(school) ||
                    TextUtils.isEmpty(teacherZGZImg) ||
                    TextUtils.isEmpty(realName) ||
                    TextUtils.isEmpty(jobYears) ||
                    TextUtils.isEmpty(xwzImg) ||
                    TextUtils.isEmpty(headImage)) {
                toast("请填写完整的信息")
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }

            // After the check above all five paths are non-empty here, so each photo becomes a
            // file part. The key places a quoted filename clause after the field name, so the part
            // name carries a .png filename. The body is created from the file with no media type.
            if (!TextUtils.isEmpty(IDcardImg1)) {
                paramMap["IDcardImg1\";filename=\"IDcardImg1.png"] = RequestBody.create(null, File(IDcardImg1))
            }
            if (!TextUtils.isEmpty(IDcardImg2)) {
                paramMap["IDcardImg2\";filename=\"IDcardImg2.png"] = RequestBody.create(null, File(IDcardImg2))
            }
            if (!TextUtils.isEmpty(teacherZGZImg)) {
                paramMap["teacherZgzImg\";filename=\"teacherZgzImg.png"] = RequestBody.create(null, File(teacherZGZImg))
            }
            if (!TextUtils.isEmpty(xwzImg)) {
                paramMap["xwzImg\";filename=\"xwzImg.png"] = RequestBody.create(null, File(xwzImg))
            }
            if (!TextUtils.isEmpty(headImage)) {
                paramMap["teacherImg\";filename=\"teacherImg.png"] = RequestBody.create(null, File(headImage))
            }
        } else if (type == 1) {

            // In edit mode each slot is optional. A new photo goes as a file part under the
            // filename key; otherwise the bare field name is sent with the empty path as a text
            // body.
            if (!TextUtils.isEmpty(IDcardImg1)) {
                paramMap["IDcardImg1\";filename=\"IDcardImg1.png"] = RequestBody.create(null, File(IDcardImg1))
            } else {
                paramMap["IDcardImg1"] = RequestBody.create(null, IDcardImg1)
            }
            if (!TextUtils.isEmpty(IDcardImg2)) {
                paramMap["IDcardImg2\";filename=\"IDcardImg2.png"] = RequestBody.create(null, File(IDcardImg2))
            } else {
                paramMap["IDcardImg2"] = RequestBody.create(null, IDcardImg2)
            }
            if (!TextUtils.isEmpty(teacherZGZImg)) {
                paramMap["teacherZgzImg\";filename=\"teacherZgzImg.png"] = RequestBody.create(null, File(teacherZGZImg))
            } else {
                paramMap["teacherZgzImg"] = RequestBody.create(null, teacherZGZImg)
            }
            if (!TextUtils.isEmpty(xwzImg)) {
                paramMap["xwzImg\";filename=\"xwzImg.png"] = RequestBody.create(null, File(xwzImg))
            } else {
                paramMap["xwzImg"] = RequestBody.create(null, xwzImg)
            }
            if (!TextUtils.isEmpty(headImage)) {
                paramMap["teacherImg\";filename=\"teacherImg.png"] = RequestBody.create(null, File(headImage))
            } else {
                paramMap["teacherImg"] = RequestBody.create(null, headImage)
            }
        }
        // Text parts are added in both modes, and userPid fills both id and userId.
        paramMap["academic"] = RequestBody.create(null, academic)
        paramMap["desc"] = RequestBody.create(null, desc)
        paramMap["id"] = RequestBody.create(null, userPid)
        paramMap["realName"] = RequestBody.create(null, realName)
        paramMap["schoolName"] = RequestBody.create(null, school)

        paramMap["userId"] = RequestBody.create(null, userPid)
        paramMap["workYear"] = RequestBody.create(null, jobYears)

        // Unlike the lookup, attach here receives the activity. On any reply the server message is
        // toasted and the button re-enabled, and only resultCode "000000" closes the screen. On
        // error the button is also re-enabled so the user can retry.
        ApiFactory.getApiService(this).ceTeacherEditBankInfo(paramMap)
                .compose(RxJavaHelper.attach(this))
                .subscribe({ simpleBeanTwo ->
                    toast(simpleBeanTwo.resultMsg)
                        findViewById<Button>(R.id.btnCommit).isEnabled = true
                        if (simpleBeanTwo.resultCode == "000000") {
                            finish()
                        }
                }, {
                    Log.e("okhttp", it.toString() + "----")
                    findViewById<Button>(R.id.btnCommit).isEnabled = true
                    onError(this, it)
                })

    }

    // 0 相机；1 相册
    private fun getPhotoWithCrop(type: Int) {
        // Both modes crop to a 1:1 ratio through setCropXY(1, 1). The album branch also limits the
        // pick to one photo and turns preview off. Any other type value opens nothing.
        if (type == 0) {
            PhotoPicker.builder()
                    .setOpenCamera(true)
                    .setCrop(true)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    .start(this@ApplyTeacherActivity)
        } else if (1 == type) {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .setCrop(true)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    .start(this@ApplyTeacherActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped, so the slot keeps its previous path and
        // preview.
        if (RESULT_OK != resultCode) return
        // Only request code 101 is handled. The path under the extra key CAMEAR_PATH is stored in
        // the field that code selects and then loaded into the matching ImageView with Glide. A
        // code outside 0 to 4 stores nothing, and any other request code goes only to the
        // superclass call above.
        if (101 == requestCode) {
            //从相机返回
            val pathPic = data!!.getStringExtra("CAMEAR_PATH")
            when (code) {
                0 -> {
                    IDcardImg2 = pathPic
                    Glide.with(this).load(pathPic)
                            .into(findViewById<ImageView>(R.id.image_IDcardImg2))
                }
                1 -> {
                    IDcardImg1 = pathPic
                    Glide.with(this).load(pathPic)
                            .into(findViewById<ImageView>(R.id.image_IDcardImg1))
                }
                2 -> {
                    xwzImg = pathPic
                    Glide.with(this).load(pathPic)
                            .into(findViewById<ImageView>(R.id.image_xwzImg))
                }
                3 -> {
                    teacherZGZImg = pathPic
                    Glide.with(this).load(pathPic)
                            .into(findViewById<ImageView>(R.id.image_teacherZGZImg))
                }
                4 -> {
                    headImage = pathPic
                    Glide.with(this).load(pathPic)
                            .into(findViewById<ImageView>(R.id.image_headImage))
                }
            }
            Log.e("123", "${File(pathPic)}" + "--------" + pathPic)
        }
    }
}
