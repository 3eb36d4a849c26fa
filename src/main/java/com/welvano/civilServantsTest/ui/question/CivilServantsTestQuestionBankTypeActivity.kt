/*
 * Shows the sub-categories of one compulsory question bank as a list, each row giving how many
 * questions were exercised out of the total, and opens the question screen when a row is tapped.
 * onCreate reads the bank name and compulsoryId from the launching intent and wires the views.
 * onResume loads the list behind a waiting dialog, and pull-to-refresh loads it again without the
 * dialog. Both loaders share the isRefresh and page fields and the same adapter. Each answer
 * replaces the rows, and it shows a toast when the result code is not "000000" or when the list
 * comes back empty.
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
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsorySubList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.Serializable

class CivilServantsTestQuestionBankTypeActivity : BaseActivity() {


    /**
     * Delegated to Preference under the key "userPid" with an empty default, and sent with
     * compulsoryId on every request.
     */
    var userPid: String by Preference(this, "userPid", "")

    /**
     * Created in onCreate, which runs before onResume calls show().
     */
    lateinit var dialog: WaitingDialog

    /**
     * Both loaders set this field before their request and read it in the callback, so a later
     * call overwrites it before an earlier answer arrives.
     */
    var isRefresh: Boolean = false
    lateinit var listAdapterQuestionBankType: ListAdapterQuestionBankType

    var bankName :String =""

    var compulsoryId :String =""

    var  page = 1
    var  pageSize = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_bank_type)
        dialog = WaitingDialog(this)
        // compulsoryId from the intent decides which sub-list compulsorySub returns.
        bankName = intent.getStringExtra("bankName")
        compulsoryId = intent.getStringExtra("compulsoryId");
        initQuestionBankTypeView()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on return from the question screen, so the exercised counts are
        // fetched again, and passing true clears the old rows first.
        ceQuestionCompulsorypageFirst(1, true)

    }
    fun initQuestionBankTypeView() {
        findViewById<TextView>(R.id.id_foo_text).setText(bankName);
        findViewById<ImageView>(R.id.id_left_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onClickListener(v!!.id)
                }
            })

        // The adapter casts its context to this activity, so it must be given this.
        listAdapterQuestionBankType = ListAdapterQuestionBankType(this)

        findViewById<ListView>(R.id.list_question_bank_type).adapter = listAdapterQuestionBankType

        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                ceQuestionCompulsorypage(1, true)
            }

        });

        // Dragging up never loads more, because the request carries no page number and the whole
        // list comes back at once.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadmore(false)

    }


    // Reloads the list from pull-to-refresh; no waiting dialog is shown
    private fun ceQuestionCompulsorypage(p: Int, isRefresh: Boolean) {
        page = p
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this)
            .compulsorySub(compulsoryId,userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                finishEvent()
                if ("000000".equals(result.resultCode)) {
                    if (this.isRefresh) {
                        // Clearing without notifying, then adding with notify, redraws once: 5 old
                        // rows and 3 new ones end as 3 rows after one redraw.
                        listAdapterQuestionBankType.clearDataWithoutNotify()
                    }
                    if (result.data.ceQuestionCompulsorySubList.isNotEmpty()) {
                        listAdapterQuestionBankType.addDataAndNotify(result.data.ceQuestionCompulsorySubList)
                    } else {
                        // Notifying here still makes rows cleared above disappear from the screen.
                        listAdapterQuestionBankType.notifyDataSetChanged()
                        toast("已无更多信息")
                    }

                } else {
                    toast(result.resultMsg)
                }
            }, { t: Throwable? ->
                finishEvent()
                Log.e("OkHttp", "---onResult: t" + t)
                // The !! assumes the error callback always gets a throwable.
                onError(t!!)
            })
    }
    // Loads the list while the waiting dialog is shown
    private fun ceQuestionCompulsorypageFirst(p: Int, isRefresh: Boolean) {
        page = p
        this.isRefresh = isRefresh
        dialog.show()

        ApiFactory.getApiService(this)
            .compulsorySub(compulsoryId,userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if ("000000".equals(result.resultCode)) {
                    if (this.isRefresh) {
                        listAdapterQuestionBankType.clearDataWithoutNotify()
                    }
                    if (result.data.ceQuestionCompulsorySubList.isNotEmpty()) {
                        listAdapterQuestionBankType.addDataAndNotify(result.data.ceQuestionCompulsorySubList)
                    } else {
                        listAdapterQuestionBankType.notifyDataSetChanged()
                        toast("已无更多信息")
                    }
                } else {
                    toast(result.resultMsg)
                }
            }, { t: Throwable? ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t" + t)
                onError(t!!)
            })

    }

    /**
     * A nested, not inner, class, so it reaches the activity only through the cast context.
     */
    class ListAdapterQuestionBankType(context: Context) :
        BaseAdapter<RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub>(context) {
        var context: Context = context
        var thisActivity: CivilServantsTestQuestionBankTypeActivity =
            context as CivilServantsTestQuestionBankTypeActivity

        /**
         * Inflates a row only when none is recycled and keeps its views in a ViewHolder tag, so a
         * reused row skips findViewById.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            var viewHolder: ViewHolder? = null
            var bean = getItem(position)
            if (convertView == null) {
                viewHolder = ViewHolder()
                // Inflated with a null parent.
                convertView = mInflater.inflate(R.layout.item_question_bank_type, null)
                viewHolder!!.tvTypeName = convertView.findViewById(R.id.tv_type_name)
                viewHolder!!.tvSequence = convertView.findViewById(R.id.tv_sequence)
                viewHolder!!.tvTotalCount = convertView.findViewById(R.id.tvTotalCount)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView!!.tag as ViewHolder
            }
            viewHolder.tvTypeName.text = bean.compulsorySubName
            // With haveExerciseCount 12 and questionCount 40 the row shows "12" and "/40", which
            // reads as 12/40.
            viewHolder.tvSequence.text = bean.haveExerciseCount.toString()
            viewHolder.tvTotalCount.text = "/" + bean.questionCount.toString()


            // The listener is set again on each bind, so a recycled row opens its current bean and
            // not the one it first showed.
            convertView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(context, CivilServantsTestQuestionBankActivity::class.java)
                    // The bean is passed as a Serializable extra, along with jumpType "list".
                    intent.putExtra("CeQuestionCompulsorySub", bean as Serializable)
                    intent.putExtra("jumpType","list")
                    context.startActivity(intent)
                }

            })


            return convertView
        }

        /**
         * The fields are lateinit and are filled only in the branch that inflates a new row.
         */
        class ViewHolder {
            lateinit var tvTypeName: TextView
            lateinit var tvSequence: TextView
            lateinit var tvTotalCount: TextView
        }

}

    /**
     * Ends the header and footer animations; SmartRefreshLayout treats 1000 as a delay in
     * milliseconds before closing.
     */
    private fun finishEvent() {
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }
    /**
     * Only the back arrow's id is handled, and it closes this screen; other ids do nothing.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }
}
