package com.lanlenia.thehub.general;

import android.graphics.Typeface;
import android.widget.TextView;

import com.lanlenia.thehub.TheHubApplication;

/**
 * Sets the typefaces that TheHubApplication loads. EditText and Button arrays can be passed
 * where TextView[] is asked for. kind names what the array holds (R.string.type_textview,
 * type_edittext or type_button); every kind gets the same typeface. Null entries are skipped.
 */
public class FontHandler {

    public static void setTextFontRegular(TextView[] textViews, int kind) {
        setTypeface(textViews, TheHubApplication.regularfont);
    }

    public static void setTextFontBold(TextView[] textViews, int kind) {
        setTypeface(textViews, TheHubApplication.boldfont);
    }

    /**
     * For the icon views, whose text is a glyph of the fontawesome typeface.
     */
    public static void setTextFontAwesome(TextView[] textViews) {
        setTypeface(textViews, TheHubApplication.fontawesome);
    }

    private static void setTypeface(TextView[] textViews, Typeface typeface) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }
}
