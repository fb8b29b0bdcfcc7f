package com.lanlenia.thehub.general;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The "bubble" played on every click: the view grows by 10 percent around its centre and shrinks
 * back, 100 ms each way. Only the drawing is scaled; the view's bounds and touch area stay put.
 */
public class AnimationHanndler {

    private static final long BUBBLE_DURATION_MS = 100;

    public static void bubbleAnimation(Context context, View view) {
        ScaleAnimation bubble = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bubble.setDuration(BUBBLE_DURATION_MS);
        // One reverse repeat brings the view back to its own size.
        bubble.setRepeatCount(1);
        bubble.setRepeatMode(Animation.REVERSE);
        view.startAnimation(bubble);
    }
}
