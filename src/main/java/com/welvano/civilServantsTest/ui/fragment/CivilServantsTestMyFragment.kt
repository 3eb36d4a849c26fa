/*
 * Shows a row of label radio buttons built from strList and a list filled with fixed sample
 * testBean entries. initView runs from onActivityCreated and again on every onResume. It adds the
 * buttons only when the group is empty, checks button 0 and installs a new adapter each time.
 * initCheck, also run on resume, installs the listener that sets every button to normal weight and
 * then bolds the checked one. newInstance creates the fragment with an empty arguments bundle.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.testBean

class CivilServantsTestMyFragment : BaseFragment() {

    /**
     * Set in onActivityCreated before the first initView. onResume relies on it having been set.
     */
    lateinit var inflater: LayoutInflater

    var testBeanList: ArrayList<testBean>? = null

    val a = 1
    val b = 1

    lateinit var listAdapter: ListAdapter

    val strList = arrayOf(
            "物业服务", "教育", "医疗卫生", "劳动保障", "交通出行", "投资服务", "关于左邻右里")

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_my, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        inflater = LayoutInflater.from(activity)
        initView()
    }

    override fun onResume() {
        super.onResume()
        initView()
        initCheck()
    }

    fun initView() {
        // The guard stops buttons being added twice on later resumes. Each button's id is its
        // index in strList (0 to 6), so check(0) selects the first label.
        if ((requireView().findViewById<RadioGroup>(R.id.radioGroupLable) as RadioGroup).childCount == 0) for (d in 0 until strList.size) {
            val radioButton = inflater.inflate(R.layout.item_homelabel, null) as RadioButton
            radioButton.id = d
            radioButton.text = strList[d]
            (requireView().findViewById<RadioGroup>(R.id.radioGroupLable) as RadioGroup).addView(radioButton)
        }
        (requireView().findViewById<RadioGroup>(R.id.radioGroupLable) as RadioGroup).check(0)

        testBeanList = ArrayList()
        testBeanList!!.add(testBean("测试数据0", 0))
        testBeanList!!.add(testBean("测试数据1", 4))
        testBeanList!!.add(testBean("测试数据2", 2))
        testBeanList!!.add(testBean("测试数据3", 3))
        testBeanList!!.add(testBean("测试数据4", 4))

        // A new adapter is built on every call, so the sample list is reloaded rather than
        // appended to.
        listAdapter = ListAdapter(context!!)
        listAdapter.addDataAndNotify(testBeanList!!)
        (requireView().findViewById<ListView>(R.id.listNews) as ListView).adapter = listAdapter
    }

    private fun initCheck() {

        (requireView().findViewById<RadioGroup>(R.id.radioGroupLable) as RadioGroup).setOnCheckedChangeListener { radioGroup, checkedId ->

            // Index of the last label button
            val childCount = (requireView().findViewById<RadioGroup>(R.id.radioGroupLable) as RadioGroup).childCount - 1

            if (childCount >= 0) {
                var index = 0
                while (true) {
                    ((requireView().findViewById<RadioGroup>(R.id.radioGroupLable) as RadioGroup).getChildAt(index) as RadioButton)
                            .typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    if (index == childCount) {
                        break
                    }
                    index++
                }
            }

            (radioGroup.findViewById<View>(checkedId) as RadioButton)
                    .typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }

    }

    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }

    /**
     * Recycles rows through a ViewHolder kept in the view tag and shows each item's text.
     */
    class ListAdapter(var context: Context) : BaseAdapter<testBean>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val `object` = getItem(position)
            val viewHolder: ViewHolder
            val view: View
            if (convertView == null) {
                viewHolder = ViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.activity_text, null)
                viewHolder.textView = view.findViewById<View>(R.id.text_name) as TextView
                view.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                view = convertView
            }
            viewHolder.textView.text = `object`.text
            return view
        }

        class ViewHolder {
            lateinit var textView: TextView
        }
    }

    companion object {

        /**
         * Returns a new fragment with an empty arguments bundle.
         */
        fun newInstance(): CivilServantsTestMyFragment {
            val fragment = CivilServantsTestMyFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
