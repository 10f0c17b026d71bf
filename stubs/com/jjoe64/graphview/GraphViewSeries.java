// Stand-in for GraphView 3.x (not served by Maven): one line of points with its colour and thickness.
package com.jjoe64.graphview;

public class GraphViewSeries {
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.style = style;
        this.values = values;
    }

    public static class GraphViewSeriesStyle {
        final int color;
        final int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }
}
