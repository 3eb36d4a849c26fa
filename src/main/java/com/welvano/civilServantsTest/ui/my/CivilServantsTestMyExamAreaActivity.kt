/*
 * Lets the user pick an exam region for a direction object passed in by the caller, and saves that
 * choice to the server. On start the screen requests the region list and shows it in a grid, where
 * tapping a cell writes that region into the shared direction object and highlights the cell.
 * Confirming sends the direction ids, the user id and the region code. On success the values are
 * written to preferences and the screen closes with a result. Clearing resets the selection and
 * reloads the list.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeRegionList
import com.welvano.civilServantsTest.bean.RtCeUserDirection
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import okhttp3.RequestBody

/**
 * 选择考试地区
 */
class CivilServantsTestMyExamAreaActivity : BaseActivity() {
    /**
     * Shared by the grid click handler, the clear button and the submit call, so a tap in the grid
     * changes the object that is later sent.
     */
    var ceUserDirection: RtCeUserDirection.CeUserDirection? = null

    /**
     * Each delegated property reads and writes a stored preference under its own key, with an
     * empty string as the default.
     */
    var userPid: String by Preference(this, "userPid", "")
    var regionCode: String by Preference(this, "regionCode", "")
    var twoDirectionId: String by Preference(this, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this, "threeDirectionId", "")
    var oneDirectionName: String by Preference(this, "oneDirectionName", "")
    /**
     * Holds the regionCode of the highlighted grid cell, and getView compares each row against it;
     * empty means no cell is highlighted.
     */
    var directionId = ""
    var regionName = ""
    lateinit var areaAdapter: GridareaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_area)
        // The caller must supply this extra, because a missing one makes the cast to a non-null
        // type throw.
        ceUserDirection = intent.getSerializableExtra("ceUserDirection") as RtCeUserDirection.CeUserDirection
        // An empty code is passed for the first load and again after clearing.
        RegiongetgetList("")
        initView()
    }

    fun initView() {
        val foo: TextView = findViewById(R.id.id_foo_text)
        foo.text = "选择报考地区"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<Button>(R.id.btn_sure_area).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.clear_area).setOnClickListener { v -> onClickListener(v.id) }
    }

    fun onClickListener(clickId: Int) {
        when (clickId) {
            R.id.id_left_back -> finish()
            R.id.btn_sure_area -> {
                // TextUtils.isEmpty treats null as empty too, so submitting is blocked until a
                // grid cell has been tapped.
                if (TextUtils.isEmpty(ceUserDirection!!.regionCode)) {
                    toast("请选择完整的地区")
                } else {
                    ceUserDirection()
                }
            }
            R.id.clear_area -> {
                // Clearing hides this row and empties both local and shared region fields before
                // reloading, so no cell matches and none is highlighted.
                val linear: LinearLayout = findViewById(R.id.line_choose);
                linear.visibility = View.GONE;
                regionName = ""
                directionId = ""
                ceUserDirection!!.regionName = ""
                ceUserDirection!!.regionCode = ""
                RegiongetgetList("")
            }
        }
    }

    private fun ceUserDirection() {
        // Each field is sent as a RequestBody with no media type. The fourth direction id is
        // always an empty string.
        val map: MutableMap<String, RequestBody> = HashMap()
        var body = RequestBody.create(null, ceUserDirection!!.oneDirectionId);
        map["oneDirectionId"] = body
        body = RequestBody.create(null, userPid);
        map["userId"] = body
        body = RequestBody.create(null, ceUserDirection!!.regionCode);
        map["regionCode"] = body
        body = RequestBody.create(null, "");
        map["fourDirectionId"] = body
        body = RequestBody.create(null, ceUserDirection!!.threeDirectionId);
        map["threeDirectionId"] = body
        body = RequestBody.create(null, ceUserDirection!!.twoDirectionId);
        map["twoDirectionId"] = body
        ApiFactory.getApiService(this).ceUserDirection(map)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean: RtCeUserDirection? ->
                    regionCode = ceUserDirection!!.regionCode
                    twoDirectionId = ceUserDirection!!.twoDirectionId
                    threeDirectionId = ceUserDirection!!.threeDirectionId
                    oneDirectionName = ceUserDirection!!.oneDirectionName
                    val data = Intent()
                    // The result code 200 comes with an empty Intent, so the caller gets no data
                    // back and must read the new values from the shared preferences.
                    setResult(200, data)
                    finish()
                }, { t: Throwable -> onError(t) })
    }

    private fun RegiongetgetList(regionCode: String) {
        ApiFactory.getApiService(this).ceRegiongetList(regionCode)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean: RtCeRegionList ->
                    Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                    // The grid is filled only when the result code is "000000". Any other code
                    // shows resultMsg as a toast.
                    if (bean.resultCode == "000000") {
                        // A new adapter is built on every load, replacing the old one and its
                        // rows.
                        areaAdapter = GridareaAdapter(this)
                        areaAdapter.addDataAndNotify(bean.data.ceRegionList)
                        val gridView: GridView = findViewById(R.id.grid_exam_area)
                        gridView.adapter = areaAdapter
                    } else {
                        toast(bean.resultMsg)
                    }
                }, { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    // Failures are logged and then passed to the shared onError handler.
                    onError(t)
                })
    }

    /**
     * Builds a C and passes a new D to caller, which goes through foo and prints "D bar" and then
     * "C baz".
     */
    fun main(args: Array<String>) {
        val c = C()
        c.caller(D())
    }

    /**
     * An inner class, so its click handler can write into the activity's ceUserDirection and
     * directionId.
     */
    inner class GridareaAdapter(val context: Context) : BaseAdapter<RtCeRegionList.CeRegion>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val bean = getItem(position)
            var viewHolder: ViewHolder
            var view = convertView
            // A ViewHolder stored in the view's tag lets recycled views skip the findViewById
            // lookup.
            if (view == null) {
                viewHolder = ViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.item_choose_course_type, null)
                viewHolder.textView = view.findViewById<View>(R.id.tv_type) as TextView
                view.tag = viewHolder
            } else viewHolder = view.tag as ViewHolder
            viewHolder.textView.text = bean.regionName
            // Tapping stores the region and then redraws every row. For example, if three regions
            // load and the second is tapped, only that row matches directionId and gets the
            // gradient background with white text, while the other two turn gray with black text.
            viewHolder.textView.setOnClickListener {
                ceUserDirection!!.regionName = bean.regionName
                ceUserDirection!!.regionCode = bean.regionCode
                directionId = bean.regionCode
                notifyDataSetChanged()
            }
            if (directionId == bean.regionCode) {
                viewHolder.textView.setBackgroundResource(R.drawable.gradient_color_18)
                viewHolder.textView.setTextColor(context.resources.getColor(R.color.white))
            } else {
                viewHolder.textView.setBackgroundResource(R.drawable.gray_color_18)
                viewHolder.textView.setTextColor(context.resources.getColor(R.color.black))
            }
            return view!!
        }

        inner class ViewHolder {
            lateinit var textView: TextView
        }
    }

    class D {
        fun bar() {
            println("D bar")
        }
    }

    class C {
        fun baz() {
            println("C baz")
        }

        fun foo(d: D) {
            d.bar()
            // Calls d.bar before its own baz, so the printed order is D first, then C.
            baz()
        }

        fun caller(d: D) {
            foo(d)
        }
    }
}
