/*
 * Stand-in for GraphViewStyle of the GraphView 3.x library (com.jjoe64.graphview): label colours,
 * text size and label counts of a GraphView.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {

    int verticalLabelsColor = Color.WHITE, horizontalLabelsColor = Color.WHITE;
    float textSize = 20;
    int numHorizontalLabels = 5, numVerticalLabels = 5;

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
    }

    public void setNumVerticalLabels(int count) {
        numVerticalLabels = count;
    }
}
