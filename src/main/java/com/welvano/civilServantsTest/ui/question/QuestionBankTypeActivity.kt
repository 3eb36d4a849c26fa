/*
 * Shows the sub-categories of one compulsory question bank for the current user, each row giving
 * how many of its questions were practised out of the total, and opens QuestionBankActivity for a
 * tapped row. The bank name and id come in as intent extras in onCreate. Every onResume reloads
 * the list behind a waiting dialog, and a pull-down refresh reloads it without the dialog. Both
 * loads call the same compulsorySub endpoint, clear the adapter when isRefresh is set, and refill
 * it from the response.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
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
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_question_bank_type.*

import java.io.Serializable

class QuestionBankTypeActivity : BaseActivity() {

    /**
     * Read from the "userPid" preference, with an empty string as the default, and sent with every
     * request.
     */
    var userPid by Preference(this, "userPid", "")

    var bankName: String = ""
    var compulsoryId: String = ""
    var page: Int = 1
    var pageSize: Int = 10

    lateinit var listAdapter: ListAdapter

    var isRefresh: Boolean = false

    lateinit var dialog: WaitingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_bank_type)

        dialog = WaitingDialog(this)

        // The caller must supply both extras, because assigning a missing (null) extra to these
        // non-null String fields throws.
        bankName = intent.getStringExtra("bankName")
        compulsoryId = intent.getStringExtra("compulsoryId")

        initView()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate reloads the practised counts on every return to
        // this screen, for example after coming back from QuestionBankActivity.
        ceQuestionCompulsorypageFirst(1, true)
    }

    fun initView() {
        id_foo_text.text = bankName

        id_left_back.setOnClickListener {
            onClickListener(it.id)
        }

        listAdapter = ListAdapter(this)
        list_question_bank_type.adapter = listAdapter

        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))

        // A pull-down uses the variant without the dialog, since the refresh header already shows
        // progress.
        smartRefresh.setOnRefreshListener {
            ceQuestionCompulsorypage(1, true)
        }

        // Only pull-down refresh is offered; the footer never triggers a load.
        smartRefresh.setEnableLoadmore(false)

    }

    /**
     * A resultCode of "000000" means success; any other code toasts the server's resultMsg and
     * leaves the list as it was. On refresh, old rows are cleared without a notify. If the new
     * list is empty, notifyDataSetChanged still runs, so the cleared rows vanish before the toast
     * appears.
     */
    private fun ceQuestionCompulsorypage(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh

        ApiFactory.getApiService(this).compulsorySub(compulsoryId, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // Runs first in both callbacks, so the refresh header closes even when the request
                // fails.
                finishEvent()
                if (it.resultCode == "000000") {
                    if (this.isRefresh) listAdapter.clearDataWithoutNotify()
                    if (it.data.ceQuestionCompulsorySubList.isNotEmpty()) {
                        listAdapter.addDataAndNotify(it.data.ceQuestionCompulsorySubList)
                    } else {
                        listAdapter.notifyDataSetChanged()
                        toast("已无更多信息")
                    }
                } else toast(it.resultMsg)
            }, {
                finishEvent()
                Log.e("OkHttp", "---onResult: t$it")
                onError(this, it)
            })

    }

    /**
     * Same handling as the pull-down load, except that a blocking dialog is shown and is dismissed
     * at the start of either callback.
     */
    private fun ceQuestionCompulsorypageFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh

        dialog.show()
        ApiFactory.getApiService(this).compulsorySub(compulsoryId, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (dialog.isShowing) dialog.dismiss()
                if (it.resultCode == "000000") {
                    if (this.isRefresh) listAdapter.clearDataWithoutNotify()
                    if (it.data.ceQuestionCompulsorySubList.isNotEmpty()) {
                        listAdapter.addDataAndNotify(it.data.ceQuestionCompulsorySubList)
                    } else {
                        listAdapter.notifyDataSetChanged()
                        toast("已无更多信息")
                    }
                } else toast(it.resultMsg)
            }, {
                if (dialog.isShowing) dialog.dismiss()
                Log.e("OkHttp", "---onResult: t$it")
                onError(this, it)
            })

    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
            else -> {
            }
        }

    }

    /**
     * The null check guards the synthetic view lookup. The 1000 argument delays closing the header
     * and footer by 1000 ms.
     */
    private fun finishEvent() {

        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }


    /**
     * The context is cast to QuestionBankTypeActivity, so any other Context passed here throws a
     * ClassCastException.
     */
    class ListAdapter(context: Context) : BaseAdapter<RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub>(context) {

        var context: Context = context
        var thisActivity: QuestionBankTypeActivity = context as QuestionBankTypeActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val bean = getItem(position)
            val holder: ViewHolder
            val view: View

            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_question_bank_type, null)
                holder.tvTypeName = view.findViewById<View>(R.id.tv_type_name) as TextView
                holder.tvSequence = view.findViewById<View>(R.id.tv_sequence) as TextView
                holder.tvTotalCount = view.findViewById<View>(R.id.tv_total_count) as TextView

                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            holder.tvTypeName.text = bean.compulsorySubName
            // For example, haveExerciseCount 3 and questionCount 20 show as "3" and "/20".
            holder.tvSequence.text = bean.haveExerciseCount.toString()
            holder.tvTotalCount.text = "/" + bean.questionCount.toString()

            // The listener is reset on each bind so that it captures this position's bean. The
            // cast requires the item type to be Serializable.
            view.setOnClickListener {
                val intent = Intent(context, QuestionBankActivity::class.java)
                intent.putExtra("CeQuestionCompulsorySub", bean as Serializable)
                intent.putExtra("jumpType", "list")
                context.startActivity(intent)
            }
            return view
        }

        class ViewHolder {
            lateinit var tvTypeName: TextView
            lateinit var tvSequence: TextView
            lateinit var tvTotalCount: TextView
        }
    }

}
