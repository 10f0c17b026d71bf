// Stand-in for GraphView 3.x (not served by Maven): label colours, counts and text size.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    int horizontalLabelsColor = Color.DKGRAY;
    int verticalLabelsColor = Color.DKGRAY;
    int numHorizontalLabels;   // 0: five labels
    int numVerticalLabels;     // 0: five labels
    float textSize;

    public void setHorizontalLabelsColor(int color) { horizontalLabelsColor = color; }

    public void setVerticalLabelsColor(int color) { verticalLabelsColor = color; }

    public void setNumHorizontalLabels(int count) { numHorizontalLabels = count; }

    public void setNumVerticalLabels(int count) { numVerticalLabels = count; }

    public void setTextSize(float size) { textSize = size; }
}
