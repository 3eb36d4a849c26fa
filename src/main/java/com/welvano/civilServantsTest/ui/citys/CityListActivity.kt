/*
 * Shows a city picker as an expandable list. Groups are a fixed row of labels: a location entry,
 * hot cities, then initial letters. The grouped city lists come from a cache in AppContext, or are
 * fetched from the API, bucketed by the pinyin initial of each name, and then cached. A side
 * letter bar scrolls to the matching group and shows the touched letter in a centred popup.
 * Tapping a city writes "group,child,code,name" into AppContext.historyCityStr and closes the
 * screen; the next opening reads that string back to show the current city.
 */
package com.welvano.civilServantsTest.ui.citys

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.bean.CityList
import com.welvano.civilServantsTest.utils.FirstPinYinHelper
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.AssortView
import rx.functions.Action1

class CityListActivity : BaseActivity() {


    /**
     * Group labels, filled in findViews. Index i here must name the list at index i of childList,
     * because the adapter and the letter bar both pair them by position.
     */
    private var group: List<String> = listOf()
    /**
     * One inner list per group, in the same order as group. It is either taken from the AppContext
     * cache or built by showData.
     */
    private var childList: ArrayList<ArrayList<CityList.CityInfo>>? = null

    private lateinit var addressList: ExpandableListView
    private lateinit var assortView: AssortView
    private lateinit var imgBack: ImageView

    private var adapterCivilServantsTest: CivilServantsTestCityAdapter? = null

    /**
     * findViews must run before any adapter is built, since it is what fills group. If group were
     * still empty, the adapter would get no labels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_city)

        findViews()

        val citys = AppContext.instance().citys
        if (citys == null) {
            loadCitys()
        } else {
            childList = citys
            adapterCivilServantsTest = CivilServantsTestCityAdapter(this@CityListActivity, group, childList)
            addressList.setAdapter(adapterCivilServantsTest)
            // Every group is expanded so the list reads as one continuous index under the headers.
            for (i in 0..adapterCivilServantsTest!!.groupCount - 1) {
                addressList.expandGroup(i)
            }
        }
        addressList.setOnChildClickListener(onChildClickListener)


        //首字母点击事件
        assortView.setOnTouchAssortListener(object : AssortView.OnTouchAssortListener {
            internal var popupWindow: PopupWindow? = null
            // The popup view is inflated once, and the same TextView is reused for every letter
            // touched.
            internal var layoutView = LayoutInflater.from(this@CityListActivity).inflate(R.layout.alert_dialog_menu_layout, null)
            internal var text: TextView = layoutView.findViewById<View>(R.id.content) as TextView
            // Looks up the touched label in group and selects that group. The lookup keeps the
            // last match, but labels are unique. For example, "C" is found at index 4, after "定位",
            // "热门城市", "A" and "B".
            override fun onTouchAssortListener(str: String) {
                // an unknown letter selects the first group
                var index = 0
                group.forEachIndexed { i, s ->
                    if (str == s) {
                        index = i
                        return@forEachIndexed
                    }
                }
                if (index != -1) {
                    addressList.setSelectedGroup(index)
                }

                if (popupWindow != null) {
                    text.setText(str)
                } else {
                    popupWindow = PopupWindow(layoutView,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
                    popupWindow!!.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
                }
                text.setText(str)
            }

            // Dismisses the popup and clears the reference, so the next touch on the bar creates
            // and shows a new one.
            override fun onTouchAssortUP() {
                if (popupWindow != null)
                    popupWindow!!.dismiss()
                popupWindow = null
            }
        })

        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    /**
     * Marks the child in the adapter, then saves the choice as a comma-joined string. For example,
     * group 3, child 1 gives "3,1,<code>,<name>". The screen then closes.
     */
    var onChildClickListener: ExpandableListView.OnChildClickListener = object : ExpandableListView.OnChildClickListener {
        override fun onChildClick(parent: ExpandableListView?, v: View?,
                                  groupPosition: Int, childPosition: Int, id: Long): Boolean {
            adapterCivilServantsTest!!.isSelect(groupPosition, childPosition)
            val cityName = childList!![groupPosition]!![childPosition]!!.cityName
            val cityCode = childList!![groupPosition]!![childPosition]!!.cityCode
            val s = "$groupPosition,$childPosition,$cityCode,$cityName"
            AppContext.instance!!.historyCityStr = s
            finish()
            return false
        }
    }

    private fun findViews() {
        addressList = findViewById(R.id.addressList) as ExpandableListView
        assortView = findViewById(R.id.assort) as AssortView
        imgBack = findViewById(R.id.imageView_comm_return) as ImageView

        // Reads back the string saved by onChildClickListener. After split(","), index 3 is the
        // city name.
        val s = AppContext.instance!!.historyCityStr
        if (!TextUtils.isEmpty(s)) {
            var strs = s!!.split(",")
            findViewById<TextView>(R.id.tvThisCity).text = "您正在看:" + strs.get(3)
        }

        // There are 24 labels. The letters skip I, O, U and V, which matches the buckets built in
        // showData.
        val ss = arrayOf("定位", "热门城市", "A",  "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z")
        group = ss.toList()

        findViewById<TextView>(R.id.tvSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var intent = Intent(this@CityListActivity, CivilServantsTestSearchCityActivity::class.java)
                startActivityForResult(intent, 1)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the search screen started above. A result code of 200 from it closes
        // this picker as well.
        if (requestCode == 1 && resultCode == 200) {
            finish()
        }
    }


    /**
     * Asks the API's serachCity with an empty query. A result code of "000000" counts as success
     * and is handed to showData; any other code shows resultMsg as a toast. A thrown error goes to
     * onError.
     */
    private fun loadCitys() {
        ApiFactory.getApiService(this)
                .serachCity("")
                .compose(RxJavaHelper.attach(this))
                .subscribe(object : Action1<CityList> {
                    override fun call(t: CityList?) {
                        Log.e("X", "XXXXXXXXXXXXXXXX数据源=" + t!!.data.cityList.size)
                        if (t!!.resultCode == "000000") {
                            showData(t!!.data.hotCityList, t!!.data.cityList)
                        } else {
                            this@CityListActivity.toast(t.resultMsg)
                        }
                    }

                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        this@CityListActivity.onError(t)
                    }
                })
    }

    /**
     * Rebuilds childList as 24 lists whose order matches group: location, hot cities, then one
     * list per letter. Each city goes to the list of its first pinyin character. A character with
     * no branch, such as 'I' or a non-letter, matches nothing, so that city is left out. The
     * result is stored in AppContext, so a later opening skips the network call.
     */
    private fun showData(hotCitys: List<CityList.CityInfo>,
                         citys: List<CityList.CityInfo>) {
        childList = ArrayList<ArrayList<CityList.CityInfo>>()
        val quanGuo = ArrayList<CityList.CityInfo>()
        val location = ArrayList<CityList.CityInfo>()
        val main = ArrayList<CityList.CityInfo>()
        // Hot cities are copied into the second group as they come.
        main.addAll(hotCitys)
        loadMainData(quanGuo, location, main)
        val A = ArrayList<CityList.CityInfo>()
        val B = ArrayList<CityList.CityInfo>()
        val C = ArrayList<CityList.CityInfo>()
        val D = ArrayList<CityList.CityInfo>()
        val E = ArrayList<CityList.CityInfo>()
        val F = ArrayList<CityList.CityInfo>()
        val G = ArrayList<CityList.CityInfo>()
        val H = ArrayList<CityList.CityInfo>()
        val J = ArrayList<CityList.CityInfo>()
        val K = ArrayList<CityList.CityInfo>()
        val L = ArrayList<CityList.CityInfo>()
        val M = ArrayList<CityList.CityInfo>()
        val N = ArrayList<CityList.CityInfo>()
        val P = ArrayList<CityList.CityInfo>()
        val Q = ArrayList<CityList.CityInfo>()
        val R = ArrayList<CityList.CityInfo>()
        val S = ArrayList<CityList.CityInfo>()
        val T = ArrayList<CityList.CityInfo>()
        val W = ArrayList<CityList.CityInfo>()
        val X = ArrayList<CityList.CityInfo>()
        val Y = ArrayList<CityList.CityInfo>()
        val Z = ArrayList<CityList.CityInfo>()

        for (info in citys) {
            val firstChar = FirstPinYinHelper.getFirstChar(info.cityName)
            when (firstChar) {
                'A' -> A.add(info)
                'B' -> B.add(info)
                'C' -> C.add(info)
                'D' -> D.add(info)
                'E' -> E.add(info)
                'F' -> F.add(info)
                'G' -> G.add(info)
                'H' -> H.add(info)
                'J' -> J.add(info)
                'K' -> K.add(info)
                'L' -> L.add(info)
                'M' -> M.add(info)
                'N' -> N.add(info)
                'P' -> P.add(info)
                'Q' -> Q.add(info)
                'R' -> R.add(info)
                'S' -> S.add(info)
                'T' -> T.add(info)
                'W' -> W.add(info)
                'X' -> X.add(info)
                'Y' -> Y.add(info)
                'Z' -> Z.add(info)
            }
        }
        childList!!.add(location)
        childList!!.add(main)
        childList!!.add(A)
        childList!!.add(B)
        childList!!.add(C)
        childList!!.add(D)
        childList!!.add(E)
        childList!!.add(F)
        childList!!.add(G)
        childList!!.add(H)
        childList!!.add(J)
        childList!!.add(K)
        childList!!.add(L)
        childList!!.add(M)
        childList!!.add(N)
        childList!!.add(P)
        childList!!.add(Q)
        childList!!.add(R)
        childList!!.add(S)
        childList!!.add(T)
        childList!!.add(W)
        childList!!.add(X)
        childList!!.add(Y)
        childList!!.add(Z)
        // This cache is what onCreate checks first on the next opening.
        AppContext.instance().citys = childList
        Log.e("XXXXX", "XXXX===XXXXXX==存储时=" + AppContext.instance().citys!!.size);
        adapterCivilServantsTest = CivilServantsTestCityAdapter(this@CityListActivity, group, childList)
        addressList.setAdapter(adapterCivilServantsTest)
        for (i in 0..adapterCivilServantsTest!!.groupCount - 1) {
            addressList.expandGroup(i)
        }
    }

    /**
     * Fills the location group with one entry built from AppContext's cityId and locationCity.
     */
    private fun loadMainData(quanGuo: ArrayList<CityList.CityInfo>, location: ArrayList<CityList.CityInfo>, main: ArrayList<CityList.CityInfo>) {

        quanGuo.add(CityList.CityInfo("1", "全国", ""))
        location.add(CityList.CityInfo(AppContext.instance!!.cityId, AppContext.instance!!.locationCity, ""))
    }

    /**
     * Prints each argument to standard output, one after another with no separator.
     */
    fun vars(vararg v: Int) {
        for (vt in v) {
            print(vt)
        }
    }
}
