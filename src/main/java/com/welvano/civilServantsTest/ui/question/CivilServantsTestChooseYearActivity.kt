/*
 * Shows a bottom-sheet wheel listing the current year and the nine years before it, with a blank
 * entry at each end. The wheel listener records the selected index. The confirm button returns the
 * string at that index under "year", with result code 200, and then closes.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.ui.view.WheelView1

import java.util.Calendar
import java.util.LinkedList

class CivilServantsTestChooseYearActivity : Activity() {
    var yearList = LinkedList<String>()
    /**
     * Index 0 is a blank entry, so this starts at 1, the first real year, as the wheel does.
     */
    var indexChooseYear = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mold_choose_year)
        val window = window
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM)
        window.attributes = lp
        window.decorView.setPadding(0, 0, 0, 0)
        initChooseYearView()
    }

    private fun initChooseYearView(){
        findViewById<TextView>(R.id.btn_sure).setOnClickListener{v -> onClickListener(v.id)}
        //最近十年的年份，首尾各加一个空项
        val yearCalendar = Calendar.getInstance().get(Calendar.YEAR)
        // The years are added newest first. After the two blanks are added, indices 1 to 10 hold
        // years and indices 0 and 11 are blank, twelve entries in all.
        for (i in (0..9)) {
            yearList.add((yearCalendar - i).toString())
        }
        yearList.add(0, "")
        yearList.add("")
        findViewById<WheelView1>(R.id.wheel).setItems(yearList)
        findViewById<WheelView1>(R.id.wheel).setOnWheelViewListener(object : WheelView1.OnWheelViewListener() {
            // selectedIndex is used directly as an index into yearList, and the year string passed
            // in is ignored.
            override fun onSelected(selectedIndex: Int, year: String) {
                indexChooseYear = selectedIndex
            }
        })
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_sure -> {
                val intentSure = Intent()
                // If the wheel never reports a selection, index 1 returns the current year.
                intentSure.putExtra("year", yearList[indexChooseYear])
                // The result code is 200 rather than RESULT_OK, so the caller has to test for 200.
                setResult(200, intentSure)
                finish()
            }
            else -> {}
        }
    }

    //类型参数
    class A<T>(val t:T,val t2:T,val t3:T)
    class Apple(var name:String)

    fun mainChooseYear(args: Array<String>) {
        var a: Int?
        a = 12
        val four = A(a, "String", Apple("苹果"))
        A(a, "String", Apple("苹果"))
        val any = four.t3
        println(any)

        val name = (any as Apple).name
        println(name)

        val arrsList = arrayListOf("String", 1, 1.2f, Apple("苹果"))
        for (i in arrsList) {
            println(i)
        }
    }
}
