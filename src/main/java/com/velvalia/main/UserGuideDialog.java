/*
 * Plays a frame animation of user-guide pages in a dialog with a skip button. onCreate runs when
 * the dialog is first shown; it loads the layout and takes the AnimationDrawable from the image
 * background. show starts the animation 50 ms later on the handler, and dismiss stops it.
 */
package com.velvalia.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.velvalia.app02hd.R;

public class UserGuideDialog extends Dialog {
    AnimationDrawable guideAnimation;
    ImageView guideImage;
    /**
     * Bound to the Looper of the thread that constructs the dialog, where the delayed start runs.
     */
    Handler handler = new Handler();

    public UserGuideDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public void dismiss()
    {
        super.dismiss();
        guideAnimation.stop();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_page);

        guideImage = (ImageView)findViewById(R.id.imgUserGuide);

        View btnSkip = findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        guideImage.setBackgroundResource(R.drawable.animation_user_guide_page);
        guideAnimation = (AnimationDrawable)guideImage.getBackground();
    }

    public void show() {
        super.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideAnimation.start();
            }
        }, 50);
    }
}
