package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for AChartEngine (served by no registry): the slice renderers of a chart,
 * its start angle and scale. Labels, legend, zoom and pan are never drawn, whatever is set.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private float startAngle;
    private float scale = 1;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeAllRenderers() {
        renderers.clear();
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setInScroll(boolean inScroll) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setShowLabels(boolean show) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }
}
