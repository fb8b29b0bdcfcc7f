/*
 * Builds TextViews with a shared look (centred, 16sp text, 10px padding, single line with an
 * ending ellipsis) for callers that fill table rows, and adjusts the touch and scrolling behaviour
 * of views the caller already has. The only state is the Context, which every created view uses,
 * and a DeprecateHandler made from it that supplies the gray-stroke background.
 */
package com.lanlenia.thehub.commongui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.general.DeprecateHandler;

public class GUIHandler {

    private static final String TAG = "GUIHandler";
    private Context context;
    private DeprecateHandler deprecateHandler;

    public GUIHandler(Context context) {
        this.context = context;
        deprecateHandler = new DeprecateHandler(this.context);
    }

    /**
     * Makes a table cell: the caller's typeface and row layout params are applied, and text wider
     * than the cell is cut with an ellipsis at the end.
     */
    public TextView createTextviewWithAttributes(String textValue, TableRow.LayoutParams textviewparam, Typeface tf) {
        TextView textView = new TextView(context);

        textView.setText(textValue);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setBackground(deprecateHandler.getDrawable(R.drawable.rect_gray_stroke));
        textView.setTypeface(tf);
        textView.setPadding(10, 10, 10, 10);
        // Measuring with 0 (an unspecified spec) gives the view its natural size, so a caller can
        // read getMeasuredWidth before the view has been laid out.
        textView.measure(0, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setLayoutParams(textviewparam);
        return textView;
    }

    /**
     * Same styling as createTextviewWithAttributes but with no background and no layout params, so
     * the container's defaults apply.
     */
    public TextView createTextviewWithoutBackGround(String textValue, Typeface tf) {
        TextView textView = new TextView(context);

        textView.setText(textValue);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTypeface(tf);
        textView.setPadding(10, 10, 10, 10);
        textView.measure(0, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        return textView;
    }


    /**
     * Long press is turned off. The parent is blocked from taking the touch only when the touched
     * view's id equals layoutid, and is released on ACTION_UP. Returning false lets the EditText
     * still handle the touch itself, for cursor and focus.
     */
    public void setTouchlistnerTOEditext(EditText editext, final int layoutid) {
        editext.setLongClickable(false);
        editext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == layoutid) {
                    // Disallow the touch request for parent scroll on touch of
                    // child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Masking drops the pointer-index bits, so the ACTION_UP test also holds for
                    // multi-touch events.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    false);
                            break;

                    }
                }
                return false;
            }
        });
    }

    public void setHorizontalScrollToTextview(TextView textview) {
        // A marquee scrolls a single line sideways, without end, only while the view is selected.
        textview.setSingleLine(true);
        textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textview.setMarqueeRepeatLimit(-1);
        textview.setSelected(true);
    }
}
