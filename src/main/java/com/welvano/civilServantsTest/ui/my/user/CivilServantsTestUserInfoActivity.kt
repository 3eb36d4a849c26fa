/*
 * Lets the user view and edit their profile: nickname, school, major, region, exam target and
 * avatar. On creation, getUserInfo fills the fields from the server and records the loaded texts
 * as baselines. The region comes from the city wheel or from request 1, the exam target from
 * request 2, and the avatar path from result 101. Each of these updates a field and a change flag.
 * update compares the fields and flags with the baselines and sends a multipart request only when
 * something differs. On success it syncs the IM nickname and avatar, returns 200 and finishes.
 */
package com.welvano.civilServantsTest.ui.my.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeRegionList.CeRegion
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.ui.chat.updateIMUserInfo
import com.welvano.civilServantsTest.ui.chat.updateImgHead
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamTypeActivity
import com.welvano.civilServantsTest.utils.ServantsTestglide
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.ChoosePhotoDialog
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView
import kotlinx.android.synthetic.main.activity_userinfo.*
import okhttp3.RequestBody
import java.io.File

class CivilServantsTestUserInfoActivity : BaseActivity() {

    /**
     * Read through Preference under key "userPid" with an empty default. It is the id passed to
     * getUserInfo and sent as the userId part on save.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Together with cityBean and provinceBean, set by the wheel's onSelected or by the request-1
     * result. update sends and compares the region only when all three are non-null.
     */
    var areaBean: CeRegion?=null
    var choosePhotoDialog: ChoosePhotoDialog?=null
    var cityBean: CeRegion?=null
    var provinceBean: CeRegion?=null
    /**
     * Set only when a photo result arrives. Nothing here resets any of the three flags, so once
     * true it stays true until the activity ends.
     */
    var updateImage =false//用户是否已修改头像
    var updatedirection =false//用户是否已修改方向目标
    var updateinfo =false//用户是否已修改基本信息
    /**
     * Local file path from the photo result. When non-empty, it is uploaded as the avatar part and
     * passed to updateImgHead after a successful save.
     */
    var headImg: String=""//用户选择后原始的头像
    var learnObjecttext: String=""//选择的考试目标文本
    var areatext: String=""//用户的区域
    var nickNametext: String=""//用户的昵称
    var graduatedSchooltext: String=""//用户毕业院校
    var graduatedProfessionaltext: String=""//用户毕业院校专业
    var mCityPickerView:CityPickerView = CityPickerView()
    val heiht = 145.4f

    /**
     * The dialog and picker are created before initView because initView's click handlers
     * dereference choosePhotoDialog with !! and wheel uses the initialised picker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)
        choosePhotoDialog= ChoosePhotoDialog(this)
        mCityPickerView.init(this)
        mCityPickerView.initData()

        initView()
    }

    fun initView() {
        id_foo_text.text="修改信息"
        id_right_text.setTextColor(resources.getColor(R.color.color_orange2))
        id_right_text.text="保存修改"

        id_left_back.setOnClickListener { v -> onClickListener(v.id) }
        id_right_text.setOnClickListener { v -> onClickListener(v.id) }
        imgHead.setOnClickListener { v -> onClickListener(v.id) }
        tv_area.setOnClickListener { v -> onClickListener(v.id) }
        tv_target.setOnClickListener { v -> onClickListener(v.id) }
        getUserInfo()
    }

    /**
     * Routes every click bound in initView by view id. Ids not listed here do nothing.
     */
    fun onClickListener(id: Int) {
        when(id) {
            R.id.id_left_back -> {
                // The caller receives 200 on back as well as after a successful save, so that code
                // alone does not mean anything was saved.
                setResult(200)
                finish()
            }
            R.id.id_right_text -> {
                update()
            }
            R.id.imgHead -> {
                // Buttons are rebound on every tap. Choose opens the gallery (type 1) and photo
                // opens the camera (type 0).
                choosePhotoDialog!!.setCancelButton { }
                choosePhotoDialog!!.setChooseButton { getPhotoWithCrop(1) }
                choosePhotoDialog!!.setPhotoButton { getPhotoWithCrop(0) }
                choosePhotoDialog!!.show()

            }
            R.id.tv_area -> {
                wheel()
            }
            R.id.tv_target ->{
                // Marked as changed as soon as the row is tapped, before any result comes back.
                updatedirection=true
                // Type "3" is passed to the exam-type screen. Its answer arrives in
                // onActivityResult under request code 2 with result 200.
                val varIntent = Intent(this@CivilServantsTestUserInfoActivity, CivilServantsTestMyExamTypeActivity::class.java)
                varIntent.putExtra("type", "3")
                startActivityForResult(varIntent, 2)
            }
        }
    }
    /**
     * Shows a three-level province/city/district wheel with no preselected values. Confirming
     * stores the chosen regions, and cancelling only shows a toast.
     */
    private  fun wheel(){
        val cityConfig = CityConfig.Builder()
                .title("请选择所在地区")//标题
                .setLineColor("#00000000")
                .confirTextColor("#FFFFFF")
                .titleTextColor("#000000")
                .visibleItemsCount(3)//可见的条目数量
                .province("")
                .city("")
                .district("")
                .provinceCyclic(false)//省份滚轮是否可以循环滚动
                .cityCyclic(false)//城市滚轮是否可以循环滚动
                .districtCyclic(false)//区县滚轮是否循环滚动
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)//显示样式 省市县 两级联动 还是省市县三级联动
                .setCustomItemLayout(R.layout.item_city1)//自定义item的布局
                .setCustomItemTextViewId(R.id.item_city_name_tv)//自定义item布局里的textViewID
                .setShowGAT(true)
                .build()
//设置以上的属性后单击确定按钮拿到数据
        mCityPickerView.setConfig(cityConfig)
        mCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                // Each level is dereferenced with !!, so a null province, city or district throws
                // instead of being skipped.
                Log.e("XXXX", "XXXXXXXXXXXXXXX=" + province!!.name)
                provinceBean = CeRegion(0, "", "", "", province!!.name, province!!.id, "",0)
                cityBean = CeRegion(0, "", "", "", city!!.name, city!!.id, "",0)
                areaBean = CeRegion(0, "", "", "", district!!.name, district!!.id, "",0)
                // Names are joined with no separator, e.g. "A" + "B" + "C" gives "ABC". That is
                // the same form getUserInfo stores in areatext, so update can compare the two
                // strings directly.
                tv_area.text =  province!!.name+city!!.name+district!!.name

            }
            override fun onCancel() {
                ToastUtils.showLongToast(this@CivilServantsTestUserInfoActivity, "已取消")
            }
        })
        mCityPickerView.showCityPicker()
    }
    //保存用户信息
    private fun update() {
        // Trimmed values are compared with the baselines, so whitespace-only edits do not count as
        // changes.
        val  tvNickname:String=tv_nick_name.text.trim().toString()
        val  graduatedSchool:String=tv_graduated_school.text.trim().toString()
        val  graduatedprofessional:String=tv_graduated_professional.text.trim().toString()
        // Baselines for school and major are only set when the server value was non-empty. With an
        // empty server major, an empty field matches "" (no change), while typing "Law" marks a
        // change.
        if (tvNickname!=nickNametext){
            updateinfo=true
        }
        if (graduatedSchool!=graduatedSchooltext){
            updateinfo=true
        }
        if (graduatedprofessional!= graduatedProfessionaltext){
            updateinfo=true
        }
        // The region counts as changed only if all three levels are set and their joined names
        // differ from the loaded areatext. Re-picking the same region gives equal strings and is
        // not a change.
        if (provinceBean!=null&&cityBean!=null&&areaBean!=null){
            val areatext1:String=provinceBean!!.regionName+""+cityBean!!.regionName+""+areaBean!!.regionName
            if (areatext!=areatext1){
                updateinfo=true
            }
        }
        // Nothing differs, so only a toast is shown and no request is sent.
        if (!updateinfo&&!updatedirection&&!updateImage){
            toast("用户未修改信息")
        }else{
            // School, major, userId and nickname are always sent, changed or not, as parts with no
            // media type.
            var params = HashMap<String,RequestBody>()
            params["graduatedSchool"] =  RequestBody.create(null,graduatedSchool)
            params["graduatedMajor"] =  RequestBody.create(null,graduatedprofessional)
            params["userId"] =  RequestBody.create(null,userPid)
            params["nickName"] =  RequestBody.create(null,tvNickname)
            // learnObjecttext is only filled by the request-2 result, so the target is sent only
            // after the user picks one on this screen.
            if (learnObjecttext.trim()!=""){
                params["learnObject"] =  RequestBody.create(null,learnObjecttext)
            }
            if (provinceBean!=null&&cityBean!=null&&areaBean!=null){
                params["province"] =  RequestBody.create(null,provinceBean!!.regionCode)
                params["city"] =  RequestBody.create(null,cityBean!!.regionCode)
                params["district"] =  RequestBody.create(null,areaBean!!.regionCode)
            }
            if (headImg!=""){
                // The key closes the name quote and appends a filename. When it is written into a
                // form-data name, the file part therefore carries filename photoImg.png.
                params["photoImg\";filename=\"photoImg.png"] =  RequestBody.create(null,File(headImg))
            }

            ApiFactory.getApiService(this).update(params)
                    .compose(RxJavaHelper.attach())
                    .subscribe({ data ->
                        toast(data.resultMsg)
                        // "000000" is treated as success. Any other code only shows the server
                        // message and leaves the screen open.
                        if (data.resultCode == "000000") {

                            // The IM profile is updated only after the server accepts the save.
                            // The avatar is synced only when a new local image was picked.
                            updateIMUserInfo(tvNickname)
                            if (headImg!=""){
                                updateImgHead(headImg)
                            }
                            setResult(200)
                            finish()
                        }
                    }, { e ->
                        Log.e("OkHttp", "---onResult--$e")
                        onError(e)
                    })
        }

    }
    /**
     * Fills the fields from the server and sets the baselines that update compares against. The
     * learned target is shown but not copied into learnObjecttext.
     */
    fun getUserInfo() {
        ApiFactory.getApiService(this).getUserInfo(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ user ->
                    val isTrue = user.resultCode == "000000"
                    if (isTrue) {
                        val data = user.data
                        val ceUser = data.ceUser
                        tv_nick_name.setText(ceUser.nickname)
                        nickNametext=ceUser.nickname
                        // areatext is only set when a province name exists. Otherwise it stays
                        // empty and any complete region pick counts as a change.
                        if (ceUser.provinceName.isNotEmpty()) {
                            tv_area.text = "" + ceUser.provinceName + ceUser.cityName + ceUser.districtName
                            areatext="" + ceUser.provinceName + ceUser.cityName + ceUser.districtName
                        } else {
                            tv_area.hint = "选择所在城市"
                        }
                        if (ceUser.learnObject.isNotEmpty()) {
                            tv_target.text = ceUser.learnObject

                        } else {
                            tv_target.hint = "方向目标"

                        }
                        if (ceUser.graduatedMajor.isNotEmpty()) {
                            tv_graduated_professional.setText(ceUser.graduatedMajor)
                            graduatedProfessionaltext=ceUser.graduatedMajor
                        } else {
                            tv_graduated_professional.hint = "请输入毕业专业"

                        }

                        if (ceUser.graduatedSchool.isNotEmpty()) {
                            tv_graduated_school.setText(ceUser.graduatedSchool)
                            graduatedSchooltext=ceUser.graduatedSchool
                        } else {
                            tv_graduated_school.hint = "请输入毕业院校"

                        }
                        imgHead.ServantsTestglide2(ceUser.photoUrl)
                    } else {
                       toast(user.resultMsg)
                    }
                }, { e -> onError(e) })
    }

    /**
     * Handles three results: the region (request 1, result 200), the exam target (request 2,
     * result 200) and the photo (request 101, RESULT_OK). Each uses !! on data, so a missing
     * intent throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 200) {
            // The extras are cast to CeRegion. A missing or differently typed extra fails the
            // cast.
            provinceBean = data!!.getSerializableExtra("mCurrentProvince") as CeRegion
            cityBean = data.getSerializableExtra("mCurrentCity") as CeRegion
            areaBean = data.getSerializableExtra("mCurrentDistrict") as CeRegion
            tv_area.text = "" + provinceBean!!.regionName + cityBean!!.regionName + areaBean!!.regionName
        }
        if (requestCode == 2 && resultCode == 200) {
            learnObjecttext = data!!.getStringExtra("learnObject")
            tv_target.text=learnObjecttext
            //方向目标选择
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            val cameraImage = data!!.getStringExtra("CAMEAR_PATH")
            Log.e("XX","XXXXXXXXXXXXXX====" + cameraImage)
            updateImage=true
            // The same path is both displayed and later uploaded by update.
            headImg=cameraImage
            imgHead.ServantsTestglide(cameraImage)
        }
    }
    /**
     * Type 0 opens the camera and type 1 opens the gallery with a single photo and no preview.
     * Both crop to a 1:1 square, and any other value does nothing.
     */
    private fun getPhotoWithCrop(type: Int) {
        if (type==0){
            PhotoPicker.builder()
                    .setOpenCamera(true)
                    .setCrop(true)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    .start(this)
        }else if (1==type){
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .setCrop(true)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    .start(this)
        }
    }
}
