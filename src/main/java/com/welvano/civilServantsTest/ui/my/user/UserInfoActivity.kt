/*
 * Profile editing screen. On start it fetches the current user with getUserInfo, fills the form
 * and stores the loaded values as a baseline. The user can change the region with a wheel picker,
 * the learning direction with MyExamTypeActivity, and the avatar with ChoosePhotoDialog plus
 * PhotoPicker. Their results flow back through onSelected and onActivityResult into shared fields:
 * the region beans, learnObjecttext, headImg and the three change flags. update() compares the
 * form with the baseline and flags, then posts a multipart map.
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
import com.welvano.civilServantsTest.bean.RtCeRegionList
import com.welvano.civilServantsTest.bean.RtCeUser
import com.welvano.civilServantsTest.bean.SimpleBeanData
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.ui.chat.updateIMUserInfo
import com.welvano.civilServantsTest.ui.chat.updateImgHead
import com.welvano.civilServantsTest.ui.my.MyExamTypeActivity
import com.welvano.civilServantsTest.utils.glide
import com.welvano.civilServantsTest.utils.glide2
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
import rx.functions.Action1
import java.io.File

class UserInfoActivity : BaseActivity() {
    //用户id
    var userPid: String by Preference(this, "userPid", "")

    /**
     * Set either by the wheel picker's onSelected or by request code 1 in onActivityResult.
     * update() reads only regionName and regionCode, and sends the region only when all three are
     * non-null.
     */
    var provinceBean: RtCeRegionList.CeRegion? = null
    var cityBean: RtCeRegionList.CeRegion? = null
    var areaBean: RtCeRegionList.CeRegion? = null


    /**
     * Created in onCreate before any listener is attached. The avatar click dereferences it with
     * !!.
     */
    var choosePhotoDialog: ChoosePhotoDialog? = null
    var updateImage=false    //修改过头像
    var updatedirection=false    //修改过方向
    var updateinfo=false    //修改过信息

    /**
     * Local path returned by the photo picker. An empty value means no new avatar, so no photoImg
     * part is added and updateImgHead is not called.
     */
    var headImg = ""
    var learnObjecttext=""    //方向目标
    var areatext=""           //选择城市
    /**
     * These hold the server values loaded in getUserInfo. update() compares the edited fields
     * against them. A value that was blank on load stays "".
     */
    var nickNametext=""    //nickName
    var graduatedSchooltext=""    //graduatedSchool
    var graduatedProfessionaltext=""   //graduatedProfessional

    /**
     * The dialog and the picker's data are prepared before initView attaches listeners and starts
     * the profile request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)

        choosePhotoDialog = ChoosePhotoDialog(this)
        //初始化数据
        mCityPickerView.init(this);
        mCityPickerView.initData();

        initView()


    }

    /**
     * Built when the property is declared. init and initData run in onCreate before wheel() can be
     * reached.
     */
    var mCityPickerView = CityPickerView()


    /**
     * Sets the title bar texts and sends every click through onClickListener by view id, then
     * loads the profile.
     */
    fun initView() {
        id_foo_text.text = "修改信息"
        id_right_text.setTextColor(resources.getColor(R.color.color_orange2))
        id_right_text.text="保存修改"
        id_left_back.setOnClickListener { _ -> onClickListener(id_left_back.id) }
        id_right_text.setOnClickListener { _ -> onClickListener(id_right_text.id) }
        imgHead.setOnClickListener { _ -> onClickListener(imgHead.id) }
        tv_area.setOnClickListener { _ -> onClickListener(tv_area.id) }
        tv_target.setOnClickListener { _ -> onClickListener(tv_target.id) }
        getUserInfo()
    }

    fun onClickListener(i: Int) {
        when (i) {
            R.id.id_left_back -> {
                // 200 is the result code this screen hands back to its caller on both the back and
                // the save path.
                setResult(200)
                finish()
            }
            R.id.id_right_text -> {
                update()
            }
            R.id.tv_area -> {
                wheel()
            }
            R.id.imgHead->{
                //接入相册选择框
                choosePhotoDialog!!.setCancelButton { }
                // The choose button maps to type 1 (gallery) and the photo button to type 0
                // (camera). The handlers are registered again on every avatar tap.
                choosePhotoDialog!!.setChooseButton {
                    getPhotoWithCrop(1)
                }
                choosePhotoDialog!!.setPhotoButton {
                    getPhotoWithCrop(0)
                }
                choosePhotoDialog!!.show()
            }
            R.id.tv_target->{
                // The flag is set on tap, before any result returns. Coming back without choosing
                // still lets update() proceed.
                updatedirection=true
                var intent=Intent(this,MyExamTypeActivity::class.java)
                intent.putExtra("type","3")
                // The reply is handled under request code 2 in onActivityResult.
                startActivityForResult(intent,2)
            }
        }
    }

    /**
     * Builds a fresh three-level province/city/district configuration on each call: non-cyclic
     * wheels, 3 visible items, empty initial selections.
     */
    private fun wheel() {
        val provinceCyclic = false
        val cityCyclic = false
        val districtCyclic = false
        val visibleItemsCount = 3

        //设置级联
        val cityWheelType = CityConfig.WheelType.PRO_CITY_DIS
        //自定义属性的
        val cityConfig = CityConfig.Builder()
                .title("请选择所在地区")
                .setLineColor("#00000000")
                .confirTextColor("#FFFFFF")
                .titleTextColor("#000000")
                .visibleItemsCount(visibleItemsCount)
                .province("")
                .city("")
                .district("")
                .provinceCyclic(provinceCyclic)
                .cityCyclic(cityCyclic)
                .districtCyclic(districtCyclic)
                .setCityWheelType(cityWheelType)
                .setCustomItemLayout(R.layout.item_city1)//自定义item的布局
                .setCustomItemTextViewId(R.id.item_city_name_tv)//自定义item布局里面的textViewid
                .setShowGAT(true)
                .build()
        mCityPickerView.setConfig(cityConfig)
        //设置回调
        mCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                Log.e("XXXX", "XXXXXXXXXXXXXXX=" + province!!.name)
                // Each picked level's name and id are wrapped in a CeRegion whose other fields are
                // 0 or empty.
                provinceBean= RtCeRegionList.CeRegion(0, "", "", "", province!!.name, province!!.id, "", 0)
                cityBean= RtCeRegionList.CeRegion(0, "", "", "", city!!.name, city!!.id, "", 0)
                areaBean= RtCeRegionList.CeRegion(0, "", "", "", district!!.name, district!!.id, "", 0)
                // The names are joined with no separator, e.g. "A"+"B"+"C" gives "ABC". This
                // matches how areatext is built, so update() can compare them.
                tv_area.text=province!!.name + city!!.name + district!!.name
            }

            override fun onCancel() {
                // Cancelling only shows a toast. Any earlier region beans are kept.
                ToastUtils.showLongToast(this@UserInfoActivity, "已取消")
            }
        })
        //显示
        mCityPickerView.showCityPicker()
    }

    /**
     * Reads the trimmed fields, decides whether anything changed, and if so posts the whole form.
     */
    private fun update() {
        val tvNickname=tv_nick_name.text.trim().toString()    //nickName
        val graduatedSchool=tv_graduated_school.text.trim().toString()    //graduatedSchool
        val graduatedProfessional=tv_graduated_professional.text.trim().toString()   //graduatedProfessional
        // Example: the nickname was loaded as "Tom" and the field now reads "Tom " (trailing
        // space). After trim the values are equal, so this check does not set the flag.
        if (tvNickname!=nickNametext||graduatedSchool!=graduatedSchooltext||graduatedProfessional!=graduatedProfessionaltext){
            updateinfo=true
        }
        // Concatenating "" adds nothing, so this compares the same separator-less format stored in
        // areatext. Picking the region that is already saved does not count as a change.
        if (provinceBean!=null&&cityBean!=null&&areaBean!=null&&(areatext!=provinceBean!!.regionName + ""+cityBean!!.regionName + ""+areaBean!!.regionName)){
            updateinfo=true
        }
        // updateImage is set only by an avatar result. If none of the three flags is set, no
        // request is made.
        if (!updateinfo&&!updatedirection&&!updateImage){
            this@UserInfoActivity.toast("用户未修改信息")
            return
        }

        val builder  = HashMap<String, RequestBody>()
        // The four text parts are always sent, changed or not, as bodies with no media type.
        builder.put("graduatedSchool",RequestBody.create(null,graduatedSchool))
        builder.put("graduatedMajor",RequestBody.create(null,graduatedProfessional))
        builder.put("userId",RequestBody.create(null,userPid))
        builder.put("nickName",RequestBody.create(null,tvNickname))
        // learnObjecttext is filled only by a direction choice made on this screen, so the stored
        // direction is not resent otherwise.
        if (learnObjecttext.trim()!=""){
            builder.put("learnObject",RequestBody.create(null,learnObjecttext))
        }
        if (provinceBean!=null&&cityBean!=null&&areaBean!=null){
            builder.put("province",RequestBody.create(null,provinceBean!!.regionCode))
            builder.put("city",RequestBody.create(null,cityBean!!.regionCode))
            builder.put("district",RequestBody.create(null,areaBean!!.regionCode))
        }
        if (headImg!=""){
            // The file at headImg is attached. The key combines the field name photoImg with a
            // filename fragment photoImg.png.
            builder.put("photoImg\";filename=\"photoImg.png",RequestBody.create(null,File(headImg)))
        }

        ApiFactory.getApiService(this).update(builder)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<SimpleBeanData> { data ->
                    this@UserInfoActivity.toast(data.resultMsg)
                    // The server message is toasted either way. Only on "000000" are the chat
                    // nickname and avatar updated and the screen closed with result 200; otherwise
                    // the form stays open.
                    if (data.resultCode=="000000"){
                        updateIMUserInfo(tvNickname)
                        if (headImg!=""){
                            updateImgHead(headImg)
                        }
                        setResult(200)
                        finish()
                    }

                }, Action1<Throwable> { e ->
                    Log.e("OkHttp", "---onResult--" + e)
                    onError(this@UserInfoActivity, e)
                })

    }

    /**
     * Fills the form from the server. For each non-empty value it also records the baseline used
     * by update(); for an empty one it sets a hint and leaves the baseline "".
     */
    public fun getUserInfo() {
        ApiFactory.getApiService(this).getUserInfo(userPid)
                .compose(RxJavaHelper.attach<RtCeUser>())
                .subscribe({ user ->
                    if (user.resultCode=="000000") {
                        val userinfo=user.data.ceUser
                        tv_nick_name.setText(userinfo.nickname)
                        nickNametext=userinfo.nickname
                        // The area text is stored without separators, the same format the region
                        // checks in update() build.
                        if (userinfo.provinceName.length>0){
                            tv_area.setText(userinfo.provinceName + userinfo.cityName + userinfo.districtName)
                            areatext=userinfo.provinceName + userinfo.cityName + userinfo.districtName
                        }else{
                            tv_area.hint="选择所在城市"
                        }
                        // The loaded direction is shown but not copied into learnObjecttext.
                        if (userinfo.learnObject.length>0){
                            tv_target.text=userinfo.learnObject
                        }else{
                            tv_target.hint="方向目标"
                        }
                        if (userinfo.graduatedMajor.length>0){
                            tv_graduated_professional.setText(userinfo.graduatedMajor)  //graduatedProfessional
                            graduatedProfessionaltext=userinfo.graduatedMajor
                        }else{
                            tv_graduated_professional.hint="请输入毕业专业"
                        }
                        if (userinfo.graduatedSchool.length>0){
                            tv_graduated_school.setText(userinfo.graduatedSchool)   //graduatedSchool
                            graduatedSchooltext=userinfo.graduatedSchool
                        }else{
                            tv_graduated_school.hint="请输入毕业院校"
                        }
                        // The avatar is loaded from photoUrl whether or not the other fields are
                        // empty.
                        glide2(imgHead,userinfo.photoUrl)

                    } else {
                        this@UserInfoActivity.toast(user.resultMsg)
                    }

                }) { e -> onError(this@UserInfoActivity, e) }
    }



    /**
     * Handles three replies: region extras under request 1, the learning direction under request 2
     * (both require result code 200), and the picked photo under request 101 with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==1&&resultCode==200){
            // Each extra is cast to CeRegion, the same type the wheel picker builds, so update()
            // treats both sources alike.
            provinceBean= data!!.getSerializableExtra("mCurrentProvince") as RtCeRegionList.CeRegion
            cityBean= data!!.getSerializableExtra("mCurrentCity") as RtCeRegionList.CeRegion
            areaBean= data!!.getSerializableExtra("mCurrentDistrict") as RtCeRegionList.CeRegion
            tv_area.text=provinceBean!!.regionName + ""+cityBean!!.regionName + ""+areaBean!!.regionName
        }
        if (requestCode==2&&resultCode==200){
            learnObjecttext = data!!.getStringExtra("learnObject")
            tv_target.text = learnObjecttext
        }
        //更改头像
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // The path comes under the "CAMEAR_PATH" key. Storing it in headImg makes update()
            // upload it, and updateImage lets update() proceed even if nothing else changed.
            val path = data!!.getStringExtra("CAMEAR_PATH")
            Log.e("XX","XXXXXXXXXXXXXX====" + path)
            updateImage=true
            headImg = path
            glide(imgHead, headImg)
        }
    }

    /**
     * Type 0 opens the camera and type 1 the gallery, limited to one photo without preview. Both
     * crop to a 1:1 ratio, and any other value does nothing. The chosen path comes back through
     * onActivityResult.
     */
    private fun getPhotoWithCrop(type: Int) {
        if (type == 0) {
              PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                .start(this)
        } else if (1 == type) {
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
