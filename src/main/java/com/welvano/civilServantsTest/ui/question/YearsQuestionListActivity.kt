/*
 * Shows a paged list of past exam papers from the API service, filtered by direction, region, user
 * and an optional year. onCreate picks the direction id from stored preferences and builds the
 * list and the year picker, and onResume then loads page 1 behind a waiting dialog. Pull-down and
 * pull-up on the refresh layout go through ceQuestionPastpage, which keeps page in step with the
 * pages loaded and rolls it back when a load-more fails. Picking a year, or getting one back
 * through onActivityResult, stores yearNum and reloads from page 1, and the nested adapter opens a
 * report or the question screen for each paper.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeQuestionPastList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.util.Calendar
import rx.functions.Action1

class  YearsQuestionListActivity : BaseActivity() {

    /**
     * The city picker is reused as a one-column year picker, and loadYear fills its province list
     * with year entries.
     */
    var mCityPickerView = CityPickerView()
    /**
     * Backed by Preference under the key "userPid" with an empty default, and passed with every
     * list request along with the ids below.
     */
    var userPid: String by Preference(this@YearsQuestionListActivity,"userPid","")
    var twoDirectionId: String by Preference(this@YearsQuestionListActivity,"twoDirectionId","")
    var threeDirectionId: String by Preference(this@YearsQuestionListActivity,"threeDirectionId","")
    var regionCode: String by Preference(this@YearsQuestionListActivity,"regionCode","")

    lateinit var dialog: WaitingDialog
    /**
     * Shared by both request methods and read back in the first method's success callback, so the
     * request started last decides whether the list is cleared.
     */
    var isRefresh: Boolean = false
    lateinit var listAdapter:ListAdapter
    /**
     * 1-based number of the last page requested, which the load-more listener advances.
     */
    var page = 1
    var pageSize = 10
    var directionId = ""
    /**
     * Stays empty until a year is picked, and the picker's first entry sets it back to empty.
     */
    var yearNum = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_years_question)

        mCityPickerView.init(this@YearsQuestionListActivity)
        dialog = WaitingDialog(this)
        // The third-level id wins when present. For example, three "" and two "12" gives "12", and
        // both empty gives "".
        directionId = if (threeDirectionId.isNotEmpty()) {
            threeDirectionId
        }else{
            if (twoDirectionId.isNotEmpty()) {
                twoDirectionId
            }else{""}
        }
        // initView must run before onResume loads anything, because listAdapter is lateinit and is
        // only assigned there.
        initView()
        loadYear()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so coming back from a paper reloads page 1 and
        // clears the old rows.
        ceQuestionPastpageFirst(1,true)
    }
    fun initView(){
        findViewById<TextView>(R.id.id_foo_text).text = "历年真题"
        findViewById<TextView>(R.id.id_right_text).text = "全部"
        findViewById<TextView>(R.id.id_right_text).setOnClickListener { this@YearsQuestionListActivity.onClickListener(it.id) }
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { this@YearsQuestionListActivity.onClickListener(it.id) }

        val context: Context = this@YearsQuestionListActivity
        // The adapter is given the activity itself, because ListAdapter casts its context to this
        // class.
        listAdapter = context.let { ListAdapter(it) }
        findViewById<ListView>(R.id.list_years_question).adapter = listAdapter
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(context))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(context))
        // Pull-down asks for page 1 without the waiting dialog, and the true flag clears the old
        // rows before the new ones are added.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { refreshLayout ->
            //下拉刷新
            ceQuestionPastpage(1,true)
        }
        // page is advanced before the request and rolled back on failure, not on an empty page.
        // The next pull-up asks for the page after that.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener{ refreshLayout ->
            //上拉加载更多
            page += 1
            ceQuestionPastpage(page,false)
        }
    }



    /**
     * 获取历年真题列表
     * **/
    private fun ceQuestionPastpageFirst(num: Int,isRefresh:Boolean) {
        // Resetting page here makes the next pull-up ask for page 2.
        page = num
        this.isRefresh = isRefresh
        // The dialog is dismissed in both the success and error callbacks.
        dialog.show()
        ApiFactory.getApiService(this@YearsQuestionListActivity).
        ceQuestionPastpage(directionId, num, pageSize, regionCode, yearNum, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                if (dialog.isShowing){
                    dialog.dismiss()
                }
                // Only "000000" counts as success, and any other code shows resultMsg and leaves
                // the list as it is.
                if (result.resultCode == "000000") {
                    if (this@YearsQuestionListActivity.isRefresh) {
                        // Clearing without notifying and then calling addDataAndNotify redraws the
                        // list once instead of twice.
                        listAdapter.clearDataWithoutNotify()
                    }
                    if (!result.data.ceQuestionPastList.isEmpty()) {
                        listAdapter.addDataAndNotify(result.data.ceQuestionPastList)
                    }else{
                        toast("已无更多信息")
                    }

                    // The adapter is also attached in initView, so a refresh after a failed first
                    // load still shows its rows.
                    findViewById<ListView>(R.id.list_years_question).adapter = listAdapter
                } else {
                    toast(result.resultMsg)
                }
            }, { t ->
                if (dialog.isShowing){
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t$t")
                this@YearsQuestionListActivity.onError(t)
            })
    }
    /**
     * Used by the refresh layout's gestures, so it shows no dialog and ends the gesture's
     * animation through finishEvent instead.
     */
    private fun ceQuestionPastpage(num: Int,isRefresh:Boolean){
        page = num
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this@YearsQuestionListActivity).ceQuestionPastpage(directionId, num, pageSize, regionCode, yearNum, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                Log.e("OkHttp", "---ceQuestionPastpage" + result.data.ceQuestionPastList)
                // Called before the result is checked, so the refresh or load-more spinner stops
                // whatever the outcome.
                finishEvent()
                if (result.resultCode == "000000") {
                    if (this@YearsQuestionListActivity.isRefresh) {
                        listAdapter.clearDataWithoutNotify()
                    }
                    if (!result.data.ceQuestionPastList.isEmpty()) {
                        listAdapter.addDataAndNotify(result.data.ceQuestionPastList)
                    }else{
                        toast("已无更多信息")
                    }
                } else {
                    // isRefresh here is the parameter, fixed for this call, not the shared field.
                    // For example, page 2 becomes 3 on pull-up, this request fails, and page drops
                    // back to 2, so the next pull-up retries 3. The page == num check skips the
                    // rollback if a later request has already moved page.
                    if (!isRefresh && page == num) page -= 1
                    toast(result.resultMsg)
                }
            }, { t ->
                finishEvent()
                if (!isRefresh && page == num) page -= 1
                Log.e("OkHttp", "---onResult: t$t")
                this@YearsQuestionListActivity.onError(t)
            })
    }

    fun onClickListener(id:Int){
        when(id){
            //返回
            R.id.id_left_back -> {
                finish()
            }
            //选择年份
            R.id.id_right_text -> {
                wheel()
            }
        }
    }

    fun loadYear(){
        // Year entries are built back from the device clock's current year.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The entries are appended to the list the picker's parse helper holds, and the list is
        // then assigned back as its array.
        val provinceBeanArrayList = mCityPickerView.cityParseHelper.provinceBeanArrayList

        // The first entry is "全部" with an empty id, which clears the year filter when picked.
        val xx = ProvinceBean()
        xx.id = ""
        xx.name = "全部"
        xx.cityList = ArrayList()
        provinceBeanArrayList.add(xx)
        // i runs from 0 to 9, so for a current year Y the entries are Y, Y-1 … Y-9, ten in all,
        // with id and name both the year.
        for (i in 0..9) {
            val yearBean = ProvinceBean()
            yearBean.id = (year - i).toString()
            yearBean.name = (year - i).toString()
            yearBean.cityList = ArrayList()
            provinceBeanArrayList.add(yearBean)
        }
        mCityPickerView.cityParseHelper.provinceBeenArray = provinceBeanArrayList
    }


    /**
     * 选择年份滑轮控件
     * **/
    private fun wheel(){
        // WheelType.PRO shows only the province column, which holds the year entries.
        val cityConfig = CityConfig.Builder()
                .title("请选择年份")
                .setLineColor("#00000000")
                .confirTextColor("#FFFFFF")
                .titleTextColor("#000000")
                .visibleItemsCount(3)
                .province("")
                .city("")
                .district("")
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .setCityWheelType(CityConfig.WheelType.PRO)
                .setCustomItemLayout(R.layout.item_city1)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .setShowGAT(true)
                .build()
        mCityPickerView.setConfig(cityConfig)
        mCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                // The id is the year string, or empty for "全部", and the name becomes the header's
                // right-hand label.
                yearNum = province!!.id
                findViewById<TextView>(R.id.id_right_text).text = province.name
                ceQuestionPastpageFirst(1,true)
            }

            override fun onCancel() {
                ToastUtils.showLongToast(this@YearsQuestionListActivity, "已取消")
            }
        })
        mCityPickerView.showCityPicker()
    }

    /**
     * The context must be YearsQuestionListActivity, or the cast below throws ClassCastException.
     */
    class ListAdapter(context: Context) : BaseAdapter<RtCeQuestionPastList.CeQuestionPastVo>(context) {
        var context: Context = context
        var thisActivity: YearsQuestionListActivity = context as YearsQuestionListActivity
        class ViewHolder {
            lateinit var tvYearsName: TextView
            lateinit var tvYearsPersonNum: TextView
            lateinit var tvYearsState: TextView
            /**
             * The state button's label from the layout, captured once per inflated row and
             * restored when a recycled row shows an unpractised paper.
             */
            lateinit var defaultStateText: CharSequence
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewHolder: ViewHolder
            val item = getItem(position) as RtCeQuestionPastList.CeQuestionPastVo
            val view: View
            // Views are inflated only when the list has none to recycle, and the holder travels in
            // the view's tag.
            if (convertView == null) {
                viewHolder = ViewHolder()
                view = mInflater.inflate(R.layout.item_years_question, null)
                viewHolder.tvYearsName = view.findViewById<View>(R.id.tv_years_name) as TextView
                viewHolder.tvYearsPersonNum = view.findViewById<View>(R.id.tv_years_person_num) as TextView
                viewHolder.tvYearsState = view.findViewById<View>(R.id.btn_years_question_state) as TextView
                viewHolder.defaultStateText = viewHolder.tvYearsState.text
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }


            viewHolder.tvYearsName.text = item.bankName
            viewHolder.tvYearsPersonNum.text = "练习人数：" + item.haveExerciseUserCount + "人"


            // The else branch is needed because a recycled row may still show "已练习" from an
            // earlier item.
            when(item.exerciseStatus){
                1 -> {
                    viewHolder.tvYearsState.text = "已练习"
                }
                else -> {
                    viewHolder.tvYearsState.text = viewHolder.defaultStateText
                }
            }

            // A status of 1 opens the result report with type "2", 2 opens the question screen
            // from the list, and any other status does nothing on click.
            view.setOnClickListener {
                when (item.exerciseStatus) {
                    1 -> {
                        val intent = Intent(context, ResultReportActivity::class.java)
                        intent.putExtra("pastId", item.id)
                        intent.putExtra("type","2")
                        context.startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(context, QuestionActivity::class.java)
                        intent.putExtra("pastId", item.id)
                        intent.putExtra("questionType","1")
                        intent.putExtra("analysisIsShow",0)
                        intent.putExtra("jumpType","list")
                        context.startActivity(intent)
                    }
                }
            }

            return view
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result must come back with request code 1, result code 200 and a "year" extra, and
        // the !! throws if that extra is missing.
        if (requestCode == 1 && resultCode == 200 && data != null) {
            yearNum = data.getStringExtra("year")!!
            findViewById<TextView>(R.id.id_right_text).text = yearNum
            ceQuestionPastpageFirst(1,true)
        }
    }
    /**
     * 结束刷新事件
     * **/
    private fun finishEvent(){
        // Both finishes are called because this method does not know which gesture started the
        // request, and each ends its animation after a 1000 ms delay.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null){
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }

    }
}
