/*
 * Shakes a view sideways and ends where it started.
 */
package com.daldetro.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 左右摇晃的动画
 */
public class SharkAnimation extends Animation {

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // sin(t·6π)·20 gives three full swings of up to 20 px each way, and the offset is back at
        // 0 when t reaches 1.
        float dx = (float) Math.sin(interpolatedTime * Math.PI * 6) * 20;
        t.getMatrix().setTranslate(dx, 0);
    }
}
