/*
 * Shows a screen of knowledge challenge statistics: it asks HomeViewModel for challenge growth
 * data, writes the headline counts into text views and plots four mastery series on a line chart.
 * Each request shows a loading dialog, and the observer dismisses it on both success and failure.
 * A successful result flows into showChart, which turns each list into chart entries through
 * createEntries, uses divideNum to set how many x-axis labels appear, and formats each x index
 * back into a month-day label from the matching date string. The same date list and formatter are
 * handed to the marker view, so its popup lines up with the axis.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityKnowledgeChallengBinding
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.ui.widget.KnowledgeNumLineChartMarkView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class KnowledgeChallengeActivity :
    ZKBaseActivity<ActivityKnowledgeChallengBinding, HomeViewModel>() {
    /**
     * Gray is used for all axis text; the other four colors each mark one mastery series.
     */
    private val gray = Color.parseColor("#999999")
    private val orange = Color.parseColor("#FC724E")
    private val blue = Color.parseColor("#0A89ED")
    private val purple = Color.parseColor("#A69CFF")
    private val yellow = Color.parseColor("#FFBF23")
    override fun initContentView(savedInstanceState: Bundle?): Int =
        R.layout.activity_knowledge_challeng

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        binding.ivBack.singleClick {
            finish()
        }
        // The challenge screen is started first, and shared audio playback is paused only if it is
        // currently playing.
        binding.ivGotoChallenge.singleClick {
            startActivity(Intent(this, ChallengeActivity::class.java))
            if (AudioPlayServiceManager.isPlaying()) {
                AudioPlayServiceManager.pause()
            }
        }
        // A request is made here and again in onResume, and the observer below handles every
        // result, so each return to this screen refreshes the numbers and the chart.
        loadChallengeGrowthData()
        observeState(viewModel.challengeGrowth) {
            onSuccess {
                dismissDialog()
                binding.tvChallengNumber.text = it.challengeNum.toString()
                binding.tvMasteredQuantity.text =
                    it.questionChallengeStatusVO?.fullyMastered.toString()
                binding.tvTotalAnswersQuantity.text = it.aggregateCount.toString()
                // A missing curve object turns every series into an empty list, which showChart
                // treats as having nothing to plot.
                val fullyMastered = it.challengeGrowthCurve?.fullyMastered ?: emptyList()
                val familiar = it.challengeGrowthCurve?.familiar ?: emptyList()
                val fuzzy = it.challengeGrowthCurve?.fuzzy ?: emptyList()
                val unfamiliar = it.challengeGrowthCurve?.unfamiliar ?: emptyList()
                val readDates = it.challengeGrowthCurve?.recordDate ?: emptyList()
                showChart(fullyMastered, familiar, fuzzy, unfamiliar, readDates)
            }
            onFailed {
                dismissDialog()
                toast("获取挑战成长数据失败")
            }
        }
    }

    private fun loadChallengeGrowthData() {
        showDialog()
        viewModel.getChallengeGrowth()
    }

    override fun onResume() {
        super.onResume()
        loadChallengeGrowthData()
    }

    fun showChart(
        fullyMastered: List<Int>, familiar: List<Int>, fuzzy: List<Int>, unfamiliar: List<Int>,
        readDates: List<String>
    ) {
        // Clearing first removes the previous response's data and marker, so a refresh never
        // stacks datasets on top of old ones.
        binding.chart.clear()
        binding.chart.legend.form = Legend.LegendForm.CIRCLE
        binding.chart.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        binding.chart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        binding.chart.legend.orientation = Legend.LegendOrientation.HORIZONTAL
        // With no dates or with all four series empty, the chart keeps only the legend settings
        // and is redrawn in its cleared state.
        if (readDates.isEmpty() || (fullyMastered.isEmpty() && familiar.isEmpty() && fuzzy.isEmpty() && unfamiliar.isEmpty())) {
            binding.chart.invalidate()
            return
        }
        binding.chart.setDrawBorders(false)
        //数据描述
        binding.chart.description.isEnabled = false

        binding.chart.apply {
            setTouchEnabled(true)
            dragDecelerationFrictionCoef = 0.9f
            isDragEnabled = true
            setScaleEnabled(false) //不可缩放
            setDrawGridBackground(false)
            isHighlightPerDragEnabled = true
            setPinchZoom(true) //当为true，x,y轴缩放比例一致，为false，按照各自比例
            animateX(500)
            setExtraLeftOffset(15f)  // 左侧额外偏移，防止看不到图表内容
            setExtraRightOffset(15f) // 右侧额外偏移
        }
        // The four datasets share one style and differ only in color and label; the legend lists
        // them in the order they are added.
        val data = LineData()
        val fullyMasteredSet =
            LineDataSet(createEntries(fullyMastered, readDates), "完全掌握的").apply {
                color = blue
                lineWidth = 2f
                circleRadius = 4f
                setDrawValues(false)
                setCircleColor(color)
            }
        data.addDataSet(fullyMasteredSet)
        val familiarSet = LineDataSet(createEntries(familiar, readDates), "熟悉的").apply {
            color = orange
            lineWidth = 2f
            circleRadius = 4f
            setDrawValues(false)
            setCircleColor(color)
        }
        data.addDataSet(familiarSet)
        val fuzzySet = LineDataSet(createEntries(fuzzy, readDates), "模糊的").apply {
            color = purple
            lineWidth = 2f
            circleRadius = 4f
            setDrawValues(false)
            setCircleColor(color)
        }
        data.addDataSet(fuzzySet)
        val unfamiliarSet =
            LineDataSet(createEntries(unfamiliar, readDates), "不熟悉的").apply {
                color = yellow
                lineWidth = 2f
                circleRadius = 4f
                setDrawValues(false)
                setCircleColor(color)
            }
        data.addDataSet(unfamiliarSet)
        //X轴设置显示位置在底部
        val xAxis = binding.chart.xAxis
        xAxis.apply {
            // 基础设置
            position = XAxis.XAxisPosition.BOTTOM
            textSize = 9f
            textColor = gray
            granularity = 1f

            setDrawGridLines(false)
            setDrawAxisLine(false)
            xAxis.labelRotationAngle = -45f

            // Label density example: 15 dates give divide 1 and 15 falls in 12..20, so labelCount
            // is 7; 45 dates give divide 2 and 22 falls in 21..30, so labelCount is 45 / 6 = 7; 60
            // dates give divide 2 and 30, so labelCount is 10.
            val count = readDates.size
            val divide = divideNum(count)
            if (count > 1) {
                when {
                    count / divide in 12..20 ->
                        labelCount = count / (divide * 2)                // 间隔2天
                    count / divide in 21..30 ->
                        labelCount = count / (divide * 3)                // 间隔3天
                    else -> labelCount = count / divide
                }
            } else {
                // A single date still gets two axis labels.
                labelCount = 2
            }
            valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase): String {
                    // The axis value is an entry index, so it is range-checked against readDates
                    // before toInt truncates it into a list index.
                    return if (readDates.isNotEmpty() && value < readDates.size && value >= 0) {
                        val dateStr = readDates[value.toInt()]
                        // Each label parses the stored yyyy-MM-dd string and rebuilds it as month
                        // and day, for example 2 becomes "03-07" when readDates[2] is
                        // "2024-03-07".
                        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val date: Date? = try {
                            formatter.parse(dateStr)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                            null
                        }
                        date?.let {
                            SimpleDateFormat(
                                "MM",
                                Locale.getDefault()
                            ).format(it)
                        } + "-" + date?.let {
                            SimpleDateFormat(
                                "dd",
                                Locale.getDefault()
                            ).format(it)
                        }
                    } else {
                        ""
                    }
                }
            }
        }
        val leftAxis = binding.chart.axisLeft
        leftAxis.setTextColor(gray)
        val rightAxis = binding.chart.axisRight
        rightAxis.setTextColor(gray)
        leftAxis.textSize = 9f
        rightAxis.textSize = 9f
        //设置标记视图
        val mv = KnowledgeNumLineChartMarkView(mActivity, xAxis.valueFormatter, readDates)
        mv.chartView = binding.chart
        binding.chart.marker = mv
        // Data is assigned last, once the axes, formatter and marker are already set up for it.
        binding.chart.data = data
    }

    private fun createEntries(values: List<Int>, dates: List<String>): List<Entry> {
        // zip stops at the shorter list, so 5 dates and 3 values give 3 entries at x 0, 1 and 2; x
        // is the position in the list, never the date itself.
        return dates.zip(values).mapIndexed { index, pair ->
            Entry(index.toFloat(), pair.second.toFloat())
        }
    }
    /**
     * Returns how many 30-date blocks the total covers, rounded up and never below 1: 61 gives 3,
     * 60 gives 2, 30 gives 1, and anything under 30, including 0, gives 1.
     */
    private fun divideNum(totalCount: Int): Int {
        return when {
            totalCount > 30 -> {
                if (totalCount % 30 != 0) {
                    1 + (totalCount / 30)
                } else {
                    totalCount / 30
                }
            }
            totalCount < 30 -> 1
            else -> totalCount / 30
        }
    }
}
