/*
 * A city search screen that queries the server as the user types and hands the chosen city back to
 * whoever opened it. Every edit of the search field sends the trimmed text to getAreaList. A reply
 * is dropped if the field has changed since the request. A successful reply replaces the adapter's
 * rows, and any other reply shows the server message. Tapping a row saves the city into
 * AppContext, sets result 200 and closes the screen, while the back icon only closes it.
 */
package com.welvano.civilServantsTest.ui.citys

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.CityList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

class SearchCityActivity : BaseActivity() {
    /**
     * Assigned in initView before the text watcher exists, so it is always set by the time
     * getAreaList's reply uses it.
     */
    lateinit var listAdapter: ListAdapter

    /**
     * Assigned only on a successful reply and then holds the list shown most recently.
     */
    lateinit var addressList: ArrayList<CityList.CityInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_select)
        // Must run after setContentView, because initView looks up views from that layout.
        initView()
    }

    fun initView() {
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { view ->
            onClickListener(view.id)
        }
        // ListAdapter casts its context to SearchCityActivity, so it has to be built with this
        // activity.
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.listView).adapter = listAdapter

        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // This fires on every edit, so each keystroke starts a request; clearing the field
            // sends an empty name.
            override fun afterTextChanged(s: Editable) {
                Log.i(
                    "X输入文字后的状态", findViewById<EditText>(R.id.editSearch).text.toString()
                )
                // Trimming here matches the trimmed comparison in getAreaList, so " abc " and
                // "abc" count as the same query.
                val name = findViewById<EditText>(R.id.editSearch).text.toString().trim()
                getAreaList(name)
            }
        })
    }

    /**
     * Only the back icon is handled; any other id falls through and does nothing.
     */
    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    /**
     * Replies can come back in any order, so each one is checked against the field's current text
     * before it is used. Errors from the stream go to onError.
     */
    private fun getAreaList(name: String) {
        ApiFactory.getApiService(this).serachCity(name)
            .compose<CityList>(RxJavaHelper.attach())
            .subscribe({ data ->
                if (name != findViewById<EditText>(R.id.editSearch).text.toString().trim()) {
                    // A reply for text that is no longer in the search field is dropped.
                } else if (data.resultCode == "000000") {
                    addressList = data.data.cityList as ArrayList<CityList.CityInfo>
                    // Clearing without a notify and then adding with a notify redraws the list
                    // once, holding only the new results.
                    listAdapter.clearDataWithoutNotify()
                    listAdapter.addDataAndNotify(addressList)

                } else {
                    // Any result code other than "000000" is shown to the user as the server's own
                    // message.
                    toast(this, data.resultMsg)
                }
            }, { throwable ->
                onError(this, throwable)
            })
    }


    class ListAdapter(thisContext: Context) : BaseAdapter<CityList.CityInfo>(thisContext) {
        /**
         * Holds the activity so a row tap can set the result and close the screen.
         */
        var thisActivity: SearchCityActivity = thisContext as SearchCityActivity

        override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View? {
            val holder: ViewHolder
            val bean = getItem(position) as CityList.CityInfo
            var convertView = view
            // A new row is inflated only when there is no recycled view, and its holder is kept in
            // the tag for later reuse.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_city, null)
                holder.line = convertView!!.findViewById<LinearLayout>(R.id.line)
                holder.tvName = convertView.findViewById<TextView>(R.id.tv_name)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.tvName.text = bean.cityName
            // The listener is set on every bind so that a recycled row acts on the city it now
            // shows.
            holder.line.setOnClickListener {
                // Stored as "0,0,<cityCode>,<cityName>"; for example, code 101 and name Abc give
                // "0,0,101,Abc".
                AppContext.instance!!.historyCityStr = "0,0," + bean.cityCode + "," + bean.cityName
                thisActivity.setResult(200)
                thisActivity.finish()
            }
            return convertView
        }

        class ViewHolder {
            lateinit var line: LinearLayout
            lateinit var tvName: TextView
        }
    }
}
