/*
 * Lets the user add or edit a shipping address. The intent's "code" extra picks add mode (0) or
 * edit mode (1, with the existing address passed as the serializable "bean" extra). A region
 * chosen from the bottom city-picker wheel, or returned through onActivityResult, fills
 * provinceBean, cityBean, areaBean and the tvAddress_text label. On confirm the form is validated,
 * a JSON body is posted to the insert or update service, and a "000000" result returns result code
 * 100 and closes the screen. The three region beans must be set before confirm, because both
 * requests read their region codes with !!.
 */
package com.welvano.civilServantsTest.ui.address

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.android.task.ApiFactory
import com.android.utils.CommonUtils
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeUserAddressJson
import com.welvano.civilServantsTest.bean.RtCeRegionList.CeRegion
import com.welvano.civilServantsTest.bean.RtCeUserAddress
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.google.gson.Gson
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView

import kotlinx.android.synthetic.main.activity_address_edit.*

import okhttp3.MediaType
import okhttp3.RequestBody

class CivilServantsTestAddressEditActivity :BaseActivity() {

    /**
     * Read and written through the Preference delegate under key "userPid" with default ""; sent
     * as the owner field of every insert or update body.
     */
    var userPid: String by Preference(this, "userPid", "")

    /**
     * Assigned only in edit mode (code 1) and read only by ceUserAddressupdate, which also runs
     * only when code is 1, so it is never read uninitialised on that path.
     */
    lateinit var addressBean: RtCeUserAddress.CeUserAddress
    /**
     * The selected province, city and district; null until edit mode prefills them or a picker or
     * returned result sets them.
     */
    var provinceBean: CeRegion? = null
    var cityBean:CeRegion? = null
    var areaBean:CeRegion? = null

    /**
     * Screen mode from the intent: 0 adds, 1 edits; any other value leaves the title unset and
     * makes the confirm button do nothing.
     */
    var code = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_edit)

        // The picker instance is created with the activity, and is set up here before any tap can
        // reach wheel().
        mCityPickerView.init(this)
        mCityPickerView.initData()
        // A missing extra defaults to 0, so the screen opens in add mode.
        code = intent.getIntExtra("code", 0)
        initView()
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        when (code) {
            0 -> id_foo_text.text = "新增收货地址"

            1 -> {
                id_foo_text.text = "修改收货地址"
                // The cast throws if the "bean" extra is absent or of another type.
                addressBean = intent.getSerializableExtra("bean") as RtCeUserAddress.CeUserAddress
                editName.setText(addressBean.consigneeName)
                editPhone.setText(addressBean.contactPhone)
                tvAddress_text.text = addressBean.addressName
                // Prefilling the beans from the stored address lets the user confirm without
                // reopening the picker and still pass the !! reads in ceUserAddressupdate.
                provinceBean = CeRegion(0,"","","","",addressBean.province,"",0)
                cityBean = CeRegion(0,"","","","",addressBean.city,"",0)
                areaBean = CeRegion(0,"","","","",addressBean.district,"",0)

                editAddressDetails.setText(addressBean.detailAddress)
            }
        }

        // All three clicks go through onClickListener, which dispatches by view id.
        tvAddress_text.setOnClickListener { view: View -> onClickListener(view.id) }
        id_left_back.setOnClickListener { view: View -> onClickListener(view.id) }
        btn_update_sure.setOnClickListener { view: View -> onClickListener(view.id) }
    }

    /*
       * @title 按钮点击
       */
    fun onClickListener(id:Int) {
        when (id) {
            R.id.btn_update_sure -> {
                // Confirm chooses insert or update from the mode fixed in onCreate.
                if (0 == code) {
                    ceUserAddressinsert()
                } else if (1 == code) {
                    ceUserAddressupdate()
                }
            }

            R.id.tvAddress_text -> {
                wheel()
            }

            R.id.id_left_back -> finish()
        }
    }

    /**
     * These lists are replaced only by getRegiongetgetList, which picks the target list from code.
     */
    var provinceList = java.util.ArrayList<CeRegion>()
    var cityData = java.util.ArrayList<CeRegion>()
    var districtData = java.util.ArrayList<CeRegion>()
    /**
     * 显示轮子
     */
    var mCityPickerView = CityPickerView()
    /**
     * Builds a fresh three-wheel province, city and district config on every open, with no
     * preselected values and Hong Kong, Macau and Taiwan data included.
     */
    private fun wheel() {
        //底部弹出城市选择器
        val cityConfig = CityConfig.Builder().title("请选择所在地区")
                .setLineColor("#00000000") //分割线颜色
                .confirTextColor("#FFFFFF") //确定按钮文字颜色
                .titleTextColor("#000000") //标题文字颜色
                .visibleItemsCount(3) //设置选项上下可见项数
                .province("")
                .city("")
                .district("")
                .provinceCyclic(false) //省份滚轮是否循环滚动
                .cityCyclic(false) //城市滚轮是否循环滚动
                .districtCyclic(false) //地区（县）滚轮是否循环滚动
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                .setCustomItemLayout(R.layout.item_city1) //自定义item的布局
                .setCustomItemTextViewId(R.id.item_city_name_tv) //可选择自定义的省市区的itemTextview id，这样我们没必要关系布局结构，只要含有该textview就可以直接继承TextWheelAdapter，设置字体相关自定义
                .setShowGAT(true) //是否显示 港澳台数据
                .build()
        mCityPickerView.setConfig(cityConfig)

        //监听选择点击事件及返回结果
        mCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            // Each pick overwrites all three beans; the !! reads throw if the picker passes a null
            // level.
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                Log.e("XXXX", "XXXXXXXXXXXXXXX=" + province!!.name)
                provinceBean = CeRegion(0,"","","",province!!.name,province!!.id,"",0)
                cityBean = CeRegion(0,"","","",city!!.name,city!!.id,"",0)
                areaBean = CeRegion(0,"","","",district!!.name,district!!.id,"",0)

                // The names are joined with no separator, e.g. "A" + "B" + "C" shows "ABC".
                tvAddress_text.text = province.name+city.name+district.name
            }

            // Cancelling only shows a toast; the earlier selection and label stay as they were.
            override fun onCancel() {
                ToastUtils.showLongToast(this@CivilServantsTestAddressEditActivity, "已取消")
            }
        })

        //显示
        mCityPickerView.showCityPicker()
    }


    /**
     * @description 添加收货地址
     * @resultCode 返回码 成功返回000000
     ** resultMsg 返回成功返回数据，失败返回错误信息
     * @data 传输数据
     */
    fun ceUserAddressinsert() {
        //新增收货地址
        val consigneeName = editName.text.toString().trim()
        // Values are trimmed, so input made only of spaces counts as empty.
        val phoneNumber = editPhone.text.toString().trim()
        val detailedAddress = editAddressDetails.text.toString().trim()
        val area = tvAddress_text.text.toString().trim()

        // The first failing check wins, in this order: name, phone, detail, area, then phone
        // format. With both name and phone empty, only the name prompt is shown.
        when {
            TextUtils.isEmpty(consigneeName) -> toast(this,"请输入收货人")

            TextUtils.isEmpty(phoneNumber) -> toast(this,"请输入联系电话")

            TextUtils.isEmpty(detailedAddress) -> toast(this,"请输入详细地址")

            TextUtils.isEmpty(area) -> toast(this,"请输入地址")

            !CommonUtils.ServantsTestisPhoneNumber(phoneNumber) -> toast(this,"请输入正确的手机号码")

            else->{
                // A new address is sent with an empty id and is always marked as the default (1).
                val addressJson = CeUserAddressJson("",area,
                        cityBean!!.regionCode,
                        consigneeName,
                        phoneNumber,
                        detailedAddress,
                        areaBean!!.regionCode,
                        1, //是否为默认 默认1 非默认0
                        provinceBean!!.regionCode, //省信息
                        userPid,
                        "")

                // The request object is serialised with Gson and sent as an application/json body.
                val body = RequestBody.create(MediaType.parse("application/json"),Gson().toJson(addressJson))
                val apiService = ApiFactory.getApiService(this)
                // Success is judged from resultCode in the response body rather than from the HTTP
                // call alone; any other code shows the server's resultMsg.
                apiService.ceUserAddressinsert(body)
                        .compose(RxJavaHelper.attach())
                        .subscribe({ rtCeRegion->
                            when (rtCeRegion.resultCode) {
                                "000000" -> {
                                    // Result code 100 tells the starting activity that the save
                                    // succeeded before this screen closes.
                                    setResult(100)
                                    finish()
                                }
                                else -> toast(this,rtCeRegion.resultMsg)
                            }
                        }, { t -> onError(this, t) })
            }
        }
    }

    /**
     * @description 修改收货地址
     * @data 传输数据
     */
    fun ceUserAddressupdate() {
        //修改收货地址
        val consigneeName = editName.text.toString().trim()
        val phoneNumber = editPhone.text.toString().trim()
        val detailedAddress = editAddressDetails.text.toString().trim()
        val area = tvAddress_text.text.toString().trim()

        when {
            TextUtils.isEmpty(consigneeName) -> toast(this,"请输入收货人")

            TextUtils.isEmpty(phoneNumber) -> toast(this,"请输入联系电话")

            TextUtils.isEmpty(detailedAddress) -> toast(this,"请输入详细地址")

            TextUtils.isEmpty(area) -> toast(this,"请输入地址")

            !CommonUtils.ServantsTestisPhoneNumber(phoneNumber) -> toast(this,"请输入正确的手机号码")

            else -> {
                // The original id and isDefault flag are reused, so the update goes to the same
                // record and keeps its default status.
                var addressJson = CeUserAddressJson(addressBean.id,
                        area,
                        cityBean!!.regionCode,
                        consigneeName,
                        phoneNumber,
                        detailedAddress,
                        areaBean!!.regionCode,
                        addressBean.isDefault, //是否为默认 默认1 非默认0
                        provinceBean!!.regionCode, //省信息
                        userPid,
                        "")

                // Built the same way as the insert body; only the id and default flag differ.
                val body = RequestBody.create(MediaType.parse("application/json"),Gson().toJson(addressJson))
                val apiService = ApiFactory.getApiService(this)
                // Same result handling as insert: "000000" returns 100 and finishes, anything else
                // toasts resultMsg.
                apiService.ceUserAddressupdate(body)
                        .compose(RxJavaHelper.attach())
                        .subscribe({ rtCeRegion->
                            when (rtCeRegion.resultCode) {
                                "000000" -> {
                                    setResult(100)
                                    finish()
                                }
                                else -> toast(this,rtCeRegion.resultMsg)
                            }
                        }, { t->onError(this, t) })

            }
        }

    }

    /**
     *@description 获取地区列表
     */
    private fun loadData() {
        //加载所有的省
        getRegiongetgetList("")
    }

    //根据提取地区 并判断是第几层 0，1，2
    private fun getRegiongetgetList(upperLevelCode: String) {
        // An empty upperLevelCode is how loadData asks for all provinces; a parent code asks for
        // that region's children.
        ApiFactory.getApiService(this).ceRegiongetList(upperLevelCode)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                    when (bean.resultCode) {
                        "000000" -> {
                            // The list to fill is chosen by code: 0 replaces provinceList, 1
                            // cityData, 2 districtData; any other value stores nothing.
                            when (code) {
                                // The cast throws if the service returns a list of another runtime
                                // type.
                                0 -> provinceList = bean.data.ceRegionList as ArrayList<CeRegion>
                                1 -> cityData = bean.data.ceRegionList as java.util.ArrayList<CeRegion>
                                2 -> districtData = bean.data.ceRegionList as java.util.ArrayList<CeRegion>
                            }
                        }

                        else -> {
                            // A non-success code shows the server message and leaves the lists
                            // unchanged.
                            toast(this,bean.resultMsg)
                        }
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    // Network or parsing failures go to the shared onError handler after being
                    // logged.
                    onError(this, t)
                })
    }

    //编辑收货地址
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1 with result 200 is handled; any other result leaves the selection
        // unchanged.
        if (requestCode == 1 && resultCode == 200) {
            // data!! throws if the returning screen set result 200 without an intent; the three
            // extras must all be CeRegion.
            provinceBean = data!!.getSerializableExtra("mCurrentProvince") as CeRegion
            cityBean = data.getSerializableExtra("mCurrentCity") as CeRegion
            areaBean = data.getSerializableExtra("mCurrentDistrict") as CeRegion
            // The label is rebuilt from the returned region names, joined with no separator like
            // the picker path.
            tvAddress_text.text = provinceBean!!.regionName + cityBean!!.regionName + areaBean!!.regionName
        }
    }


}
