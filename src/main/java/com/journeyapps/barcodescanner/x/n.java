package com.journeyapps.barcodescanner.x;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.u;

/**
 * Scale the preview to fill the frame.
 */
public class n extends p {
    @Override
    protected float c(u container, u preview) {
        if (container.b <= 0 || container.c <= 0) {
            return 0f;
        }
        float scaleHorizontal = e(container.b * 1f / preview.b);
        float scaleVertical = e(container.c * 1f / preview.c);

        // Both factors are at least 1, so the score is at most 1. Container 1000x500 over preview
        // 500x500 gives 1/2, then an aspect penalty of 1/8, so 0.0625.
        float scale = (1f/scaleHorizontal) / scaleVertical;

        float containerAspect = container.b * 1f/container.c;
        float previewAspect = preview.b * 1f/preview.c;
        float scaleRelative = e(containerAspect / previewAspect);

        // Penalize aspect ratio mismatch strongly
        return scale * (1f / scaleRelative / scaleRelative / scaleRelative);
    }

    @Override
    public Rect d(u container, u preview) {
        return new Rect(0, 0, preview.b, preview.c);
    }

    /**
     * Folds a ratio to 1 or more, so 0.5 and 2 count as the same mismatch.
     */
    private static float e(float value) {
        if (value < 1f) {
            return 1f/value;
        }
        return value;
    }

}
