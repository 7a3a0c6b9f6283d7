package app.animation;

import android.view.animation.Interpolator;

import androidx.activity.i_2;

/**
 * Maps input in 0..1 onto evenly spaced samples. Input at or past either end returns exactly 0 or
 * 1, not the end samples. At least two samples are needed for a finite stepSize.
 */
public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] samples;
    public final float stepSize;

    public PiecewiseInterpolator(float[] samples) {
        this.samples = samples;
        stepSize = 1f / (samples.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        final float v;

        if (input >= 1f) {
            v = 1f;
        } else if (input <= 0f) {
            v = 0f;
        } else {
            // uniformly distribute progress range to sample segments
            int i = Math.min((int) ((samples.length - 1) * input), samples.length - 2);
            float startValue = samples[i]; // start Y value
            float endValue = samples[i + 1]; // end Y value
            // The third argument is the position inside segment i. For example, with 5 samples and
            // input 0.6: stepSize 0.25, i = 2, position (0.6 - 0.5) / 0.25 = 0.4.
            v = i_2.c(endValue, startValue, (input - i * stepSize) / stepSize, startValue); // scale Y between start and end
        }

        return v;
    }
}
