// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(LineDataSet set) { dataSets.add(set); }
    public List<LineDataSet> getDataSets() { return dataSets; }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) count += set.getEntries().size();
        return count;
    }

    /**
     * Bounds are rescanned on every call, so they follow entries changed in place; the library
     * keeps cached bounds until notifyDataChanged.
     */
    public float getXMin() { return bound(true, true); }
    public float getXMax() { return bound(true, false); }
    public float getYMin() { return bound(false, true); }
    public float getYMax() { return bound(false, false); }

    private float bound(boolean x, boolean min) {
        float bound = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                float v = x ? e.getX() : e.getY();
                bound = min ? Math.min(bound, v) : Math.max(bound, v);
            }
        }
        return bound;
    }
}
