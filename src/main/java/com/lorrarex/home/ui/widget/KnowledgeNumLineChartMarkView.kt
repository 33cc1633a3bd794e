/*
 * Same chart marker as GrowthRecordMarkView, but with the unit 个 after each value.
 */
package com.lorrarex.home.ui.widget

import android.content.Context
import com.github.mikephil.charting.formatter.ValueFormatter

class KnowledgeNumLineChartMarkView(context: Context, formatter: ValueFormatter, dates: List<String>) :
    GrowthRecordMarkView(context, formatter, dates, "个")
