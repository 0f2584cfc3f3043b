package com.journeyapps.barcodescanner.x;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.PreviewScalingStrategy;

/**
 * Scale the preview to fill the frame.
 */
public class n extends PreviewScalingStrategy {
    @Override
    protected float getScore(Size container, Size preview) {
        if (container.width <= 0 || container.height <= 0) {
            return 0f;
        }
        float scaleHorizontal = e(container.width * 1f / preview.width);
        float scaleVertical = e(container.height * 1f / preview.height);

        // Both factors are at least 1, so the score is at most 1. Container 1000x500 over preview
        // 500x500 gives 1/2, then an aspect penalty of 1/8, so 0.0625.
        float scale = (1f/scaleHorizontal) / scaleVertical;

        float containerAspect = container.width * 1f/container.height;
        float previewAspect = preview.width * 1f/preview.height;
        float scaleRelative = e(containerAspect / previewAspect);

        // Penalize aspect ratio mismatch strongly
        return scale * (1f / scaleRelative / scaleRelative / scaleRelative);
    }

    @Override
    public Rect scalePreview(Size container, Size preview) {
        return new Rect(0, 0, preview.width, preview.height);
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
