package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MPAndroidChart 2.1.x's LineChart (the library is not served by any registry here):
 * a view that draws the lines of its LineData over the x labels, with value axes, grid lines,
 * point circles, legend and description. Both value axes share one range, from zero (or the lowest
 * value, when below zero) to the highest value, rounded to the label steps. The chart is not
 * zoomed or dragged, so the range always covers all the data; the touch, zoom, highlight and marker settings have
 * nothing to act on.
 */
public class LineChart extends View {

    private LineData mData;
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private boolean mDrawGridBackground = true;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * The flag is ignored here; in the library it refits the value range to the entries in view
     * while the chart scrolls, but this chart never scrolls, so every entry is always in view.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        if (!hasEntries()) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                text(Color.rgb(247, 189, 51), 12f * dp, Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }

        // Value range and label step
        float min = 0f;
        float max = 0f;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (max == min) {
            max = min + 1f;
        }
        int labels = mAxisLeft.isEnabled() ? mAxisLeft.getLabelCount() : mAxisRight.getLabelCount();
        boolean force = mAxisLeft.isEnabled() ? mAxisLeft.isForceLabelsEnabled() : mAxisRight.isForceLabelsEnabled();
        float step = (max - min) / (labels - 1);
        if (!force) {
            step = roundStep(step);
            min = (float) Math.floor(min / step) * step;
            max = (float) Math.ceil(max / step) * step;
        }

        // Content area, leaving room for the labels
        float pad = 8f * dp;
        RectF area = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
        if (mAxisLeft.isEnabled()) {
            area.left += labelWidth(mAxisLeft, min, max, step, dp) + pad;
        }
        if (mAxisRight.isEnabled()) {
            area.right -= labelWidth(mAxisRight, min, max, step, dp) + pad;
        }
        if (mXAxis.isEnabled()) {
            float height = mXAxis.getTextSize() * dp + pad;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                area.bottom -= height;
            } else {
                area.top += height;
            }
        }
        if (mLegend.isEnabled() || (mDescription != null && !mDescription.isEmpty())) {
            area.bottom -= Math.max(mLegend.getTextSize(), 9f) * dp + pad;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(area, mPaint);
        }

        drawYAxis(canvas, mAxisLeft, area, min, max, step, dp);
        drawYAxis(canvas, mAxisRight, area, min, max, step, dp);
        drawXAxis(canvas, area, dp);

        // Every set is placed on the one shared range, whatever its getAxisDependency says. The
        // library instead scales each set against the range of the axis it depends on.
        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set, area, min, max, dp);
        }

        drawLegendAndDescription(canvas, dp);
    }

    private boolean hasEntries() {
        if (mData == null) {
            return false;
        }
        for (LineDataSet set : mData.getDataSets()) {
            if (!set.getYVals().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A step of 1, 2 or 5 times a power of ten, not below the given one. */
    private static float roundStep(float step) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double normal = step / magnitude;
        double rounded = normal <= 1 ? 1 : normal <= 2 ? 2 : normal <= 5 ? 5 : 10;
        return (float) (rounded * magnitude);
    }

    private float labelWidth(YAxis axis, float min, float max, float step, float dp) {
        text(axis.getTextColor(), axis.getTextSize() * dp, Paint.Align.LEFT);
        float width = 0f;
        for (float value = min; value <= max + step / 2; value += step) {
            width = Math.max(width, mPaint.measureText(format(value)));
        }
        return width;
    }

    private float xPosition(int index, RectF area) {
        int count = mData.getXVals().length;
        return count <= 1 ? area.centerX() : area.left + area.width() * index / (count - 1);
    }

    private float yPosition(float value, RectF area, float min, float max) {
        return area.bottom - area.height() * (value - min) / (max - min);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF area, float min, float max, float step, float dp) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x = left ? area.left : area.right;
        for (float value = min; value <= max + step / 2; value += step) {
            float y = yPosition(value, area, min, max);
            if (axis.isDrawGridLinesEnabled()) {
                line(Color.LTGRAY, dp);
                canvas.drawLine(area.left, y, area.right, y, mPaint);
            }
            text(axis.getTextColor(), axis.getTextSize() * dp, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(format(value), left ? x - 4 * dp : x + 4 * dp, y + axis.getTextSize() * dp / 3, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            line(Color.GRAY, dp);
            canvas.drawLine(x, area.top, x, area.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF area, float dp) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        String[] labels = mData.getXVals();
        for (int i = 0; i < labels.length; i++) {
            float x = xPosition(i, area);
            if (mXAxis.isDrawGridLinesEnabled()) {
                line(Color.LTGRAY, dp);
                canvas.drawLine(x, area.top, x, area.bottom, mPaint);
            }
            text(mXAxis.getTextColor(), mXAxis.getTextSize() * dp, Paint.Align.CENTER);
            canvas.drawText(labels[i], x, bottom ? area.bottom + (mXAxis.getTextSize() + 4) * dp
                    : area.top - 4 * dp, mPaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            line(Color.GRAY, dp);
            float y = bottom ? area.bottom : area.top;
            canvas.drawLine(area.left, y, area.right, y, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, RectF area, float min, float max, float dp) {
        List<Entry> entries = new ArrayList<>(set.getYVals());
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return a.getXIndex() - b.getXIndex();
            }
        });
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = xPosition(entries.get(i).getXIndex(), area);
            float y = yPosition(entries.get(i).getVal(), area, min, max);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        line(set.getColor(), set.getLineWidth() * dp);
        canvas.drawPath(path, mPaint);

        // The circle size is its radius
        float radius = set.getCircleSize() * dp;
        for (Entry e : entries) {
            float x = xPosition(e.getXIndex(), area);
            float y = yPosition(e.getVal(), area, min, max);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x, y, radius / 2, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                text(set.getColor(), 9f * dp, Paint.Align.CENTER);
                canvas.drawText(format(e.getVal()), x, y - radius - 3 * dp, mPaint);
            }
        }
    }

    private void drawLegendAndDescription(Canvas canvas, float dp) {
        float y = getHeight() - 8 * dp;
        if (mLegend.isEnabled()) {
            float x = 8 * dp;
            float size = mLegend.getTextSize() * dp;
            for (LineDataSet set : mData.getDataSets()) {
                if (set.getLabel() == null) {
                    continue;
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, y - size, x + size, y, mPaint);
                text(mLegend.getTextColor(), size, Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), x + size + 4 * dp, y, mPaint);
                x += size + 12 * dp + mPaint.measureText(set.getLabel());
            }
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            text(Color.BLACK, 9f * dp, Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 8 * dp, y, mPaint);
        }
    }

    private void line(int color, float width) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
    }

    private void text(int color, float size, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(size);
        mPaint.setTextAlign(align);
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value)
                : String.format(Locale.US, "%.1f", value);
    }
}
