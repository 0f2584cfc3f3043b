/*
 * Stand-in for the third-party view com.jcminarro:roundkornerlayout (not served by a registry this
 * build reaches): a RelativeLayout whose content and background are clipped to rounded corners of a
 * fixed 8 dp radius.
 */
package com.jcminarro.roundkornerlayout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

public class RoundKornerRelativeLayout extends RelativeLayout {

    private static final float CORNER_RADIUS_DP = 8f;

    public RoundKornerRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundKornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs are passed only to RelativeLayout, so a corner radius set in layout XML is
        // never read and the radius is always 8 dp; the library reads its corner radius
        // attributes.
        final float radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
