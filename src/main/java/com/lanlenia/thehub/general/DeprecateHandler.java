package com.lanlenia.thehub.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Reads colours and drawables through ContextCompat, which picks the right framework call for the
 * device's API level, so callers need no version checks.
 */
public class DeprecateHandler {

    private Context context;

    public DeprecateHandler(Context context) {
        this.context = context;
    }

    public int getColor(int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }
}
