// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMinimum;
    private float axisMaximum;
    private boolean axisMinCustom;
    private boolean axisMaxCustom;

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new ValueFormatter();
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public float getGranularity() { return granularity; }

    /** The smallest step between labels; also turns the granularity on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public int getLabelCount() { return labelCount; }
    /**
     * Unlike MPAndroidChart, where this one-argument form also turns forced labels off, this stub
     * leaves the force flag as it was.
     */
    public void setLabelCount(int count) { labelCount = Math.max(2, Math.min(25, count)); }

    /** With force, exactly count labels spread evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    public boolean isForceLabelsEnabled() { return forceLabels; }

    /** Whether the minimum was set; otherwise the chart follows the data. */
    public boolean isAxisMinCustom() { return axisMinCustom; }
    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        axisMinCustom = true;
    }

    public boolean isAxisMaxCustom() { return axisMaxCustom; }
    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        axisMaxCustom = true;
    }
}
