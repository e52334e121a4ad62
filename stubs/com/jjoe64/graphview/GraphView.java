/*
 * Stand-in for GraphView of the GraphView 3.x library (com.jjoe64.graphview), written from
 * CalendarClass's calls: a view that draws its series over fixed or fitted bounds, with labels and a
 * legend. Its constructor makes no Handler, so it can be built off the UI thread.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public abstract class GraphView extends View {

    public static class GraphViewData {
        public final double valueX, valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    public enum LegendAlign { TOP }

    private final ArrayList<GraphViewSeries> series = new ArrayList<>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showGraphText = true, showLegend, manualY;
    private float legendWidth = 120;
    private double maxY, minY;
    private String[] horizontalLabels;

    public GraphView(Context context, String title) {
        // The title is dropped in this stub, while GraphView draws it above the graph.
        super(context);
    }

    /** Draws one series inside the box left, top, width, height. */
    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width, float height,
                                       double minX, double diffX, double minY, double diffY, GraphViewSeries.GraphViewSeriesStyle style);

    /**
     * This stub gives the plain String.valueOf text, while GraphView formats the number with a
     * NumberFormat whose fraction digits follow the axis range.
     */
    protected String formatLabel(double value, boolean isValueX) {
        return String.valueOf(value);
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void setShowGraphText(boolean show) {
        showGraphText = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    /**
     * The alignment is ignored in this stub and the legend always starts at the top, while
     * GraphView places it at the top, middle or bottom as given.
     */
    public void setLegendAlign(LegendAlign align) {
    }

    public void setLegendWidth(float width) {
        legendWidth = width;
    }

    public void setManualYAxisBounds(double max, double min) {
        maxY = max;
        minY = min;
        manualY = true;
    }

    public void setHorizontalLabels(String[] labels) {
        horizontalLabels = labels;
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, lowY = minY, highY = maxY;
        if (!manualY) {
            lowY = Double.MAX_VALUE;
            highY = -Double.MAX_VALUE;
        }
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                if (!manualY) {
                    lowY = Math.min(lowY, d.valueY);
                    highY = Math.max(highY, d.valueY);
                }
            }
        }
        if (series.isEmpty()) {
            return;
        }
        float text = style.textSize;
        float left = showGraphText ? text * 3 : 0, top = text, bottom = showGraphText ? text * 2 : 0;
        float width = getWidth() - left - text, height = getHeight() - top - bottom;
        paint.setTextSize(text);
        paint.setStrokeWidth(0);
        if (showGraphText) {
            paint.setColor(style.verticalLabelsColor);
            for (int i = 0; i < style.numVerticalLabels; i++) {
                double value = highY - (highY - lowY) * i / Math.max(1, style.numVerticalLabels - 1);
                canvas.drawText(formatLabel(value, false), 0, top + height * i / Math.max(1, style.numVerticalLabels - 1), paint);
            }
            paint.setColor(style.horizontalLabelsColor);
            int count = horizontalLabels != null ? horizontalLabels.length : style.numHorizontalLabels;
            for (int i = 0; i < count; i++) {
                String label = horizontalLabels != null ? horizontalLabels[i]
                        : formatLabel(minX + (maxX - minX) * i / Math.max(1, count - 1), true);
                canvas.drawText(label, left + width * i / Math.max(1, count - 1), getHeight() - text / 2, paint);
            }
        }
        for (GraphViewSeries s : series) {
            drawSeries(canvas, s.values, left, top, width, height, minX, maxX - minX, lowY, highY - lowY, s.style);
        }
        if (showLegend) {
            float y = top;
            for (GraphViewSeries s : series) {
                paint.setColor(s.style.color);
                canvas.drawRect(getWidth() - legendWidth, y, getWidth() - legendWidth + text, y + text, paint);
                canvas.drawText(s.description, getWidth() - legendWidth + text * 1.5f, y + text, paint);
                y += text * 1.5f;
            }
        }
    }
}
