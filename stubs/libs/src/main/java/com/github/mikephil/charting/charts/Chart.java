// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws its LineData inside the axes, with x labels from the x axis' formatter, y labels on both
 * sides and a legend. It always shows all the data (no zoom or pan); a tap highlights the nearest
 * entry and shows the marker there, and dragging moves the highlight along.
 */
public abstract class Chart extends View {
    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final int touchSlop;
    private LineData data;
    private IMarker marker;
    private Highlight highlight;
    private Entry highlighted;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean drawBorders;
    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeftOffset;
    private float extraRightOffset;
    private float phaseX = 1f;

    // Worked out by layoutChart() for drawing and touches.
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;
    private float[] xValues, yValues;
    private float xLabelHeight, legendWidth, legendHeight;
    private float downX, downY;
    private boolean dragging;

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        setHighlight(null, null);
    }

    /** Removes the data, so that the no-data text shows. */
    public void clear() { setData(null); }

    /**
     * This only schedules a redraw, as the ranges, labels and offsets are worked out again on
     * every draw; in MPAndroidChart it recomputes the data ranges, legend and offsets instead and
     * does not redraw by itself.
     */
    public void notifyDataSetChanged() { invalidate(); }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    /**
     * The description is kept but never drawn here, whereas MPAndroidChart draws an enabled
     * description's text near the bottom-right corner of the chart.
     */
    public Description getDescription() { return description; }
    public IMarker getMarker() { return marker; }
    public void setMarker(IMarker marker) { this.marker = marker; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public boolean isHighlightPerDragEnabled() { return highlightPerDragEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }

    /** Kept for the callers; the chart never pans, so nothing decelerates. */
    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }

    /** The chart always shows all of its data, so it never zooms. */
    public void setScaleEnabled(boolean enabled) { }
    /**
     * Both zoom setters ignore their argument, while in MPAndroidChart they turn scaling by
     * gestures on or off (pinch zoom scales both axes together).
     */
    public void setPinchZoom(boolean enabled) { }

    /** Extra room left of the chart, in dp. */
    public float getExtraLeftOffset() { return extraLeftOffset; }
    public void setExtraLeftOffset(float offset) { extraLeftOffset = offset; }
    public float getExtraRightOffset() { return extraRightOffset; }
    public void setExtraRightOffset(float offset) { extraRightOffset = offset; }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float dp(float value) { return value * density; }
    private float px(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }
    private float py(float y) { return content.bottom - (y - yMin) / (yMax - yMin) * content.height(); }

    private void text(ComponentBase component) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(component.getTextColor());
        paint.setTextSize(dp(component.getTextSize()));
    }

    /** Label positions: count evenly spread when forced, else round steps of at least the granularity. */
    private static float[] axisValues(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        float[] values;
        if (axis.isForceLabelsEnabled()) {
            values = new float[count];
            for (int i = 0; i < count; i++) values[i] = min + i * (max - min) / (count - 1);
            return values;
        }
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.max(1, Math.round(raw / magnitude));
        double interval = (step > 5 ? 10 : step) * magnitude;
        if (axis.isGranularityEnabled()) interval = Math.max(interval, axis.getGranularity());
        double first = Math.ceil(min / interval) * interval;
        int n = (int) Math.floor((max - first) / interval + 1e-6) + 1;
        values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) values[i] = (float) (first + i * interval) + 0f;
        return values;
    }

    /** Works out the axis ranges, the labels and the content rectangle. */
    private void layoutChart() {
        xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin();
        xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax();
        if (xMax <= xMin) {
            xMax = xMin + 1f;
            xMin -= 1f;
        }
        float dataMin = data.getYMin(), dataMax = data.getYMax();
        float range = dataMax == dataMin ? 1f : dataMax - dataMin;
        // 10% room above and below the data, unless the axis sets its end.
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : dataMin - range / 10;
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : dataMax + range / 10;
        if (yMax <= yMin) yMax = yMin + 1f;
        xValues = axisValues(xAxis, xMin, xMax);
        // Both y axes share these values and the range worked out from the left axis and all the
        // data, so the right axis repeats the left axis' labels and its own minimum and maximum
        // are ignored; in MPAndroidChart each y axis takes its range from the data sets that
        // depend on it, or from its own custom bounds.
        yValues = axisValues(axisLeft, yMin, yMax);

        float leftWidth = 0, rightWidth = 0;
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            text(axis);
            float widest = 0;
            for (float v : yValues) widest = Math.max(widest, paint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
            if (axis == axisLeft) leftWidth = widest + dp(5); else rightWidth = widest + dp(5);
        }
        xLabelHeight = 0;
        if (xAxis.isEnabled()) {
            text(xAxis);
            double angle = Math.toRadians(xAxis.getLabelRotationAngle());
            float h = paint.descent() - paint.ascent();
            for (float v : xValues) {
                float w = paint.measureText(xAxis.getValueFormatter().getAxisLabel(v, xAxis));
                xLabelHeight = Math.max(xLabelHeight, (float) (Math.abs(w * Math.sin(angle)) + Math.abs(h * Math.cos(angle))));
            }
            xLabelHeight += dp(5);
        }
        measureLegend();
        float pad = dp(8);
        content.set(pad + dp(extraLeftOffset) + leftWidth, pad, getWidth() - pad - dp(extraRightOffset) - rightWidth, getHeight() - pad);
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) content.top += xLabelHeight; else content.bottom -= xLabelHeight;
        if (!legend.isEnabled()) return;
        boolean sideways = legend.getOrientation() == Legend.LegendOrientation.VERTICAL
                && legend.getHorizontalAlignment() != Legend.LegendHorizontalAlignment.CENTER;
        if (sideways && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) content.left += legendWidth + pad;
        else if (sideways) content.right -= legendWidth + pad;
        else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) content.top += legendHeight + pad;
        else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) content.bottom -= legendHeight + pad;
    }

    private void measureLegend() {
        text(legend);
        boolean horizontal = legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        float line = Math.max(paint.descent() - paint.ascent(), dp(8));
        legendWidth = 0;
        legendHeight = 0;
        for (LineDataSet set : data.getDataSets()) {
            float w = dp(13) + paint.measureText(set.getLabel());
            legendWidth = horizontal ? legendWidth + w + dp(6) : Math.max(legendWidth, w);
            legendHeight = horizontal ? line : legendHeight + line + dp(3);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        layoutChart();
        paint.setStrokeWidth(1f);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        // Grid lines always take this fixed colour, while in MPAndroidChart each axis has its own
        // grid colour, gray by default.
        paint.setColor(GRID_COLOR);
        if (axisLeft.isDrawGridLinesEnabled()) {
            for (float v : yValues) canvas.drawLine(content.left, py(v), content.right, py(v), paint);
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            for (float v : xValues) canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
        }
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top : content.bottom;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        // The border uses the gray set above for the axis lines, while MPAndroidChart draws
        // borders with their own paint, black by default.
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(content, paint);
        }
        drawLines(canvas);
        drawAxisLabels(canvas);
        drawLegend(canvas);
        if (highlighted != null) {
            float x = px(highlighted.getX()), y = py(highlighted.getY());
            paint.setColor(HIGHLIGHT_COLOR);
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
            if (marker != null) {
                marker.refreshContent(highlighted, highlight);
                marker.draw(canvas, x, y);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        int saved = canvas.save();
        canvas.clipRect(content.left - dp(10), content.top - dp(10), content.right + dp(10), content.bottom + dp(10));
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int shown = (int) Math.ceil(entries.size() * phaseX);
            path.reset();
            for (int i = 0; i < shown; i++) {
                Entry e = entries.get(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY())); else path.lineTo(px(e.getX()), py(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < shown; i++) {
                float x = px(entries.get(i).getX()), y = py(entries.get(i).getY());
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                paint.setColor(Color.WHITE);
                if (set.getCircleRadius() > 2f) canvas.drawCircle(x, y, dp(2), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(dp(9));
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Entry values go through the left axis' formatter, whereas MPAndroidChart
                    // formats them with each data set's own value formatter.
                    canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(entries.get(i).getY()), x, y - dp(set.getCircleRadius() + 3), paint);
                }
            }
        }
        canvas.restoreToCount(saved);
    }

    private void drawAxisLabels(Canvas canvas) {
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            text(axis);
            boolean left = axis == axisLeft;
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - dp(5) : content.right + dp(5);
            for (float v : yValues) {
                canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis), x, py(v) - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        if (!xAxis.isEnabled()) return;
        text(xAxis);
        paint.setTextAlign(Paint.Align.CENTER);
        float angle = xAxis.getLabelRotationAngle();
        double radians = Math.toRadians(angle);
        float h = paint.descent() - paint.ascent();
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        for (float v : xValues) {
            String label = xAxis.getValueFormatter().getAxisLabel(v, xAxis);
            float w = paint.measureText(label);
            // Each label is turned about its centre, which sits half its turned size off the axis.
            float boxWidth = (float) (Math.abs(w * Math.cos(radians)) + Math.abs(h * Math.sin(radians)));
            float boxHeight = (float) (Math.abs(w * Math.sin(radians)) + Math.abs(h * Math.cos(radians)));
            float x = px(v);
            if (xAxis.isAvoidFirstLastClippingEnabled()) x = Math.max(boxWidth / 2, Math.min(x, getWidth() - boxWidth / 2));
            float y = top ? content.top - dp(5) - boxHeight / 2 : content.bottom + dp(5) + boxHeight / 2;
            int saved = canvas.save();
            canvas.rotate(angle, x, y);
            canvas.drawText(label, x, y - (paint.ascent() + paint.descent()) / 2, paint);
            canvas.restoreToCount(saved);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        text(legend);
        paint.setTextAlign(Paint.Align.LEFT);
        float pad = dp(8), form = dp(8);
        float line = Math.max(paint.descent() - paint.ascent(), form);
        Legend.LegendHorizontalAlignment h = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment v = legend.getVerticalAlignment();
        float x = h == Legend.LegendHorizontalAlignment.LEFT ? pad
                : h == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - pad - legendWidth : (getWidth() - legendWidth) / 2;
        float y = v == Legend.LegendVerticalAlignment.TOP ? pad
                : v == Legend.LegendVerticalAlignment.BOTTOM ? getHeight() - pad - legendHeight : (getHeight() - legendHeight) / 2;
        float startX = x;
        for (LineDataSet set : data.getDataSets()) {
            float cy = y + line / 2;
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(3));
            switch (legend.getForm()) {
                case CIRCLE: canvas.drawCircle(x + form / 2, cy, form / 2, paint); break;
                case SQUARE: canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint); break;
                case LINE: canvas.drawLine(x, cy, x + form, cy, paint); break;
                default: break;
            }
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x + dp(13), cy - (paint.ascent() + paint.descent()) / 2, paint);
            if (legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
                x += dp(13) + paint.measureText(set.getLabel()) + dp(6);
            } else {
                x = startX;
                y += line + dp(3);
            }
        }
    }

    private void setHighlight(Highlight h, Entry e) {
        highlight = h;
        highlighted = e;
        invalidate();
    }

    /** Highlights the entry closest in x (then in y) to the touch; with toggle, touching it again clears it. */
    private void highlightNearest(float x, float y, boolean toggle) {
        Highlight best = null;
        Entry bestEntry = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float dx = Math.abs(px(e.getX()) - x), dy = Math.abs(py(e.getY()) - y);
                if (dx < bestDx - 0.5f || (dx <= bestDx + 0.5f && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                    bestEntry = e;
                }
            }
        }
        if (toggle && bestEntry == highlighted) setHighlight(null, null); else setHighlight(best, bestEntry);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0 || content.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                if (dragEnabled && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) dragging = true;
                if (dragging && dragEnabled && highlightPerDragEnabled) highlightNearest(event.getX(), event.getY(), false);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    highlightNearest(event.getX(), event.getY(), true);
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
