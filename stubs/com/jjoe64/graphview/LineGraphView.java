/*
 * Stand-in for LineGraphView of the GraphView 3.x library (com.jjoe64.graphview): draws each series
 * as lines joining its points, in the series' colour and thickness.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {

    private final Paint paint = new Paint();

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width, float height,
                              double minX, double diffX, double minY, double diffY, GraphViewSeries.GraphViewSeriesStyle style) {
        paint.setColor(style.color);
        paint.setStrokeWidth(style.thickness);
        float lastX = 0, lastY = 0;
        for (int i = 0; i < values.length; i++) {
            float x = left + (diffX == 0 ? (i == 0 ? 0 : width) : (float) ((values[i].valueX - minX) / diffX * width));
            float y = top + height - (diffY == 0 ? 0 : (float) ((values[i].valueY - minY) / diffY * height));
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            } else if (values.length == 1) {
                canvas.drawLine(left, y, left + width, y, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
