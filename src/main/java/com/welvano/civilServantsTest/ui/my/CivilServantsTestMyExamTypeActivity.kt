/*
 * Lets the user pick an exam type in up to three nested levels, then either saves the choice or
 * hands it to a region screen. Level-one items load on start, and a click in one grid calls
 * ExamDirectiongetList for the level below, whose answer fills, refreshes or hides the next grid.
 * The three inner adapters write each pick into the shared ceUserDirection, twoDirectionName,
 * threeDirectionName and directionId. Next either submits through ceUserDirection() or, when
 * isRegion is 2, opens CivilServantsTestMyExamAreaActivity and completes in onActivityResult.
 * Either way the outcome depends on the launch type "home", "3" or "login".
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
import android.widget.ImageView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeExamDirectionList
import com.welvano.civilServantsTest.bean.RtCeUserDirection
import com.welvano.civilServantsTest.ui.chat.registerIMUser
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.TiledGridView

import java.io.Serializable
import java.util.HashMap

import okhttp3.RequestBody

class CivilServantsTestMyExamTypeActivity : BaseActivity() {

    /**
     * Stored user id. loginSuccess writes it only while it is still empty, and ceUserDirection()
     * sends it as userId.
     */
    var userPid by Preference(this, "userPid", "")

    /**
     * These four stored values are written only when ceUserDirection() gets resultCode 000000,
     * copied from the in-memory ceUserDirection. The region path through onActivityResult does not
     * write them.
     */
    var regionCode by Preference(this, "regionCode", "")       //地区编码
    var twoDirectionId by Preference(this, "twoDirectionId", "") //大类ID
    var threeDirectionId by Preference(this, "threeDirectionId", "")//小类id
    var oneDirectionName by Preference(this, "oneDirectionName", "")//首页栏目名称

    /**
     * Selection being built: oneDirectionId and oneDirectionName come from level one,
     * twoDirectionId from level two, threeDirectionId from level three, and isRegion from the
     * latest level-two or level-three click.
     */
    var ceUserDirection: RtCeUserDirection.CeUserDirection? = null
    /**
     * Assigned only when a level-1 answer arrives, and each such answer builds a fresh adapter
     * instead of reusing this one.
     */
    lateinit var directionAdapter: GriddirectionAdapter
    /**
     * Created on the first non-empty level-3 answer and reused afterwards. Reuse is what makes a
     * later answer clear the old level-3 id.
     */
    var disciplineAdapter: GriddisciplineAdapter? = null
    /**
     * Created on the first non-empty level-2 answer and reused afterwards. Reuse is what makes a
     * later answer clear the old level-2 and level-3 ids.
     */
    var learnAdapter: GridlearnAdapter? = null
    var threeHave = false
    /**
     * Only the starting level passed to the first request; the parameter of ExamDirectiongetList
     * shadows it.
     */
    var levels = 1
    var type = ""
    /**
     * Id of the last item clicked in any of the three grids; each adapter highlights the item
     * whose id equals it.
     */
    var directionId = ""
    /**
     * Names of the level-2 and level-3 picks, joined with oneDirectionName as "A-B-C" for launch
     * type "3". A new level-2 click resets threeDirectionName, so with no level-3 pick the label
     * is "A-B-".
     */
    var twoDirectionName = ""
    var threeDirectionName = ""
    var loginUserPid = ""   //登录进来的id
    // Parent id most recently requested for each level; older answers are not shown.
    private val latestRequest = HashMap<Int, String>()

    /**
     * The launch intent must carry a "type" string, since it is stored in a non-null property.
     * "userPid" is read only when type is "login".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_type)
        type = intent.getStringExtra("type")
        if (type == "login") {
            loginUserPid = intent.getStringExtra("userPid")
            Log.e("XXXXXX", "type=" + type + "---loginUserPid:========" + loginUserPid)
        }
        // Every string argument is empty, so the Next check fails until both a level-one and a
        // level-two item are chosen.
        ceUserDirection = RtCeUserDirection.CeUserDirection("", "", "", "", "", "", "", "", "", 0)
        initView()
    }

    /**
     * Wires back and Next to onClickListener and starts the chain with a level-1 request whose
     * parent id is empty.
     */
    fun initView() {

        (findViewById(R.id.id_foo_text) as TextView).text = "我的报考类型"
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener { v ->
            onClickListener(v.id)
        }
        (findViewById(R.id.btn_next_type) as Button).setOnClickListener { v ->
            onClickListener(v.id)
        }
        ExamDirectiongetList("", levels)
    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.btn_next_type -> {

                // Next needs both the level-one and level-two ids. The level-three id may stay
                // empty, for example when the level-3 answer came back empty.
                if (!TextUtils.isEmpty(ceUserDirection!!.twoDirectionId) && !TextUtils.isEmpty(ceUserDirection!!.oneDirectionId)) {
                    // isRegion comes from the last level-2 or level-3 item clicked. With 2 the
                    // selection goes to the region screen, and its answer returns through
                    // onActivityResult with request code 1.
                    if (ceUserDirection!!.isRegion == 2) { //选择地区
                        // Stores the login id before leaving, as ceUserDirection() does on the
                        // other path.
                        loginSuccess(loginUserPid)
                        val intent = Intent(this, CivilServantsTestMyExamAreaActivity::class.java)
                        // The object must really be Serializable at run time, or this cast throws.
                        intent.putExtra("ceUserDirection", ceUserDirection!! as Serializable?)
                        startActivityForResult(intent, 1)
                    } else {
                        ceUserDirection()
                    }
                    Log.e("okhttp", "--****-" + ceUserDirection!!.oneDirectionId + "---" + ceUserDirection!!.twoDirectionId + "---" + ceUserDirection!!.threeDirectionId)
                } else {
                    toast("请选择完整的报考类型")
                }

            }
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    /**
     * Acts only when the region screen returns code 200 for request 1; any other result leaves
     * this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 200) {
            val intent = Intent()
            val i = Intent(this, CivilServantsTestMainEnterActivity::class.java)
            var oneDirectionName = ""
            // The returned data is never read. Its presence only decides whether the main screen
            // gets the name and the "login" type.
            if (data != null) {
                oneDirectionName = ceUserDirection!!.oneDirectionName
                i.putExtra("oneDirectionName", oneDirectionName)
                i.putExtra("type", "login")
            }
            // For "home" the result intent is empty, "3" builds the same "A-B-C" label as
            // ceUserDirection(), and "login" stores the user and opens the main screen. Any other
            // type finishes without setting a result.
            when (type) {
                "home" -> {
                    setResult(200, intent)
                }
                "3" -> {
                    val learnObject = ceUserDirection!!.oneDirectionName + "-" + twoDirectionName + "-" + threeDirectionName
                    val intent1 = Intent()
                    intent1.putExtra("learnObject", learnObject)
                    setResult(200, intent1)
                }
                "login" -> {
                    loginSuccess(loginUserPid)
                    startActivity(i)
                }
            }

            finish()
        }
    }

    /**
     * Only the first stored id counts. If userPid already holds a value, loginUserPid is ignored
     * and neither the IM registration nor the push alias call is repeated.
     */
    fun loginSuccess(loginUserPid: String) {
        if (userPid == "") { //尚未保存登录用户时保存
            userPid = loginUserPid
            registerIMUser(userPid)
            // Throws if AppContext.jpushManager is null.
            AppContext.jpushManager!!.setAlias(userPid)//极光推送
        }
    }

    fun main(args: Array<String>) {
        val c = C()
        c.caller(D())
    }
    class C {
        fun D.foo() {
            bar()
            this@C.bar()
        }
        fun caller(d: D) {
            d.foo()
        }

        fun bar() {
            println("C bar")
        }
    }
    class D{
        fun bar() {
            println("D bar")
        }
    }
    /**
     * Sends the chosen ids as form parts with no media type; regionCode and fourDirectionId always
     * go out empty here. The server reply only decides success, and the saved values are copied
     * from the local selection.
     */
    private fun ceUserDirection() {
        loginSuccess(loginUserPid)
        val map = HashMap<String, RequestBody>()
        var body = RequestBody.create(null, ceUserDirection!!.oneDirectionId)
        map.put("oneDirectionId", body)
        // Read after loginSuccess, so an empty userPid has already been replaced by the login id.
        body = RequestBody.create(null, userPid)
        map.put("userId", body)
        body = RequestBody.create(null, "")
        map.put("regionCode", body)
        body = RequestBody.create(null, "")
        map.put("fourDirectionId", body)
        body = RequestBody.create(null, ceUserDirection!!.threeDirectionId)
        map.put("threeDirectionId", body)
        body = RequestBody.create(null, ceUserDirection!!.twoDirectionId)
        map.put("twoDirectionId", body)

        ApiFactory.getApiService(this).ceUserDirection(map).compose(RxJavaHelper.attach())
                .subscribe({ ceUserDirection ->
                    if (ceUserDirection.resultCode == "000000") {
                        // The lambda parameter shadows the property, so the saved values are read
                        // through this.ceUserDirection.
                        regionCode = this.ceUserDirection!!.regionCode
                        twoDirectionId = this.ceUserDirection!!.twoDirectionId
                        threeDirectionId = this.ceUserDirection!!.threeDirectionId
                        oneDirectionName = this.ceUserDirection!!.oneDirectionName //选择报考类型名字
                        // Same outcomes by type as onActivityResult, except that "home" here also
                        // returns oneDirectionName.
                        when (type) {
                            "3" -> {  //选择学习后返回上个页面带值
                                var learnObject = this.ceUserDirection!!.oneDirectionName + "-" + twoDirectionName + "-" + threeDirectionName
                                val intent = Intent()
                                intent.putExtra("learnObject", learnObject)
                                setResult(200, intent)
                            }
                            "home" -> {
                                val intent = Intent()
                                intent.putExtra("oneDirectionName", this.ceUserDirection!!.oneDirectionName)
                                setResult(200, intent)
                            }
                            "login" -> {
                                val intent = Intent(this, CivilServantsTestMainEnterActivity::class.java)
                                intent.putExtra("oneDirectionName", this.ceUserDirection!!.oneDirectionName)
                                intent.putExtra("type", "login")
                                startActivity(intent)
                            }
                        }

                        // Finishes for every type, including one not listed above.
                        finish()
                    } else {
                        toast(ceUserDirection.resultMsg)
                    }

                }, { throwable -> onError(this, throwable) })

    }

    /**
     * Requests the children of directionId and shows them in grid number levels: 1, 2 and 3 map to
     * the direction, learn and discipline grids.
     */
    fun ExamDirectiongetList(directionId: String, levels: Int) {
        // Records this request and forgets deeper levels, so an answer still in flight for a
        // deeper grid finds no matching entry and is dropped. Example: clicking level-1 items 5
        // and then 7 leaves latestRequest[2] = "7", so the answer for "5" returns early.
        latestRequest[levels] = directionId
        latestRequest.keys.removeAll { it > levels }
        ApiFactory.getApiService(this).ceExamDirectiongetList(directionId).compose(RxJavaHelper.attach())
                .subscribe({ rtCeExamDirectionList ->
                    Log.e("OkHttp", "---onResult:directionId" + directionId + "-------" + levels)
                    if (latestRequest[levels] != directionId) return@subscribe
                    if (rtCeExamDirectionList.resultCode == "000000") {
                        if (rtCeExamDirectionList.data.ceExamDirectionList.isEmpty()) {

                            // No level-2 children: both lower grids are hidden and twoDirectionId
                            // is cleared. Next then keeps failing until a level-1 item with
                            // children is chosen.
                            if (levels == 2) {
                                (findViewById(R.id.exam_learn) as TextView).visibility = View.GONE
                                (findViewById(R.id.grid_exam_learn) as TiledGridView).visibility = View.GONE
                                (findViewById(R.id.exam_discipline) as TextView).visibility = View.GONE
                                (findViewById(R.id.grid_exam_discipline) as TiledGridView).visibility = View.GONE
                                ceUserDirection!!.twoDirectionId = ""
                            }
                            // No level-3 children: the level-2 pick stays, so Next can submit with
                            // an empty threeDirectionId.
                            if (levels == 3) {
                                (findViewById(R.id.exam_discipline) as TextView).visibility = View.GONE
                                (findViewById(R.id.grid_exam_discipline) as TiledGridView).visibility = View.GONE
                                ceUserDirection!!.threeDirectionId = ""
                            }
                        } else {
                            when (levels) {
                                // Level 1 always gets a fresh adapter set on its grid.
                                1 -> {
                                    directionAdapter = GriddirectionAdapter(this@CivilServantsTestMyExamTypeActivity)
                                    directionAdapter.addDataAndNotify(rtCeExamDirectionList.data.ceExamDirectionList)
                                    (findViewById(R.id.grid_exam_direction) as TiledGridView).adapter = directionAdapter
                                }
                                // A new level-2 list hides the level-3 grid, since those items
                                // belonged to the previous level-2 pick.
                                2 -> {
                                    (findViewById(R.id.exam_learn) as TextView).visibility = View.VISIBLE
                                    (findViewById(R.id.grid_exam_learn) as TiledGridView).visibility = View.VISIBLE
                                    (findViewById(R.id.exam_discipline) as TextView).visibility = View.GONE
                                    (findViewById(R.id.grid_exam_discipline) as TiledGridView).visibility = View.GONE
                                    if (learnAdapter == null) {
                                        learnAdapter = GridlearnAdapter(this@CivilServantsTestMyExamTypeActivity)
                                        learnAdapter!!.addDataAndNotify(rtCeExamDirectionList.data.ceExamDirectionList)
                                        (findViewById(R.id.grid_exam_learn) as TiledGridView).adapter = learnAdapter
                                    } else {
                                        // A later level-2 list follows a new level-1 click, so the
                                        // older level-2 and level-3 ids are cleared. On the first
                                        // list they are still empty anyway.
                                        ceUserDirection!!.twoDirectionId = ""
                                        ceUserDirection!!.threeDirectionId = ""
                                        learnAdapter!!.addDataAndNotifyClear(rtCeExamDirectionList.data.ceExamDirectionList)
                                    }

                                }
                                3 -> {
                                    (findViewById(R.id.exam_discipline) as TextView).visibility = View.VISIBLE
                                    (findViewById(R.id.grid_exam_discipline) as TiledGridView).visibility = View.VISIBLE
                                    if (disciplineAdapter == null) {
                                        disciplineAdapter = GriddisciplineAdapter(this@CivilServantsTestMyExamTypeActivity)
                                        disciplineAdapter!!.addDataAndNotify(rtCeExamDirectionList.data.ceExamDirectionList)
                                        (findViewById(R.id.grid_exam_discipline) as TiledGridView).adapter = disciplineAdapter
                                    } else {
                                        // A later level-3 list follows a new level-2 click, so the
                                        // previous level-3 id is cleared.
                                        ceUserDirection!!.threeDirectionId = ""
                                        disciplineAdapter!!.addDataAndNotifyClear(rtCeExamDirectionList.data.ceExamDirectionList)
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-success code shows the server message and leaves the grids as they
                        // were.
                        toast(rtCeExamDirectionList.resultMsg)
                    }

                }) { throwable ->
                    Log.e("OkHttp", "---onResult: t$throwable")
                    onError(this@CivilServantsTestMyExamTypeActivity, throwable)
                }
    }

    /**
     * Grid for the first level. A click records oneDirectionId and oneDirectionName and loads the
     * level below.
     */
    inner class GriddirectionAdapter(val context: Context) : BaseAdapter<RtCeExamDirectionList.CeExamDirection>(context) {


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val bean = getItem(position)
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                // Level one uses its own item layout, while the other two grids share
                // item_choose_course_type.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_course_type2, null)

                holder.button = convertView!!.findViewById(R.id.tv_type) as Button
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.button.text = bean.directionName
            holder.button.setOnClickListener {
                notifyDataSetChanged()
                // Requests the children of this item. Only results for levels 1 to 3 are shown;
                // other levels are ignored.
                ExamDirectiongetList(bean.id.toString(), bean.levels + 1)
                ceUserDirection!!.oneDirectionId = bean.id.toString()
                ceUserDirection!!.oneDirectionName = bean.directionName
                directionId = bean.id.toString()
            }
            // Only this adapter resets items to gray when directionId is empty, which is the case
            // before any click.
            if (directionId.length > 0) {
                if (Integer.parseInt(directionId) == bean.id) {
                    holder.button.setBackgroundResource(R.drawable.gradient_color_18)
                    holder.button.setTextColor(context.resources.getColor(R.color.white))
                } else {
                    holder.button.setBackgroundResource(R.drawable.gray_color_18)
                    holder.button.setTextColor(context.resources.getColor(R.color.black))
                }
            } else {
                holder.button.setBackgroundResource(R.drawable.gray_color_18)
                holder.button.setTextColor(context.resources.getColor(R.color.black))
            }

            return convertView
        }

        /**
         * Holds the button found in each inflated item, so a reused view skips findViewById.
         */
        inner class ViewHolder
        {
            lateinit var button: Button
        }
    }

    /**
     * Grid for the second level. A click sets twoDirectionId, twoDirectionName and isRegion,
     * clears the level-3 pick and loads level 3.
     */
    inner class GridlearnAdapter(val context: Context) : BaseAdapter<RtCeExamDirectionList.CeExamDirection>(context) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val bean = getItem(position)
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_course_type, null)

                holder.button = convertView!!.findViewById(R.id.tv_type) as Button
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.button.text = bean.directionName
            holder.button.setOnClickListener {
                notifyDataSetChanged()
                ExamDirectiongetList(bean.id.toString(), bean.levels + 1)
                ceUserDirection!!.twoDirectionId = bean.id.toString()
                twoDirectionName = bean.directionName
                // Cleared at once, so the old level-3 id cannot be submitted while the new level-3
                // list is loading.
                ceUserDirection!!.threeDirectionId = ""
                threeDirectionName = ""
                ceUserDirection!!.isRegion = bean.isRegion//判断是否是地区
                directionId = bean.id.toString()
            }
            // After a click in another grid, directionId holds that grid's id, so items here are
            // drawn gray unless their id matches.
            if (directionId.length > 0) {
                if (Integer.parseInt(directionId) == bean.id) {
                    holder.button.setBackgroundResource(R.drawable.gradient_color_18)
                    holder.button.setTextColor(context.resources.getColor(R.color.white))
                } else {
                    holder.button.setBackgroundResource(R.drawable.gray_color_18)
                    holder.button.setTextColor(context.resources.getColor(R.color.black))
                }
            }
            return convertView
        }

        inner class ViewHolder
        {
            lateinit var button: Button
        }
    }

    /**
     * Grid for the third and last level. A click records threeDirectionId, threeDirectionName and
     * isRegion but makes no request.
     */
    inner class GriddisciplineAdapter(val context: Context) : BaseAdapter<RtCeExamDirectionList.CeExamDirection>(context) {


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val bean = getItem(position)
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_course_type, null)

                holder.button = convertView!!.findViewById(R.id.tv_type) as Button
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.button.text = bean.directionName
            holder.button.setOnClickListener {
                notifyDataSetChanged()
                ceUserDirection!!.threeDirectionId = bean.id.toString()
                threeDirectionName = bean.directionName
                // Overwrites the isRegion set by the level-2 click, so Next follows the level-3
                // item's value.
                ceUserDirection!!.isRegion =  bean.isRegion //判断是否是地区
                directionId = bean.id.toString()
            }
            if (directionId.length > 0) {
                if (Integer.parseInt(directionId) == bean.id) {
                    holder.button.setBackgroundResource(R.drawable.gradient_color_18)
                    holder.button.setTextColor(context.resources.getColor(R.color.white))
                } else {
                    holder.button.setBackgroundResource(R.drawable.gray_color_18)
                    holder.button.setTextColor(context.resources.getColor(R.color.black))
                }
            }
            return convertView
        }

        inner class ViewHolder
        {
            lateinit var button: Button
        }
    }
}
