/*
 * Stand-in for GraphViewSeries of the GraphView 3.x library (com.jjoe64.graphview): the points of one
 * line, its legend text and its style (colour and a float thickness).
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public final int color;
        public final float thickness;

        public GraphViewSeriesStyle(int color, float thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final String description;
    final GraphViewSeriesStyle style;
    final GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }
}
