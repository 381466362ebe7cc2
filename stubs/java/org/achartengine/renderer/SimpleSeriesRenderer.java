package org.achartengine.renderer;

/**
 * Replacement for AChartEngine (served by no registry): how one slice is drawn.
 */
public class SimpleSeriesRenderer {
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
