/*
 * Shows a bottom-docked picker of three wheels for province, city and district, loading each level
 * from a region-list request keyed by the parent's region code. Loading starts with the top level.
 * Each response fills its wheel, selects the first entry and requests the next level down from
 * that entry, so one load cascades through all three wheels. Turning a wheel records its entry
 * and, for the upper two, reloads the levels beneath it. Confirming returns the three current
 * regions as extras with result code 200 and closes the screen; any of the three may be null.
 */
package com.welvano.civilServantsTest.ui.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtCeRegionList
import com.welvano.civilServantsTest.ui.view.wheel.AreaAdapter
import com.welvano.civilServantsTest.ui.view.wheel.CitysAdapter
import com.welvano.civilServantsTest.ui.view.wheel.OnWheelChangedListener
import com.welvano.civilServantsTest.ui.view.wheel.ProvinceAdapter
import com.welvano.civilServantsTest.ui.view.wheel.WheelView
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import java.io.Serializable
import rx.functions.Action1

//地址选择三级联动
class AddressSelectActivity : Activity(), OnWheelChangedListener {

  /**
   * Current picks, null until their level loads with at least one entry; city and district are
   * cleared whenever a new city list arrives.
   */
  private var mCurrentProvince: RtCeRegionList.CeRegion? = null
  private var mCurrentCity: RtCeRegionList.CeRegion? = null
  private var mCurrentDistrict: RtCeRegionList.CeRegion? = null

  lateinit var provinceList: ArrayList<RtCeRegionList.CeRegion>
  private lateinit var cityData: ArrayList<RtCeRegionList.CeRegion>
  private lateinit var districtData: ArrayList<RtCeRegionList.CeRegion>

  private var provinceAdapter: ProvinceAdapter? = null
  private var citysAdapter: CitysAdapter? = null
  private var areaAdapter: AreaAdapter? = null
  /**
   * Level the next response will fill. It is read once per request, so it must be set before
   * RegiongetgetList is called.
   */
  var code = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_address_select)

    // Stretch the window to full width and content height, dock it at the bottom and drop the
    // decor padding, so the activity shows as a sheet over the screen.
    val window = window
    val wlp = window.attributes

    wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
    wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
    window.setGravity(Gravity.BOTTOM)
    window.attributes = wlp

    window.decorView.setPadding(0, 0, 0, 0)
    initView()
  }


  fun initView() {

    findViewById<WheelView>(R.id.provinceView).setVisibleItems(3)
    findViewById<WheelView>(R.id.cityView).setVisibleItems(3)
    findViewById<WheelView>(R.id.districtView).setVisibleItems(3)

    findViewById<WheelView>(R.id.provinceView).addChangingListener(this)
    findViewById<WheelView>(R.id.cityView).addChangingListener(this)
    findViewById<WheelView>(R.id.districtView).addChangingListener(this)

    findViewById<TextView>(R.id.btn_sure).setOnClickListener {
      onClickListener(it.id)
    }
    loadData()
  }


  /**
   * The caller reads the picks in onActivityResult under result code 200; a null extra means that
   * level had no entry.
   */
  fun onClickListener(id: Int) {
    when (id) {
      R.id.btn_sure -> {
        val intent = Intent()
        intent.putExtra("mCurrentProvince", mCurrentProvince as Serializable?)
        intent.putExtra("mCurrentCity", mCurrentCity as Serializable?)
        intent.putExtra("mCurrentDistrict", mCurrentDistrict as Serializable?)
        setResult(200, intent)
        finish()
      }
    }
  }

  private fun loadData() {
    // The lists start empty so the lateinit fields are set before any wheel callback reads them.
    provinceList = ArrayList()
    cityData = ArrayList()
    districtData = ArrayList()
    // An empty code asks for the top level. code is still 0 here, so the response lands in the
    // province branch.
    RegiongetgetList("")
  }

  // code selects which wheel the loaded regions fill: 0 province, 1 city, 2 district
  private fun RegiongetgetList(regionCode: String) {
    // Captured now, so a later change to code by another request does not send this response to a
    // different wheel.
    val level = code
    ApiFactory
      .getApiService(this)
      .ceRegiongetList(regionCode)
      .compose(RxJavaHelper.attach<RtCeRegionList>())
      .subscribe(Action1<RtCeRegionList> { bean ->
        Log.e("OkHttp", "---onResult: bean.data" + bean.data)
        if (bean.resultCode == "000000") {
          // The branch is picked by the value of code when the request was made. onChanged sets it
          // just before each request, and it stays 0 for the first load, so that response fills
          // the province wheel.
          when (level) {
            0 -> {
              provinceList = bean.data.ceRegionList as ArrayList<RtCeRegionList.CeRegion>
              provinceAdapter = ProvinceAdapter(this, provinceList)
              findViewById<WheelView>(R.id.provinceView).viewAdapter = provinceAdapter
              if (provinceList.size > 0) {
                mCurrentProvince = provinceList.get(0)
                code = 1
                // Chains to the city level. For example, a list of five provinces picks entry 0
                // and fetches its cities, and that response then fetches the districts of city 0.
                RegiongetgetList(provinceList.get(0).regionCode)
              }
            }
            1 -> {
              cityData = bean.data.ceRegionList as ArrayList<RtCeRegionList.CeRegion>
              citysAdapter = CitysAdapter(this, cityData)
              findViewById<WheelView>(R.id.cityView).viewAdapter = citysAdapter
              // Cleared first, so an empty city list leaves no stale city or district from the
              // previous province.
              mCurrentCity = null
              mCurrentDistrict = null
              if (cityData.size > 0) {
                findViewById<WheelView>(R.id.cityView).currentItem = 0
                mCurrentCity = cityData.get(0)
                code = 2
                RegiongetgetList(cityData.get(0).regionCode)
              }
            }
            2 -> {
              districtData = bean.data.ceRegionList as ArrayList<RtCeRegionList.CeRegion>
              areaAdapter = AreaAdapter(this, districtData)
              findViewById<WheelView>(R.id.districtView).viewAdapter = areaAdapter
              mCurrentDistrict = null
              if (districtData.size > 0) {
                findViewById<WheelView>(R.id.districtView).currentItem = 0
                mCurrentDistrict = districtData.get(0)
              }
            }
          }
        } else {
          // On a non-success code the wheels keep their previous lists and selections.
          this@AddressSelectActivity.toast(bean.resultMsg)
        }
      }, Action1<Throwable> { t ->
        Log.e("OkHttp", "---onResult: t$t")
        this.onError(t)
      })
  }

  /**
   * Moving an upper wheel re-runs the cascade below it. For example, the province wheel moving to
   * 3 sets code 1 and fetches the cities of provinceList[3]; that response picks city 0 and
   * fetches its districts. The district wheel only records its pick.
   */
  override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
    if (wheel == findViewById<WheelView>(R.id.provinceView)) {
      code = 1
      // mCurrentCity and mCurrentDistrict still hold the old province's entries until the city
      // response arrives.
      mCurrentProvince = provinceList.get(newValue)
      RegiongetgetList(provinceList.get(newValue).regionCode)
    }
    if (wheel == findViewById<WheelView>(R.id.cityView)) {
      code = 2
      mCurrentCity = cityData.get(newValue)
      RegiongetgetList(cityData.get(newValue).regionCode)
    }
    if (wheel == findViewById<WheelView>(R.id.districtView)) {
      mCurrentDistrict = districtData.get(newValue)
    }
  }
}
