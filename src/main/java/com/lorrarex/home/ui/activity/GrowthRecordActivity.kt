/*
 * Shows a child's growth record. On start it requests data for the current filter (the month
 * filter by default) from HomeViewModel, and each successful result fills the summary text views
 * and redraws a two-line chart of listening and reading time per date. The two filter buttons
 * change the shared type field, restyle themselves and request data again, so every filter change
 * ends in the same success or failure callback. showChart rebuilds the chart from scratch on each
 * call, and createEntriesInMinutes turns second counts into minute points indexed by date
 * position.
 */
package com.lorrarex.home.ui.activity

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
import com.lorrarex.home.bean.GrowthRecordBean
import com.lorrarex.home.databinding.ActivityGrowthRecordBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.ui.widget.GrowthRecordMarkView
import com.lorrarex.home.utils.CommonUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.ceil

class GrowthRecordActivity : ZKBaseActivity<ActivityGrowthRecordBinding, HomeViewModel>() {
    /**
     * Holds the most recent successfully loaded record and stays null until the first success
     * arrives.
     */
    var growthRecord : GrowthRecordBean? = null

    private val TYPE_ALL = 2
    private val TYPE_MONTH = 1
    /**
     * The current filter sent to getReadGrowth; the click handlers change it, and
     * updateFilterButtonState reads it to decide which button looks selected.
     */
    private var type = TYPE_MONTH
    private val gray = Color.parseColor("#999999")
    private val orange = Color.parseColor("#FFFFA54B")
    private val green = Color.parseColor("#FF2CD9C5")

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_growth_record
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    /**
     * The observer is registered after the first request is sent; the dialog shown here is
     * dismissed by either the success or the failure branch below.
     */
    override fun initData() {
        showDialog()
        binding.ivBack.singleClick {
            finish()
        }

        initTimeFilter()
        viewModel.getReadGrowth(type)

        observeState(viewModel.growthRecordData) {
            onSuccess {
                growthRecord = it

                binding.tvChallengNumber.text = it.readNum.toString()
                binding.tvMasteredQuantity.text = it.fullyMastered.toString()

                binding.tvTotalAnswersQuantity.text = CommonUtils.secondsToMinutes(it.readDuration).toString()

                binding.tvContent.text =
                    "小朋友，你已经累计挑战了${it.challengeQuestionNum}道历史知识题，涉及历史知识${it.challengeArticleNum}个，" +
                            "答对了${it.rightQuestionNum}道题目，继续加油哦!"

                val data = it.readGrowthCure
                // When the curve is null, showChart gets no lists and shows its no-data state
                // instead of the previous filter's lines.
                showChart(data?.hearDuration, data?.readDuration, data?.recordDate)

                dismissDialog()
            }
            // On failure the summary texts and chart keep whatever the previous success showed,
            // since nothing is reset here.
            onFailed {
                dismissDialog()
                toast(it.errorMsg)
            }
        }
    }

    //时间过滤
    private fun initTimeFilter() {
        binding.run {
            tvMonthFilter.singleClick {
                // Clicking the filter that is already selected does nothing, so no duplicate
                // request is sent.
                if (type != TYPE_MONTH) {
                    type = TYPE_MONTH
                    updateFilterButtonState()
                    this@GrowthRecordActivity.viewModel.getReadGrowth(type)
                }
            }

            tvAllFilter.singleClick {
                if (type != TYPE_ALL) {
                    type = TYPE_ALL
                    updateFilterButtonState()
                    this@GrowthRecordActivity.viewModel.getReadGrowth(type)
                }
            }
        }
    }

    /**
     * Changes only styling: the selected button gets its select drawable and white text, the other
     * its normal drawable and dark text.
     */
    private fun updateFilterButtonState() {
        binding.run {
            if (type == TYPE_MONTH) {
                tvMonthFilter.setBackgroundResource(R.drawable.bg_growth_record_month_select)
                tvMonthFilter.setTextColor(resources.getColor(R.color.white ))

                tvAllFilter.setBackgroundResource(R.drawable.bg_growth_record_all_normal)
                tvAllFilter.setTextColor(Color.parseColor("#514944"))

            } else {
                tvAllFilter.setBackgroundResource(R.drawable.bg_growth_record_all_select)
                tvAllFilter.setTextColor(resources.getColor(R.color.white ))

                tvMonthFilter.setBackgroundResource(R.drawable.bg_growth_record_month_normal)
                tvMonthFilter.setTextColor(Color.parseColor("#514944"))
            }
        }
    }

    /**
     * 显示图表数据
     *
     * @param hearDuration 听故事时长列表
     * @param readDuration 阅读时长列表
     * @param readDates 日期列表
     */
    fun showChart(hearDuration: List<Int>?, readDuration: List<Int>?, readDates: List<String>?) {
        println("showChart调用: hearDuration=$hearDuration, readDuration=$readDuration, readDates=$readDates")
        // Clearing first removes the previous lines and marker, so an early return below leaves an
        // empty chart that shows the no-data text set next.
        binding.chart.clear()
        binding.chart.legend.form = Legend.LegendForm.CIRCLE
        binding.chart.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        binding.chart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        binding.chart.legend.orientation = Legend.LegendOrientation.HORIZONTAL
        binding.chart.setNoDataText("没有数据")
        binding.chart.setNoDataTextColor(Color.parseColor("#999999"))

        // 检查数据是否有效
        if (readDates.isNullOrEmpty() || (hearDuration.isNullOrEmpty() && readDuration.isNullOrEmpty())) {
            // 显示无数据状态
            binding.chart.invalidate()
            return
        }

        binding.chart.setDrawBorders(false)
        binding.chart.description.isEnabled = false
        binding.chart.setTouchEnabled(true)
        binding.chart.dragDecelerationFrictionCoef = 0.9f
        binding.chart.isDragEnabled = true
        binding.chart.setScaleEnabled(false)
        binding.chart.setDrawGridBackground(false)
        binding.chart.isHighlightPerDragEnabled = true
        binding.chart.setPinchZoom(true)
        binding.chart.animateX(500)
        binding.chart.extraLeftOffset = 15f
        binding.chart.extraRightOffset = 15f
        val xAxis = binding.chart.xAxis
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String {
                // Maps an x value back to a date position, e.g. value 2.0 gives readDates[2],
                // reformatted from year-month-day to month-day; values outside the list get an
                // empty label.
                return if (!readDates.isNullOrEmpty()) {
                    val index = value.toInt()
                    if (index >= 0 && index < readDates.size) {
                        val dateStr = readDates[index]
                        val date = try {
                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateStr)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                            null
                        }
                        val monthFormat = SimpleDateFormat("MM", Locale.getDefault())
                        val dayFormat = SimpleDateFormat("dd", Locale.getDefault())
                        val month = if (date != null) monthFormat.format(date) else null
                        val day = if (date != null) dayFormat.format(date) else null
                        "$month-$day"
                    } else {
                        ""
                    }
                } else {
                    ""
                }
            }
        }
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 9f
        xAxis.textColor = gray
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.labelRotationAngle = -45f
        xAxis.isGranularityEnabled = true
        xAxis.setAvoidFirstLastClipping(true)
        xAxis.axisMinimum = 0f

        // X runs from 0 to the last date index, so 7 dates give an axis of 0 to 6 with 7 labels,
        // matching the entry x values made by createEntriesInMinutes.
        xAxis.axisMaximum = (readDates.size - 1).toFloat()

        xAxis.setLabelCount(readDates.size, false)
        // Both sets take their x positions from readDates, so the orange listening line and the
        // green reading line share the same date labels.
        val hearSet = LineDataSet(createEntriesInMinutes(hearDuration, readDates), "听故事时长")
        hearSet.color = orange
        hearSet.setDrawValues(false)
        hearSet.setCircleColor(hearSet.color)
        hearSet.lineWidth = 2f
        hearSet.circleRadius = 4f
        val readSet = LineDataSet(createEntriesInMinutes(readDuration, readDates), "阅读时长")
        readSet.color = green
        readSet.setDrawValues(false)
        readSet.setCircleColor(readSet.color)
        readSet.lineWidth = 2f
        readSet.circleRadius = 4f
        val lineData = LineData()
        lineData.addDataSet(hearSet)
        lineData.addDataSet(readSet)
        val axisLeft = binding.chart.axisLeft
        axisLeft.textColor = gray
        val axisRight = binding.chart.axisRight
        axisRight.textColor = gray
        axisLeft.textSize = 9f
        axisRight.textSize = 9f
        // Both y axes are pinned to start at zero rather than at the smallest plotted value.
        axisLeft.axisMinimum = 0f
        axisRight.axisMinimum = 0f
        // The marker receives the same formatter and date list that produce the axis labels.
        val marker = GrowthRecordMarkView(mActivity, xAxis.valueFormatter, readDates)
        marker.setChartView(binding.chart)
        binding.chart.marker = marker
        binding.chart.data = lineData
        // notifyDataSetChanged makes the chart recompute its value ranges from the new LineData
        // before invalidate draws it.
        binding.chart.notifyDataSetChanged() // 先通知数据变化
        binding.chart.invalidate() // 再重新绘制
    }

    /**
     * 将秒数据转换为分钟显示
     *
     * @param values 数据列表（秒）
     * @param dates 日期列表
     * @return 转换后的图表数据点列表
     */
    private fun createEntriesInMinutes(values: List<Int?>?, dates: List<String?>?): List<Entry> {
        // zip pairs each date with the duration at the same position and stops at the shorter
        // list, so a null values list yields no points. Each point's x is its position, and its y
        // is the seconds rounded up to whole minutes, e.g. 90 seconds gives ceil(1.5) = 2 and 60
        // seconds gives 1.
        return dates!!.zip((values ?: emptyList()))
            .mapIndexed({ index, (_, value) ->
                // 直接使用传入的值，转换为分钟
                Entry(index.toFloat(), ceil(value!!.toFloat() / 60f))
            })
    }
}
