/*
 * Tracks a pressure scale, reporting it as the maximum and, as width, the ratio of the previous
 * scale to the latest.
 */
package com.zalbenor.smartbrush.engine;

import com.zalbenor.smartbrush.engine.brush.PressureBrush.PressureSource;

class EngineScaleTracker implements PressureSource {

    private float scale = 1;

    private float ratio = 1;

    final DrawEngine engine;

    EngineScaleTracker(DrawEngine engine) {
        this.engine = engine;
    }

    @Override
    public float getMaxPressure() {
        return scale;
    }

    @Override
    public void setMaxPressure(float newMaxPressure) {
        // Computed before scale changes: scale 1, then setMaxPressure(2), gives ratio 0.5.
        ratio = scale / newMaxPressure;
        scale = newMaxPressure;
    }

    @Override
    public float getWidth() {
        return ratio;
    }
}
