// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

/** Turns values into text; by default up to two decimals. */
public class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#.##");

    public String getFormattedValue(float value) { return format.format(value + 0f); }
    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }
}
