/*
 * Shows a full-width picker docked to the bottom of the screen, with three wheels for province,
 * city and district, and returns the chosen regions to the caller. Each level comes from the
 * region list service. The province response requests the first province's cities, and the city
 * response requests the first city's districts. The shared code field tells each response which
 * wheel to fill. Scrolling a wheel records its selection and reloads the levels below it, and the
 * confirm button sends the three current selections back in the result intent.
 */
package com.welvano.civilServantsTest.ui.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtCeRegionList.CeRegion
import com.welvano.civilServantsTest.ui.view.wheel.AreaAdapter
import com.welvano.civilServantsTest.ui.view.wheel.CitysAdapter
import com.welvano.civilServantsTest.ui.view.wheel.OnWheelChangedListener
import com.welvano.civilServantsTest.ui.view.wheel.ProvinceAdapter
import com.welvano.civilServantsTest.ui.view.wheel.WheelView
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

class CivilServantsTestAddressSelectActivity : Activity(), OnWheelChangedListener {

    private var provinceAdapter: ProvinceAdapter? = null
    private var citysAdapter: CitysAdapter? = null
    private var areaAdapter: AreaAdapter? = null
    /**
     * Current selections, returned on confirm. Each stays null until its level's response sets it,
     * and a level whose list comes back empty sets it to null.
     */
    private var mCurrentProvince: CeRegion? = null
    private var mCurrentCity: CeRegion? = null
    private var mCurrentDistrict: CeRegion? = null
    /**
     * Lists backing the three wheels. Each response replaces its list wholesale, and onChanged
     * indexes into these lists by wheel position, so a list must stay in step with its wheel's
     * adapter.
     */
    lateinit var provinceList: ArrayList<CeRegion>
    private lateinit var cityData: ArrayList<CeRegion>
    private lateinit var districtData: ArrayList<CeRegion>
    /**
     * Picks which wheel the next successful response fills: 0 province, 1 city, 2 district. It is
     * read when the request is sent, so each response is routed by the value it was requested
     * with.
     */
    var code: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_select)
        // Stretches the window to full width and wraps its height with no decor padding, so the
        // activity appears as a panel at the bottom of the screen.
        val window = this.getWindow()
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM) //底部对齐
        window.attributes = lp
        window.decorView.setPadding(0, 0, 0, 0)
        initView()
    }

    fun initView() {
        //设置WheelView
        val selectBoyView: WheelView = findViewById<View>(R.id.provinceView) as WheelView
        /** 设置可见条目数量  */
        selectBoyView.visibleItems = 3

        val selectGirlView: WheelView = findViewById<View>(R.id.cityView) as WheelView
        /** 设置可见条目数量  */
        selectGirlView.visibleItems = 3


        val selectCountView: WheelView = findViewById<View>(R.id.districtView) as WheelView
        /** 设置可见条目数量  */
        selectCountView.visibleItems = 3

        // All three wheels report to onChanged, which tells them apart by identity.
        findViewById<WheelView>(R.id.provinceView).addChangingListener(this)
        findViewById<WheelView>(R.id.cityView).addChangingListener(this)
        findViewById<WheelView>(R.id.districtView).addChangingListener(this)
        findViewById<TextView>(R.id.btn_sure).setOnClickListener { onClickListener(it.id) }

        loadData()
    }

    fun onClickListener(id: Int) {
        if (id == R.id.btn_sure) {
            val intent = Intent()
            intent.putExtra("mCurrentProvince", mCurrentProvince)
            intent.putExtra("mCurrentCity", mCurrentCity)
            intent.putExtra("mCurrentDistrict", mCurrentDistrict)
            // The caller must match result code 200 and read the regions under these three keys.
            // Any of them may be null.
            setResult(200, intent)
            finish()
        }
    }

    /**
     * The lateinit lists get empty values before the first request. Because code is still 0, the
     * response to the empty region code fills the province wheel.
     */
    private fun loadData() {
        provinceList = ArrayList()
        cityData = ArrayList()
        districtData = ArrayList()
        RegiongetgetList("")
    }

    private fun RegiongetgetList(regionCode: String){
        // Captures the level at send time, so a later change to code cannot reroute this response.
        val level = code
        ApiFactory.getApiService(this).ceRegiongetList(regionCode)
            .compose(RxJavaHelper.attach())
            .subscribe({bean->
                Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                // Only "000000" counts as success. Any other result shows the server message and
                // leaves the wheels unchanged.
                if (bean.resultCode == "000000") {
                    when(level){
                        0->{
                            provinceList = bean.data.ceRegionList as ArrayList<CeRegion>
                            provinceAdapter = ProvinceAdapter(this@CivilServantsTestAddressSelectActivity, provinceList)
                            findViewById<WheelView>(R.id.provinceView).viewAdapter = provinceAdapter
                            // With no provinces the chain stops here, so the city and district
                            // wheels keep whatever they showed before.
                            if (provinceList.size > 0) {
                                mCurrentProvince = provinceList[0]
                                code = 1
                                RegiongetgetList(provinceList[0].regionCode)
                            }
                        }
                        1->{
                            cityData = bean.data.ceRegionList as ArrayList<CeRegion>
                            citysAdapter = CitysAdapter(this@CivilServantsTestAddressSelectActivity, cityData)
                            findViewById<WheelView>(R.id.cityView).viewAdapter = citysAdapter
                            // Clears the district before its request is sent, so confirming before
                            // districts arrive returns no district.
                            mCurrentDistrict = null
                            // Example: cities [A, B] select A, reset the wheel to 0 and request
                            // A's districts. An empty list sends no district request and leaves
                            // the city null.
                            mCurrentCity = if (cityData.size > 0) {
                                findViewById<WheelView>(R.id.cityView).currentItem = 0
                                code = 2
                                RegiongetgetList(cityData[0].regionCode)
                                cityData[0]
                            } else {
                                null
                            }
                        }
                        2->{
                            districtData = bean.data.ceRegionList as ArrayList<CeRegion>
                            areaAdapter = AreaAdapter(this@CivilServantsTestAddressSelectActivity, districtData)
                            val districtView = findViewById<WheelView>(R.id.districtView)
                            districtView.viewAdapter = areaAdapter
                            mCurrentDistrict = if (districtData.size > 0) {
                                findViewById<WheelView>(R.id.districtView).currentItem = 0
                                districtData[0]
                            } else {
                                null
                            }
                        }
                    }

                } else {
                    toast(bean.resultMsg)
                }
            }){
                // Network or parsing failures are logged and passed to onError, and no selection
                // changes.
                t->
                Log.e("OkHttp", "---onResult: t" + t)
                onError(this@CivilServantsTestAddressSelectActivity, t)

            }
    }

    /**
     * A province change reloads cities, whose response then cascades into districts. A city change
     * reloads districts only. Each change sends its own request.
     */
    override fun onChanged(wheel: WheelView?, oldValue: Int, newValue: Int) {
        if (wheel === findViewById<WheelView>(R.id.provinceView)) {
            code = 1
            mCurrentProvince = provinceList[newValue]
                RegiongetgetList(provinceList[newValue].regionCode)

        }
        if (wheel === findViewById<WheelView>(R.id.cityView)) {
            code = 2
            mCurrentCity = cityData[newValue]
            RegiongetgetList(cityData[newValue].regionCode)
        }
        if (wheel === findViewById<WheelView>(R.id.districtView)) {
            // Choosing a district only records it and sends no request.
            mCurrentDistrict = districtData[newValue]
        }
    }


}
