// Stand-in for GraphView 3.x (not served by Maven): draws each series as a polyline with axis labels.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws each series as one polyline inside a plot box, with Y labels to its left and X labels
 * below it. X spans all points, and Y spans them or the manual bounds; nothing is drawn when there
 * are no points.
 */
public class LineGraphView extends GraphView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title) {
        super(context, title);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minX > maxX) return;
        if (maxX == minX) maxX = minX + 1;
        double topY = manualY ? manualMaxY : maxY;
        double bottomY = manualY ? manualMinY : minY;
        // Equal bounds would divide by zero when points are mapped, so a flat series at 4 gets an
        // axis from 5 to 3.
        if (topY == bottomY) { topY += 1; bottomY -= 1; }

        float ts = style.textSize;
        paint.setTextSize(ts);
        paint.setStyle(Paint.Style.FILL);
        int nv = Math.max(2, style.numVerticalLabels > 0 ? style.numVerticalLabels : 5);
        int nh = Math.max(2, style.numHorizontalLabels > 0 ? style.numHorizontalLabels : 5);
        String[] vLabels = new String[nv];
        float labelWidth = 0;
        for (int i = 0; i < nv; i++) {
            vLabels[i] = label(topY + (bottomY - topY) * i / (nv - 1), false);
            labelWidth = Math.max(labelWidth, paint.measureText(vLabels[i]));
        }

        float pad = ts / 2;
        float left = getPaddingLeft() + labelWidth + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + (title.isEmpty() ? 0 : ts * 1.5f) + pad;
        float bottom = getHeight() - getPaddingBottom() - ts * 1.5f;
        if (right <= left || bottom <= top) return;

        if (!title.isEmpty()) {
            paint.setColor(style.verticalLabelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, (left + right) / 2, getPaddingTop() + ts, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < nv; i++) {
            float y = top + (bottom - top) * i / (nv - 1);
            paint.setColor(Color.argb(60, 128, 128, 128));
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(style.verticalLabelsColor);
            canvas.drawText(vLabels[i], left - pad, y + ts / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(style.horizontalLabelsColor);
        for (int i = 0; i < nh; i++) {
            float x = left + (right - left) * i / (nh - 1);
            canvas.drawText(label(minX + (maxX - minX) * i / (nh - 1), true), x, bottom + ts * 1.25f, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (GraphViewSeries s : series) {
            Path path = new Path();
            for (int j = 0; j < s.values.length; j++) {
                GraphViewData d = s.values[j];
                float x = left + (float) ((d.valueX - minX) / (maxX - minX)) * (right - left);
                float y = top + (float) ((topY - d.valueY) / (topY - bottomY)) * (bottom - top);
                if (j == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setColor(s.style.color);
            paint.setStrokeWidth(s.style.thickness);
            canvas.drawPath(path, paint);
        }
    }
}
