/*
 * Turns a list of dated prices into a hellocharts line chart. getAxisXLables rebuilds the shared
 * point list, X label list and maxPrice from that list, then calls initLineChart. initLineChart
 * wraps those lists in a styled, filled curve, adds bottom and left axes, enables vertical zoom
 * and sets a viewport running from zero to a margin above the highest price. All state lives in
 * the instance and is cleared on each call, so one instance can redraw charts. The two lists must
 * be complete before initLineChart runs.
 */
package com.welvano.civilServantsTest.utils

import android.graphics.Color
import android.util.Log

import com.welvano.civilServantsTest.bean.CivilServantsTestAtcPriceList as AtcPriceList

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter
import lecho.lib.hellocharts.gesture.ContainerScrollType
import lecho.lib.hellocharts.gesture.ZoomType
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.ValueShape
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView

class ChatViewUtils {

    /**
     * One point per list entry: x is the entry's position, and y is its price.
     */
    val mPointValues = ArrayList<PointValue>()


    /**
     * Labels share the points' x positions, so each date sits under its own point.
     */
    val mAxisXValues = ArrayList<AxisValue>()

    /**
     * Reset at the start of each getAxisXLables call, so the Y top follows the highest price of
     * the current list.
     */
    var maxPrice = 0.0
    /**
     *
     * 获取X轴的标注
     */
    fun getAxisXLables(list: List<AtcPriceList.Bean>, lineChart: LineChartView) {
        mPointValues.clear()
        mAxisXValues.clear()
        maxPrice = 0.0
        for (i in list.indices) {
            val bean = list[i]
            // Using the index rather than the date as x spaces the points evenly, whatever the
            // gaps between dates.
            mAxisXValues.add(AxisValue(i.toFloat()).setLabel(bean.date))
            mPointValues.add(PointValue(i.toFloat(), bean.price.toFloat()))
            // maxPrice starts at 0, so an empty list, or prices all at or below 0, leave it at 0.
            if (bean.price > maxPrice) {
                maxPrice = bean.price
            }
            Log.e("XXXX", "XXXXXX趋势图=" + i + "=" + bean.price.toFloat())
        }
        // Runs only after both lists and maxPrice are complete, because the chart setup reads all
        // three.
        initLineChart(lineChart)//初始化
    }

    /**
     * 初始化LineChart的一些设置
     */
    private fun initLineChart(lineChart: LineChartView) {

        //图表的每个点的显示标签
        val formatter = SimpleLineChartValueFormatter(2)

        val line = Line(mPointValues).setColor(Color.parseColor("#ff5b5b")) //折线的颜色

        val lines = ArrayList<Line>()
        line.setStrokeWidth(1) //线条的粗细
        line.setAreaTransparency(50) //填充区域的透明度
        line.setShape(ValueShape.CIRCLE) //折线图上每个数据点的形状  这里是圆形
        line.setCubic(true) //曲线是否平滑，即是曲线还是折线
        line.setFilled(true) //是否填充曲线的面积
        line.setHasLabels(true) //曲线的数据坐标是否加上备注
        line.setPointRadius(3)
        line.setFormatter(formatter)
        line.setHasLines(true) //是否用直线连接点
        line.setHasPoints(true) //是否显示圆点 如果为false 则没有原点只有点显示（每个数据点都是个大的圆点）
        lines.add(line)
        val data = LineChartData()
        data.setLines(lines)
        //坐标轴
        val axisX = Axis() //X轴
        axisX.setHasTiltedLabels(false)  //X坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(Color.parseColor("#ff5b5b"))  //设置字体颜色
        axisX.setTextSize(8)  //设置字体大小
        axisX.setMaxLabelChars(2) //标签最多显示的字符数
        axisX.setValues(mAxisXValues)  //填充X轴的坐标名称
        data.axisXBottom = axisX //x 轴在底部
        axisX.setHasLines(true) //x 轴分割线


        val axisLeft = Axis()    //Y轴
        axisLeft.setName("")  //设置Y轴的单位 或者自定义其他描述
        axisLeft.setTextSize(8)  //设置字体大小
        axisLeft.setMaxLabelChars(2) //标签最多显示的字符数
        axisLeft.setTextColor(Color.parseColor("#ff5b5b"))  //设置字体颜色
        data.axisYLeft = axisLeft  //Y轴设置在左边


        //设置行为属性，支持缩放、滑动以及平移
        lineChart.isInteractive = true
        lineChart.isZoomEnabled = true
        lineChart.zoomType = ZoomType.VERTICAL
        lineChart.setMaxZoom(1f)//缩放比例  
        lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL)
        lineChart.lineChartData = data

        //设置数据后再设置视口，Y轴上限在最大价格之上留出余量，下限为0
        val v = Viewport(lineChart.maximumViewport)
        // The margin depends on scale. maxPrice 7.5 gives a top of 7 + 2 = 9, and 23.8 gives 23 +
        // 10 = 33. An empty list gives a top of 2.
        if (maxPrice < 10) {
            v.top = maxPrice.toInt() + 2f
        } else {
            v.top = maxPrice.toInt() + 10f
        }
        v.bottom = 0f
        lineChart.maximumViewport = v
        // Both viewports get the same box, so the chart opens showing the whole range from 0 to
        // the top.
        lineChart.currentViewport = v
        lineChart.onValueTouchListener = OnValueTouchListener()
    }
}
