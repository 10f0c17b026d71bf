// Stand-in for GraphView 3.x (not served by Maven): holds series, bounds and style; subclasses draw.
package com.jjoe64.graphview;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the series, manual Y bounds and label style for LineGraphView to draw. When no formatter
 * answers, whole numbers print bare (3.0 gives 3) and other values print with one decimal (2.46
 * gives 2.5).
 */
public abstract class GraphView extends LinearLayout {
    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    final String title;
    final List<GraphViewSeries> series = new ArrayList<>();
    final GraphViewStyle style = new GraphViewStyle();
    private CustomLabelFormatter labelFormatter;
    boolean manualY;
    double manualMaxY;
    double manualMinY;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title == null ? "" : title;
        style.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeAllSeries() { series.clear(); invalidate(); }

    public void addSeries(GraphViewSeries s) { series.add(s); invalidate(); }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) { labelFormatter = formatter; invalidate(); }

    public void setShowLegend(boolean showLegend) { } // no legend is drawn

    public GraphViewStyle getGraphViewStyle() { return style; }

    /** The Y value drawn at the top, then the one drawn at the bottom (max below min inverts the axis). */
    public void setManualYAxisBounds(double max, double min) {
        manualY = true;
        manualMaxY = max;
        manualMinY = min;
        invalidate();
    }

    String label(double value, boolean isValueX) {
        String s = labelFormatter == null ? null : labelFormatter.formatLabel(value, isValueX);
        if (s != null) return s;
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int def = Math.round(200 * getResources().getDisplayMetrics().density);
        int w = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? def : MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(w, resolveSize(def, heightSpec));
    }
}
