package com.lorrarex.home.ui.widget

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.lorrarex.home.R

/**
 * Shows the date label of the touched point (from the x axis formatter, which reads dates) and
 * its value with unit, centred above the point.
 */
open class GrowthRecordMarkView(
    context: Context,
    private val formatter: ValueFormatter,
    dates: List<String>,
    private val unit: String = "分钟"
) : MarkerView(context, R.layout.marker_chart) {
    private val tvContent: TextView = findViewById(R.id.tvContent)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        e?.let { tvContent.text = "${formatter.getAxisLabel(it.x, XAxis())}\n${it.y.toInt()}$unit" }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF = MPPointF(-width / 2f, -height.toFloat())
}
