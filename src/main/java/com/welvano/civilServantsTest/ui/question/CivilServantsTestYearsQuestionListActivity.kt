/*
 * Shows a paged list of past exam papers from the API service, filtered by a direction id, region
 * code, year and user id taken from stored preferences. onCreate picks the direction id and fills
 * the picker's province list with year entries. onResume and a year choice reload page one through
 * ceQuestionPastpageFirst, which shows the waiting dialog; pull-to-refresh and load-more go
 * through ceQuestionPastpage, which stops the refresh indicators instead. Both loaders share
 * pageYearsQuestion and isRefresh: a refresh clears the adapter before appending, and a load-more
 * only appends.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import kotlinx.android.synthetic.main.activity_years_question.*

import java.util.Calendar

class CivilServantsTestYearsQuestionListActivity : BaseActivity() {
    /**
     * These four properties are read through Preference under the given keys, with an empty string
     * as default, and feed every list request.
     */
    var userPid: String by Preference(this, "userPid", "")
    var twoDirectionId: String by Preference(this, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this, "threeDirectionId", "")
    var regionCode: String by Preference(this, "regionCode", "")
    lateinit var listYearsQuestionAdapter: ListYearsQuestionAdapter
    lateinit var dialog: WaitingDialog
    /**
     * Holds the last page requested, starting at 1; load-more pre-increments it, so from page 1
     * the next request asks for page 2 with 10 items.
     */
    var pageYearsQuestion: Int = 1
    var pageSizeYearsQuestion: Int = 10
    var directionId: String = ""
    /**
     * Sent as the year filter: empty at first, then set from the picker's selected id, which is
     * empty for the all entry, or from an activity result.
     */
    var yearNumQuestion: String = ""
    /**
     * Each loader writes this just before its request, and the success callback reads it to decide
     * whether to clear the adapter first.
     */
    var isRefresh: Boolean = false

    //自定义城市选择器
    var mCityPickerView: CityPickerView = CityPickerView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_years_question)
        mCityPickerView.init(this)
        dialog = WaitingDialog(this)
        // A non-empty threeDirectionId wins, otherwise a non-empty twoDirectionId; if both are
        // empty the request carries an empty directionId.
        if (threeDirectionId.length > 0){
            directionId = threeDirectionId
        }else if (twoDirectionId.length > 0){
            directionId = twoDirectionId
        }
        initYearsQuestionView()
        loadYearsQuestionYear()
    }

    override fun onResume() {
        super.onResume()
        // Reloads page one on every resume, including the first one after onCreate, so the list is
        // fetched again when returning from the screens its rows open.
        ceQuestionPastpageFirst(1, true)
    }

    /**
     * 初始化标题栏、列表适配器与刷新控件
     */
    fun initYearsQuestionView() {

        val test = findViewById<TextView>(R.id.id_foo_text)
        test.text = "历年真题"

        val tvright = findViewById<TextView>(R.id.id_right_text)
        tvright.text = "全部"

        findViewById<TextView>(R.id.id_right_text).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        listYearsQuestionAdapter = ListYearsQuestionAdapter(this)
        list_years_question.adapter = listYearsQuestionAdapter

        //设置 Header 与 Footer 为经典样式
        smartRefresh.setRefreshHeader(ClassicsHeader(this));
        smartRefresh.setRefreshFooter(ClassicsFooter(this));
        smartRefresh.setOnRefreshListener {
            ceQuestionPastpage(1, true)
        }

        //设置 加载监听
        smartRefresh.setOnLoadmoreListener { ceQuestionPastpage(++pageYearsQuestion, false) }
    }

    /**
     * Serves the loads the user waits on (resume and year change): it shows the blocking
     * WaitingDialog, dismisses it in both callbacks and leaves the refresh indicators alone.
     */
    private fun ceQuestionPastpageFirst(page: Int, isRefresh: Boolean) {
        pageYearsQuestion = page
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this)
            .ceQuestionPastpage(
                directionId, page, pageSizeYearsQuestion,
                regionCode, yearNumQuestion, userPid
            )
            .compose(RxJavaHelper.attach())
            .subscribe(
                { rt ->
                    dialog.run { if (isShowing) dismiss() }
                    val dataBean = rt as RtCeQuestionPastList

                    // Only resultCode "000000" updates the list; any other code shows resultMsg
                    // and keeps the current rows.
                    if (dataBean.resultCode == "000000") {
                        if (this@CivilServantsTestYearsQuestionListActivity.isRefresh) {
                            // Clearing without notifying is followed by addDataAndNotify when the
                            // page has rows, so the list redraws once.
                            listYearsQuestionAdapter.clearDataWithoutNotify()
                        }
                        if (dataBean.data.ceQuestionPastList.isNotEmpty()) {
                            listYearsQuestionAdapter.addDataAndNotify(dataBean.data.ceQuestionPastList)
                        } else {
                            // An empty page only shows a no-more-data toast; on a refresh the
                            // adapter has already been cleared by then.
                            this@CivilServantsTestYearsQuestionListActivity.toast("已无更多信息")
                        }

                        // The adapter is also attached when the view is set up, so the paging path
                        // below does not depend on this first load having run.
                        list_years_question.adapter = listYearsQuestionAdapter
                    } else {
                        this@CivilServantsTestYearsQuestionListActivity.toast(dataBean.resultMsg)
                    }

                },
                { t ->
                    dialog.run { if (isShowing) dismiss() }
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this, t)
                })
    }

    /**
     * Serves pull-to-refresh and load-more; it shows no dialog and calls finishEvent in both
     * callbacks to stop whichever indicator is running.
     */
    private fun ceQuestionPastpage(page: Int, isRefresh: Boolean) {
        pageYearsQuestion = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this)
            .ceQuestionPastpage(
                directionId, page, pageSizeYearsQuestion,
                regionCode, yearNumQuestion, userPid
            )
            .compose(RxJavaHelper.attach())
            .subscribe(
                { rt ->
                    val dataBean = rt as RtCeQuestionPastList
                    Log.e("OkHttp", "---ceQuestionPastpage" + dataBean.data.ceQuestionPastList)
                    finishEvent()

                    if (dataBean.resultCode == "000000") {
                        if (this@CivilServantsTestYearsQuestionListActivity.isRefresh) {
                            listYearsQuestionAdapter.clearDataWithoutNotify()
                        }
                        if (dataBean.data.ceQuestionPastList.isNotEmpty()) {
                            listYearsQuestionAdapter.addDataAndNotify(dataBean.data.ceQuestionPastList)
                        } else {
                            this@CivilServantsTestYearsQuestionListActivity.toast("已无更多信息")
                        }

                    } else {
                        this@CivilServantsTestYearsQuestionListActivity.toast(dataBean.resultMsg)
                    }

                },
                { t ->
                    finishEvent()
                    // Here isRefresh is the parameter, not the field. A failed load-more rolls the
                    // counter back: a failed request for page 3 leaves pageYearsQuestion at 2, so
                    // the next pull-up asks for page 3 again, while a failed refresh keeps page 1.
                    if (!isRefresh) pageYearsQuestion = page - 1
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this, t)
                })
    }

    /**
     * 标题栏点击事件
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.id_left_back -> finish()
            R.id.id_right_text -> {
                wheelYearsQuestion()
            }
        }
    }

    /**
     * 以省份数据的形式填充"全部"及近十年的年份
     */
    fun loadYearsQuestionYear() {
        // The picker's province wheel is reused as a year list: first an all entry with an empty
        // id, then one entry for each i from 0 to 9, so a current year Y yields Y, Y-1 … Y-9,
        // eleven entries appended to the helper's list. Each entry's id is later sent as the year
        // filter.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val mCityParseHelper = mCityPickerView.cityParseHelper
        val provinceList = mCityParseHelper.provinceBeanArrayList
        val all = ProvinceBean()
        all.id = ""
        all.name = "全部"
        all.cityList = ArrayList<CityBean>()
        provinceList.add(all)
        for (i in 0..9) {
            val provinceBean = ProvinceBean()
            provinceBean.id = (year - i).toString()
            provinceBean.name = (year - i).toString()
            provinceBean.cityList = ArrayList<CityBean>()
            provinceList.add(provinceBean)
        }
        mCityParseHelper.provinceBeenArray = provinceList
    }

    /**
     * 年份选择
     */
    private fun wheelYearsQuestion() {
        // The config shows only the province wheel (WheelType.PRO), with three visible rows, no
        // cycling, and empty strings as the province, city and district defaults.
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
            .setCustomItemLayout(R.layout.item_city1)//自定义item的布局
            .setCustomItemTextViewId(R.id.item_city_name_tv)
            .setShowGAT(true)
            .build()
        //添加自定义配置信息
        mCityPickerView.setConfig(cityConfig)
        //监听选择点击事件及返回结果
        mCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                // The chosen entry's id becomes the year filter, so the all entry sends an empty
                // year; the title shows its name and page one reloads with the dialog.
                yearNumQuestion = province!!.id
                id_right_text.text = province.name
                ceQuestionPastpageFirst(1, true)
            }

            override fun onCancel() {
                ToastUtils.showLongToast(this@CivilServantsTestYearsQuestionListActivity, "已取消")
            }
        })
        mCityPickerView.showCityPicker()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with result code 200 and non-null data is handled; the "year" extra
        // is applied the same way as a picker choice.
        if (requestCode == 1) {
            if (resultCode == 200) {
                if (data != null) {
                    yearNumQuestion = data.getStringExtra("year")
                    id_right_text.text = yearNumQuestion
                    ceQuestionPastpageFirst(1, true)
                }
            }
        }
    }

    /**
     * 结束刷新效果
     */
    private fun finishEvent() {
        // Both finish calls run whichever gesture started the request, each delayed by 1000 ms.
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    class ListYearsQuestionAdapter(context: Context) : BaseAdapter<RtCeQuestionPastList.CeQuestionPastVo>(context) {
        var context = context
        /**
         * The cast requires the adapter to be built with this activity as its context; any other
         * context throws at construction.
         */
        var thisActivity = context as CivilServantsTestYearsQuestionListActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val dataBean = getItem(position)
            var convertView = convertView
            val holder: ViewHolder
            // Rows are recycled through the ViewHolder kept as the view tag, so the findViewById
            // lookups run only for newly inflated rows.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_years_question, null)
                holder.tvYearsName = convertView!!.findViewById(R.id.tv_years_name) as TextView
                holder.tvYearsPersonNum = convertView!!.findViewById(R.id.tv_years_person_num) as TextView
                holder.tvYearsState = convertView!!.findViewById(R.id.btn_years_question_state) as TextView
                // Captured right after inflation, before any binding, so it holds the layout's own
                // label text.
                holder.defaultStateText = holder.tvYearsState.text
                convertView!!.setTag(holder)
            } else {
                holder = convertView!!.getTag() as ViewHolder
            }

            holder.tvYearsName.text = dataBean.bankName
            holder.tvYearsPersonNum.text = "练习人数：${dataBean.haveExerciseUserCount}人"

            // Status 1 shows the practised label. Other statuses restore the label from the layout.
            when(dataBean.exerciseStatus){
                1 -> holder.tvYearsState.run {
                    text = "已练习"
                }
                else -> holder.tvYearsState.text = holder.defaultStateText
            }

            // A new listener is set on every bind, so the captured dataBean matches the row's
            // current item. Status 1 opens the result report with type "2", status 2 opens the
            // question screen from the list, and any other status does nothing on tap.
            convertView.setOnClickListener {
                when(dataBean.exerciseStatus){
                    1 -> {
                        val intent = Intent(context, CivilServantsTestResultReportActivity::class.java)
                        intent.putExtra("pastId", dataBean.id)
                        intent.putExtra("type", "2")
                        context.startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(context, CivilServantsTestQuestionActivity::class.java)
                        intent.putExtra("pastId", dataBean.id)
                        intent.putExtra("questionType", "1")
                        intent.putExtra("analysisIsShow", 0)
                        intent.putExtra("jumpType", "list")
                        context.startActivity(intent)
                    }
                }}

            return convertView!!
        }

        class ViewHolder {
            /**
             * The fields are lateinit and assigned only in the inflate branch; a holder taken from
             * a tag already has them set.
             */
            lateinit var tvYearsName: TextView;lateinit var tvYearsPersonNum: TextView;lateinit var tvYearsState: TextView
            lateinit var defaultStateText: CharSequence
        }
    }
}
