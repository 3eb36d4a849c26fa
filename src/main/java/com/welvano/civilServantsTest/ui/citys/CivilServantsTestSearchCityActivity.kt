/*
 * Lets the user search cities by name and pick one. Every edit to the search box starts a network
 * search, and a successful reply replaces the list rows. Tapping a row saves the chosen city in
 * the app context, sets result code 200 and closes the screen. A reply is dropped when its query
 * no longer matches the trimmed box text, so only the latest search fills the list.
 */
package com.welvano.civilServantsTest.ui.citys

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.CityList
import com.welvano.civilServantsTest.bean.CityList.CityInfo
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.activity_city_select.*

class CivilServantsTestSearchCityActivity : BaseActivity() {
    fun main(args: Array<String>) {

    }

    lateinit var listAdapter: ListAdapter
    // Assigned only after a successful search, so reading it before then throws.
    lateinit var addressList: ArrayList<CityInfo>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_select)
        initView()
    }


    fun initView() {
        id_left_back.setOnClickListener { v -> onClickListener(v.id) }
        listAdapter = ListAdapter(this)
        listView.adapter = listAdapter

        // A search runs after every change, even when the box is cleared, so an empty query is
        // also sent.
        editSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                Log.i("X输入文字后的状态", editSearch.text.toString())
                // The text is trimmed here and again at the stale-reply check, so both sides
                // compare the same form of the query.
                getAreaList(editSearch.text.toString().trim())
            }

        })

    }

    fun onClickListener(id: Int) {
        when (id) {

            R.id.id_left_back -> finish()

        }

    }


    // Searches the server for the given text and, if the reply is still current and has code
    // "000000", shows its cities; any other code shows the server message as a toast.
    private fun getAreaList(value: String) {
        ApiFactory.getApiService(this).serachCity(value)
                .compose(RxJavaHelper.attach<CityList>())
                .subscribe({ cityList ->
                    if (value != editSearch.text.toString().trim()) return@subscribe
                    if (cityList.resultCode == "000000") {
                        addressList = cityList.data.cityList as ArrayList<CityInfo>
                        // The list is cleared silently and then refilled with one notify, so it
                        // redraws once per reply.
                        listAdapter.clearDataWithoutNotify()
                        listAdapter.addDataAndNotify(addressList)
                    } else {
                        toast(cityList.resultMsg)
                    }
                }, { error -> onError(error) })
    }


    class ListAdapter(thisContext: Context) : BaseAdapter<CityInfo>(thisContext) {
        /**
         * The cast means this adapter must be built with this activity as its context.
         */
        var thisActivityCivilServantsTest: CivilServantsTestSearchCityActivity = thisContext as CivilServantsTestSearchCityActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View?
            val holder: ViewHolder
            val bean = getItem(position)
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // gets its holder back from the tag.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_city, null)
                holder.line = view!!.findViewById(R.id.line)
                holder.tvName = view.findViewById(R.id.tvName)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            holder.tvName.text = bean.cityName
            // The listener is set again on each bind, so a recycled row always points to its
            // current city.
            holder.line.setOnClickListener {
                // Saved as "0,0,<code>,<name>"; city code 110100 named Beijing gives
                // "0,0,110100,Beijing".
                AppContext.instance!!.historyCityStr = "0,0," + bean.cityCode + "," + bean.cityName
                // The caller can use 200 to tell a picked city apart from leaving with the back
                // button.
                thisActivityCivilServantsTest.setResult(200)
                thisActivityCivilServantsTest.finish()
            }

            return view
        }

        class ViewHolder {
            lateinit var line: LinearLayout
            lateinit var tvName: TextView
        }


    }


}
