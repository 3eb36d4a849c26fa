/*
 * Shows a wheel, docked at the bottom of the screen, with the current year and the nine years
 * before it. When the confirm button is tapped, it returns the chosen year in the "year" extra
 * with result code 200. The wheel listener keeps index up to date, and the button handler reads
 * it.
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

/**
 * 选择年份
 */
class ChooseYearActivity : Activity() {
	var yearList = LinkedList<String>()//年份
	var index: Int = 1

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_mold_choose_year)
		val window = window
		val layoutParams = window.attributes
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
		window.setGravity(Gravity.BOTTOM)
		window.attributes = layoutParams
		window.decorView.setPadding(0, 0, 0, 0)

		initView()
	}

	private fun initView() {
		val btnSure = findViewById(R.id.btn_sure) as TextView
		btnSure.setOnClickListener { v ->
			onClickListener(v.id)
		}

		//获取当前时间
		val c = Calendar.getInstance()
		val year = c.get(Calendar.YEAR)
		// If the current year is Y, the list becomes "", Y, Y-1 … Y-9, "": twelve entries, with
		// real years at indices 1 to 10 and blank padding at each end.
		for (i in 0..9) {
			yearList.add((year - i).toString())
		}
		yearList.add(0, "")
		yearList.add("")

		val wheelView = findViewById(R.id.wheel) as WheelView1
		wheelView.setItems(yearList)
		// Looks up the same view as wheelView a second time.
		val wheel = findViewById(R.id.wheel) as WheelView1
		wheel.setOnWheelViewListener(object : WheelView1.OnWheelViewListener() {
			override fun onSelected(selectedIndex: Int, item: String) {
				index = selectedIndex
			}
		})
	}

	fun onClickListener(id: Int) {
		when (id) {
			R.id.btn_sure -> {
				val intent = Intent()
				// index stays 1, the first real year, until the wheel reports a selection.
				intent.putExtra("year", yearList[index])
				// Callers must test for 200 rather than RESULT_OK to pick up the year.
				setResult(200, intent)
				finish()
			}
		}
	}
}
