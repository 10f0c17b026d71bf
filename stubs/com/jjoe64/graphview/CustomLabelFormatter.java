// Stand-in for GraphView 3.x (not served by Maven): returns a label, or null for the default one.
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
    String formatLabel(double value, boolean isValueX);
}
